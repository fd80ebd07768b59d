package com.evnetec.cn.smarthomeclientzb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Untyped in-memory table: named columns, rows of Objects (a value may be a nested clsDataTable).
 * PrimaryKey names the column that Find, GetPos, Remove, UpdateRows and CopyTo go by; it is
 * "PrimaryKey" unless SetPrimaryKey names another one (a row without a value there falls back to its
 * "PrimaryKey" column). Keys compare by equals; integral numbers of different boxed types (Integer,
 * Long, Short, Byte) compare by value. A column is added when a row sets a value under a new name.
 */
public class clsDataTable {

	public static final String DefaultPrimaryKey = "PrimaryKey";

	public String PrimaryKey = DefaultPrimaryKey;
	public ArrayList<String> liColumns = new ArrayList<String>();
	public ArrayList<DataRow> liRows = new ArrayList<DataRow>();

	public clsDataTable() {
	}

	/** A row: values by column name. It belongs to the table it was made by or last added to. */
	public static class DataRow {
		clsDataTable dtOwner;
		LinkedHashMap<String, Object> mapData = new LinkedHashMap<String, Object>();

		DataRow(clsDataTable Owner) {
			dtOwner = Owner;
			for (String szColumn : Owner.liColumns)
				mapData.put(szColumn, null);
		}

		public clsDataTable GetTable() {
			return dtOwner;
		}

		/** "PrimaryKey", when the row holds no value there, gives the value of its table's key column. */
		public Object GetData(String ColumnName) {
			if (mapData.get(ColumnName) == null && DefaultPrimaryKey.equals(ColumnName)
					&& !DefaultPrimaryKey.equals(dtOwner.PrimaryKey))
				return mapData.get(dtOwner.PrimaryKey);
			return mapData.get(ColumnName);
		}

		public Object GetData(int ColumnIndex) {
			if (ColumnIndex < 0 || ColumnIndex >= dtOwner.liColumns.size())
				return null;
			return mapData.get(dtOwner.liColumns.get(ColumnIndex));
		}

		public void SetData(String ColumnName, Object Value) {
			if (!dtOwner.liColumns.contains(ColumnName))
				dtOwner.liColumns.add(ColumnName);
			mapData.put(ColumnName, Value);
		}

		public void SetData(int ColumnIndex, Object Value) {
			SetData(dtOwner.liColumns.get(ColumnIndex), Value);
		}

		public boolean ContainsColumn(String ColumnName) {
			return mapData.containsKey(ColumnName);
		}

		public List<String> GetColumnNames() {
			return new ArrayList<String>(mapData.keySet());
		}

		public Object GetKey() {
			return dtOwner.KeyOf(this);
		}

		/** Deep copy (nested tables copied too), of the same table but not added to it. */
		public DataRow Copy() {
			return CopyTo(dtOwner);
		}

		DataRow CopyTo(clsDataTable Owner) {
			DataRow drNew = new DataRow(Owner);
			drNew.mapData.clear();
			for (String szColumn : mapData.keySet())
				drNew.mapData.put(szColumn, CopyValue(mapData.get(szColumn)));
			return drNew;
		}

		@Override
		public String toString() {
			return mapData.toString();
		}
	}

	static Object CopyValue(Object Value) {
		if (Value instanceof clsDataTable)
			return ((clsDataTable) Value).Copy();
		if (Value instanceof byte[])
			return ((byte[]) Value).clone();
		return Value;
	}

	/** Key equality: equals, or integral numbers of any boxed type with the same value. */
	public static boolean KeyEquals(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		if (a.equals(b))
			return true;
		if (IsIntegral(a) && IsIntegral(b))
			return ((Number) a).longValue() == ((Number) b).longValue();
		return false;
	}

	static boolean IsIntegral(Object o) {
		return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
	}

	Object KeyOf(DataRow dr) {
		Object Key = dr.mapData.get(PrimaryKey);
		return Key != null ? Key : dr.mapData.get(DefaultPrimaryKey);
	}

	public void SetPrimaryKey(String ColumnName) {
		PrimaryKey = ColumnName;
		if (!liColumns.contains(ColumnName))
			liColumns.add(ColumnName);
	}

	public String GetPrimaryKey() {
		return PrimaryKey;
	}

	public void AddColumns(String ColumnName) {
		if (liColumns.contains(ColumnName))
			return;
		liColumns.add(ColumnName);
		for (DataRow dr : liRows)
			if (!dr.mapData.containsKey(ColumnName))
				dr.mapData.put(ColumnName, null);
	}

	public int ColumnsCount() {
		return liColumns.size();
	}

	public String GetColumnName(int ColumnIndex) {
		return liColumns.get(ColumnIndex);
	}

	public DataRow NewRow() {
		return new DataRow(this);
	}

	/** Adds the row itself (not a copy; callers pass dr.Copy() for that); it then belongs here. */
	public void AddRows(DataRow dr) {
		liRows.add(Adopt(dr));
	}

