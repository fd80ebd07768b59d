package com.evnetec.cn.smarthomeclientzb;

import java.util.ArrayList;
import java.util.List;

import android.util.Pair;

/**
 * Builds the sections of an amazing list from a table whose rows are the sections and whose
 * nested table (in each row) holds the items. Each section becomes a pair of the key
 * "sectionId'_'/sectionName" and its rows: clsDevice objects of ItemCount item ids each, the
 * last row padded with -1 of the ids' own type (Integer, Long, Short, Byte or String "-1").
 * A section without items is left out, unless IncludeSubNull is set: it then gets one row
 * with no ids, so that its header still shows.
 */
public class clsAmazingData {

	static final String SEPARATOR = "'_'/";

	/**
	 * The section id is the row's key, its name the first column ending in "Name", its items
	 * the first nested table, and an item's id the key of its row.
	 */
	public static List<Pair<String, List<clsDevice>>> getAllData(clsDataTable dt, int ItemCount,
			boolean IncludeSubNull) {
		List<Pair<String, List<clsDevice>>> res = new ArrayList<Pair<String, List<clsDevice>>>();
		if (dt == null)
			return res;
		for (int i = 0; i < dt.Count(); i++) {
			clsDataTable.DataRow dr = dt.GetDataRows(i);
			Object SectionName = "";
			clsDataTable dtItem = null;
			for (int c = 0; c < dt.ColumnsCount(); c++) {
				String szColumn = dt.GetColumnName(c);
				Object o = dr.GetData(szColumn);
				if (o instanceof clsDataTable) {
					if (dtItem == null)
						dtItem = (clsDataTable) o;
				} else if (szColumn.endsWith("Name") && "".equals(SectionName) && o != null) {
					SectionName = o;
				}
			}
			List<Object> liItemId = new ArrayList<Object>();
			if (dtItem != null)
				for (int j = 0; j < dtItem.Count(); j++)
					liItemId.add(dtItem.GetDataRows(j).GetKey());
			AddSection(res, dr.GetData("PrimaryKey") + SEPARATOR + SectionName, liItemId, ItemCount,
					IncludeSubNull);
		}
		return res;
	}

	/** The same, with the columns named: section id and name, item id, and the nested table. */
	public static List<Pair<String, List<clsDevice>>> getAllData(clsDataTable dt, int ItemCount,
			boolean IncludeSubNull, String SectionId, String SectionName, String ItemId,
			String ItemFieldName) {
		List<Pair<String, List<clsDevice>>> res = new ArrayList<Pair<String, List<clsDevice>>>();
		if (dt == null)
			return res;
		for (int i = 0; i < dt.Count(); i++) {
			clsDataTable.DataRow dr = dt.GetDataRows(i);
			Object Name = dr.GetData(SectionName);
			List<Object> liItemId = new ArrayList<Object>();
			Object o = dr.GetData(ItemFieldName);
			if (o instanceof clsDataTable) {
				clsDataTable dtItem = (clsDataTable) o;
				for (int j = 0; j < dtItem.Count(); j++)
					liItemId.add(dtItem.GetDataRows(j).GetData(ItemId));
			}
			AddSection(res, dr.GetData(SectionId) + SEPARATOR + (Name == null ? "" : Name), liItemId,
					ItemCount, IncludeSubNull);
		}
		return res;
	}

	static void AddSection(List<Pair<String, List<clsDevice>>> res, String szKey, List<Object> liItemId,
			int ItemCount, boolean IncludeSubNull) {
		List<clsDevice> liRow = new ArrayList<clsDevice>();
		if (liItemId.size() == 0) {
			if (!IncludeSubNull)
				return;
			liRow.add(new clsDevice());
			res.add(new Pair<String, List<clsDevice>>(szKey, liRow));
			return;
		}
		if (ItemCount < 1)
			ItemCount = 1;
		Object Empty = EmptyId(liItemId.get(0));
		clsDevice device = null;
		for (int i = 0; i < liItemId.size(); i++) {
			if (i % ItemCount == 0) {
				device = new clsDevice();
				liRow.add(device);
			}
			device.liId.add(liItemId.get(i));
		}
		while (device.liId.size() < ItemCount)
			device.liId.add(Empty);
		res.add(new Pair<String, List<clsDevice>>(szKey, liRow));
	}

	/** -1 in the type of the given id. */
	static Object EmptyId(Object Id) {
		if (Id instanceof Long)
			return -1L;
		if (Id instanceof Short)
			return (short) -1;
		if (Id instanceof Byte)
			return (byte) -1;
		if (Id instanceof String)
			return "-1";
		return -1;
	}
}
