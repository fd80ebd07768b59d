package com.evnetec.cn.smarthomeclientzb;

import java.util.ArrayList;

/**
 * One row of an amazing list: the ids of the items shown side by side (see clsAmazingData).
 * The ids keep the type of the table they come from (Integer device/room ids, Long sensor and
 * bulb ids, String user ids and mode names), and an empty slot holds -1 of that same type.
 * liId.get returns the element as whatever type the caller reads it as.
 */
public class clsDevice {

	public IdList liId = new IdList();

	public static class IdList {
		ArrayList<Object> liItem = new ArrayList<Object>();

		@SuppressWarnings("unchecked")
		public <T> T get(int index) {
			return (T) liItem.get(index);
		}

		public int size() {
			return liItem.size();
		}

		public void add(Object Id) {
			liItem.add(Id);
		}
	}
}
