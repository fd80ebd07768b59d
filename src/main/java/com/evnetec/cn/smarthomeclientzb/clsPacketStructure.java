/*
 * Plain holder for one packet layout: update and view ids, key length arrays, per-loop view key
 * lengths, and flags; Destroy empties and drops the loop list.
 */
package com.evnetec.cn.smarthomeclientzb;

import java.util.Vector;

public class clsPacketStructure {
	public short UpdateId;
	public short ViewId;
	public int[] UpdateKeyLength;
	public int[] ViewKeyLength;
	public boolean NoParemeter = false;
	public Vector<int[]> ViewKeyLoopLength = new Vector<int[]>();	
	public boolean Encrypted = false;
	public boolean RefreshOnReconnect = false;
	
	public void Destroy(){
		if (ViewKeyLoopLength != null){
			ViewKeyLoopLength.clear();
			ViewKeyLoopLength = null;			
		}				
	}

}
