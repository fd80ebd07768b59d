/*
 * Plain stand-in for the com.tutk.IOTC camera SDK (not served; it drives real cameras). It lets the
 * camera screens run without a camera: a connection always succeeds and reports so through the
 * listeners, frames are a blank bitmap, a LAN search finds the cameras listed in the stand-in data
 * file (stubs/data/cameras.txt, or the file named by the JVM property standin.cameras), and commands
 * are accepted (logged, nothing answers them).
 * This class: what a Camera reports to the listeners registered on it. Session and channel states:
 * 1 connecting, 2 connected, 8 connect failed.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener
{
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
