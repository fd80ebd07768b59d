package com.evnetec.cn.smarthomeclientzb;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * The cloud relay's wrapping (the layout agreed with the cloud relay stand-in in stubs/). Every
 * cloud frame has the normal head (int length of what follows, byte msgId, byte flags 0x20) and:
 * 81 register: fixed 24 cloud id, fixed 24 cloud user, fixed 64 cloud password (sent bare);
 * 68 encapsulated app frame: int connection id, then the whole app frame;
 * 16 heartbeat: int connection id (goes out inside a 68 like any frame).
 * From the relay: -78 register reply (read by appSocket); 69 encapsulated controller frame (int
 * connection id, then the frame); 17 heartbeat reply; -49 internal command (kept as it is);
 * 82 controller gone; 16/81/68 are ignored.
 */
public class clsMgrCloud {

	public static clsMgrCloud instance;

	public static clsMgrCloud GetInstance() {
		if (instance == null) instance = new clsMgrCloud();
		return instance;
	}

	public void onDestroy() {
		instance = null;
	}

	static byte[] Fixed(String s, int iWidth) {
		byte[] bt = new byte[iWidth];
		if (s != null) {
			byte[] src = s.getBytes(Charset.forName("UTF-8"));
			System.arraycopy(src, 0, bt, 0, Math.min(src.length, iWidth));
		}
		return bt;
	}

	static byte[] Frame(byte btMsgId, byte[] payload) {
		ByteBuffer bb = ByteBuffer.allocate(6 + payload.length);
		bb.putInt(2 + payload.length);
		bb.put(btMsgId);
		bb.put((byte) 0x20);
		bb.put(payload);
		return bb.array();
	}

	public byte[] MsgCloudRegister() {
		ByteBuffer bb = ByteBuffer.allocate(24 + 24 + 64);
		bb.put(Fixed(clsGlobal.CloudId, 24));
		bb.put(Fixed(String.valueOf(clsGlobal.GetPref("V2CloudUser", "")), 24));
		bb.put(Fixed(String.valueOf(clsGlobal.GetPref("V2CloudPassword", "")), 64));
		return Frame((byte) 81, bb.array());
	}

	public static byte[] MsgHeartBeat() {
		return Frame((byte) 16, ByteBuffer.allocate(4).putInt(clsGlobal.CloudConnectionId).array());
	}

	public static byte[] EncapsulateByCloudHeader(byte[] btFrame) {
		ByteBuffer bb = ByteBuffer.allocate(4 + btFrame.length);
		bb.putInt(clsGlobal.CloudConnectionId);
		bb.put(btFrame);
		return Frame((byte) 68, bb.array());
	}

	/**
	 * Returns the frame appSocket should go on with, or null to drop it.
	 */
	public static byte[] ProcessReceivedData(byte[] btRawData) {
		byte btMsgId = btRawData[4];
		switch (btMsgId) {
		case 69: {
			// bytes after the 6-byte head and the connection id
			byte[] btInner = new byte[btRawData.length - 10];
			System.arraycopy(btRawData, 10, btInner, 0, btInner.length);
			return btInner;
		}
		case 17:
			// counted as a controller heartbeat, so the idle counter is reset
			return new byte[]{0, 0, 0, 6, 4, 0x20, 0, 0, 0, 0};
		case -49:
			return btRawData;
		case 82:
			return clsMsgComp.MsgInternalCmd(7615);
		default:
			return null;
		}
	}
}
