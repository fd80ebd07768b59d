package com.evnetec.cn.smarthomeclientzb;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's position as Android's LocationManager last knew it, from GPS or else the network.
 * canGetLocation is false when neither provider is on or neither knows a position yet.
 */
public class clsGPSTracker {

	Context ctx;
	Location location;
	double latitude = 0;
	double longitude = 0;
	boolean IsCanGetLocation = false;

	public clsGPSTracker(Context ctx) {
		this.ctx = ctx;
		getLocation();
	}

	Location getLocation() {
		try {
			LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			boolean IsGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean IsNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (IsGPSEnabled) {
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null && IsNetworkEnabled) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				IsCanGetLocation = true;
			}
		} catch (SecurityException e) {
			clsGlobal.Log("clsGPSTracker : " + e.getMessage());
		}
		return location;
	}

	public boolean canGetLocation() {
		return IsCanGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
