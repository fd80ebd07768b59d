package com.evnetec.cn.smarthomeclientzb;

import com.tutk.IOTC.Camera;

/**
 * An IOTC camera with the UID and password it was made for: frg_camera connects with getUID() and
 * starts with getPassword(). init, SearchLAN and uninit are Camera's.
 */
public class MyCamera extends Camera {
	private String mUID;
	private String mPwd;

	/**
	 * The name and the view account are not kept: nothing reads them back.
	 */
	public MyCamera(String name, String uid, String acc, String pwd) {
		mUID = uid;
		mPwd = pwd;
	}

	@Override
	public String getUID() {
		return mUID;
	}

	@Override
	public String getPassword() {
		return mPwd;
	}
}
