/*
 * Plain stand-in for the com.thinker.camlib camera SDK (not served; it drives real cameras). It lets
 * the camera screens run without a camera: a connection succeeds once the library is initialised and
 * reports so through the CamMsgListener, video is a blank frame drawn on the attached MySurfaceView3,
 * a search finds the cameras listed in the stand-in data file (stubs/data/cameras.txt, or the file
 * named by the JVM property standin.cameras), and commands are accepted (logged).
 * This class: the library's set-up and its LAN search. Each initIpcamLib is undone by one
 * deinitIpcamLib; the library is usable while more inits than deinits were made.
 */
package com.thinker.camlib;

import android.util.Log;

public class CamLib
{
	private static final String TAG = "CamLib";
	private static int iInitCount;

	/**
	 * portStart..portEnd is the range of local ports the library may use; the stand-in opens none.
	 * Returns 0.
	 */
	public static synchronized int initIpcamLib(Integer port, Integer size, String license, String serverIp, int portStart, int portEnd)
	{
		iInitCount++;
		Log.i(TAG, "initIpcamLib server " + serverIp + " ports " + portStart + ".." + portEnd);
		return 0;
	}

	public static synchronized int deinitIpcamLib()
	{
		if (iInitCount > 0)
			iInitCount--;
		Log.i(TAG, "deinitIpcamLib");
		return 0;
	}

	static synchronized boolean isInitialised()
	{
		return iInitCount > 0;
	}

	/**
	 * Starts a LAN search; returns how many cameras answered (those of the stand-in data file), or
	 * -1 when the library is not initialised.
	 */
	public static synchronized int startSearchCam()
	{
		if (iInitCount == 0)
			return -1;
		int iFound = com.tutk.IOTC.StandinCameras.read().size();
		Log.i(TAG, "startSearchCam found " + iFound);
		return iFound;
	}

	public static synchronized int stopSearchCam()
	{
		Log.i(TAG, "stopSearchCam");
		return 0;
	}
}