	DataRow Adopt(DataRow dr) {
		for (String szColumn : dr.mapData.keySet())
			if (!liColumns.contains(szColumn))
				liColumns.add(szColumn);
		dr.dtOwner = this;
		return dr;
	}

	/** Replaces the values of the row with the same key (adds the row when none has it). */
	public void UpdateRows(DataRow dr) {
		int Pos = liRows.indexOf(dr);
		if (Pos >= 0)
			return;
		Pos = GetPos(KeyOf(dr));
		if (Pos < 0) {
			AddRows(dr);
			return;
		}
		liRows.set(Pos, Adopt(dr));
	}

	public void DeleteRows(int Index) {
		liRows.remove(Index);
	}

	public void DeleteRows(DataRow dr) {
		liRows.remove(dr);
	}

	/** Removes the row whose key equals Key. */
	public void Remove(Object Key) {
		int Pos = GetPos(Key);
		if (Pos >= 0)
			liRows.remove(Pos);
	}

	public DataRow Find(Object Key) {
		int Pos = GetPos(Key);
		return Pos < 0 ? null : liRows.get(Pos);
	}

	/** Position of the row whose key equals Key, -1 when there is none. */
	public int GetPos(Object Key) {
		if (Key == null)
			return -1;
		for (int i = 0; i < liRows.size(); i++)
			if (KeyEquals(KeyOf(liRows.get(i)), Key))
				return i;
		return -1;
	}

	public DataRow GetDataRows(int Index) {
		return liRows.get(Index);
	}

	public void SwapRows(int Index1, int Index2) {
		Collections.swap(liRows, Index1, Index2);
	}

	/** The rows (not copies) whose column equals Value. */
	public List<DataRow> Select(String ColumnName, Object Value) {
		List<DataRow> li = new ArrayList<DataRow>();
		for (DataRow dr : liRows)
			if (KeyEquals(dr.GetData(ColumnName), Value))
				li.add(dr);
		return li;
	}

	/** The first row (not a copy) of each distinct value of the column, in table order. */
	public List<DataRow> Distinct(String ColumnName) {
		List<DataRow> li = new ArrayList<DataRow>();
		List<Object> liSeen = new ArrayList<Object>();
		for (DataRow dr : liRows) {
			Object Value = dr.GetData(ColumnName);
			boolean IsSeen = false;
			for (Object o : liSeen)
				if (KeyEquals(o, Value)) {
					IsSeen = true;
					break;
				}
			if (!IsSeen) {
				liSeen.add(Value);
				li.add(dr);
			}
		}
		return li;
	}

	/** Sorts by the column; Order "D" descending, anything else ascending. Nulls go first. */
	public void Sort(final String ColumnName, String Order) {
		final int Sign = "D".equalsIgnoreCase(Order) ? -1 : 1;
		Collections.sort(liRows, new Comparator<DataRow>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(DataRow dr1, DataRow dr2) {
				Object o1 = dr1.GetData(ColumnName);
				Object o2 = dr2.GetData(ColumnName);
				int iResult;
				if (o1 == null || o2 == null)
					iResult = o1 == null ? (o2 == null ? 0 : -1) : 1;
				else if (o1 instanceof Number && o2 instanceof Number)
					iResult = Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
				else if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
					iResult = ((Comparable) o1).compareTo(o2);
				else
					iResult = o1.toString().compareTo(o2.toString());
				return Sign * iResult;
			}
		});
	}

	public int Count() {
		return liRows.size();
	}

	public void Clear() {
		liRows.clear();
	}

	/** Deep copy: columns, key and rows, nested tables included. */
	public clsDataTable Copy() {
		clsDataTable dt = new clsDataTable();
		dt.PrimaryKey = PrimaryKey;
		dt.liColumns.addAll(liColumns);
		for (DataRow dr : liRows)
			dt.liRows.add(dr.CopyTo(dt));
		return dt;
	}

	/**
	 * Copies every row (deep) into dtTarget by the target's key: a row whose key is already
	 * there replaces it, any other is added. A target still on the default key takes this key.
	 */
	public void CopyTo(clsDataTable dtTarget) {
		if (dtTarget == null || dtTarget == this)
			return;
		if (DefaultPrimaryKey.equals(dtTarget.PrimaryKey) && dtTarget.Count() == 0)
			dtTarget.PrimaryKey = PrimaryKey;
		for (String szColumn : liColumns)
			dtTarget.AddColumns(szColumn);
		for (DataRow dr : liRows) {
			DataRow drNew = dr.CopyTo(dtTarget);
			Object Key = dtTarget.KeyOf(drNew);
			int Pos = Key == null ? -1 : dtTarget.GetPos(Key);
			if (Pos >= 0)
				dtTarget.liRows.set(Pos, drNew);
			else
				dtTarget.liRows.add(drNew);
		}
	}

	public void Destroy() {
		liRows.clear();
	}

	@Override
	public String toString() {
		return "clsDataTable" + liColumns + " key=" + PrimaryKey + " rows=" + liRows;
	}
}
