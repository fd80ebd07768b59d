/*
 * Plain stand-in for the com.tutk.IOTC camera SDK (not served; it drives real cameras). It lets the
 * camera screens run without a camera: a connection always succeeds and reports so through the
 * listeners, frames are a blank bitmap, a LAN search finds the cameras listed in the stand-in data
 * file (stubs/data/cameras.txt, or the file named by the JVM property standin.cameras), and commands
 * are accepted (logged, nothing answers them).
 * This class: the byte layouts of the commands the app sends (little-endian, 8 bytes each).
 */
package com.tutk.IOTC;

public class AVIOCTRLDEFs
{
	/** Video mode request: int channel, byte mode, 3 reserved bytes. */
	public static class SMsgAVIoctrlSetVideoModeReq
	{
		public static byte[] parseContent(int channel, byte mode)
		{
			byte[] res = new byte[8];
			putInt(res, 0, channel);
			res[4] = mode;
			return res;
		}
	}

	/** Pan/tilt command: control, speed, point, limit, aux, channel, 2 reserved bytes. */
	public static class SMsgAVIoctrlPtzCmd
	{
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel)
		{
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}

	static void putInt(byte[] b, int off, int v)
	{
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}
}
