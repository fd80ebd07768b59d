/*
 * A Vector of Object arrays carrying one extra integer, LoopKeyIndex, initially -1.
 */
package com.evnetec.cn.smarthomeclientzb;

import java.util.Vector;

public class clsMyVector extends Vector<Object[]> {

	private int LoopKeyIndex = -1;
	int getLoopKeyIndex() {
		return LoopKeyIndex;
	}
	void setLoopKeyIndex(int loopKeyIndex) {
		LoopKeyIndex = loopKeyIndex;
	}
	
}
