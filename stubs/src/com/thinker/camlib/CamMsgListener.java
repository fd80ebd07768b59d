/*
 * Plain stand-in for the com.thinker.camlib camera SDK (not served; it drives real cameras). It lets
 * the camera screens run without a camera: a connection succeeds once the library is initialised and
 * reports so through the CamMsgListener, video is a blank frame drawn on the attached MySurfaceView3,
 * a search finds the cameras listed in the stand-in data file (stubs/data/cameras.txt, or the file
 * named by the JVM property standin.cameras), and commands are accepted (logged).
 * This class: what an Ipcamera reports, on the main thread. Message what 0 is the connection state,
 * in arg1: 3 connected, 0 failed.
 */
package com.thinker.camlib;

import android.os.Message;

public interface CamMsgListener
{
	void cameraMsg(Message content);
}
