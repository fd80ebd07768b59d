/*
 * Plain stand-in for the com.tutk.IOTC camera SDK (not served; it drives real cameras). It lets the
 * camera screens run without a camera: a connection always succeeds and reports so through the
 * listeners, frames are a blank bitmap, a LAN search finds the cameras listed in the stand-in data
 * file (stubs/data/cameras.txt, or the file named by the JVM property standin.cameras), and commands
 * are accepted (logged, nothing answers them).
 * This class: one camera found by Camera.SearchLAN: its UID and IP as bytes, and its port.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo
{
	public byte[] UID;
	public byte[] IP;
	public int port;
}
