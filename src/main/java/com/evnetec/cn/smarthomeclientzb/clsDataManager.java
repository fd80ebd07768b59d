package com.evnetec.cn.smarthomeclientzb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One manager per request kind (view id). Set sends a msg-6 request and keeps its key in mapKeys;
 * appSocket hands a reply whose key is kept here to BroadcastPacketData, which passes the table to
 * the listener.
 *
 * Request payload: short viewId, text key, int winId, then the parameters tagged (see clsMsgComp).
 * Nested Object[] parameters are flattened into the list; a Vector/List of Object[] or an Object[][]
 * among them is a loop ('V'). A string takes the next width of its group in the PacketStructure433
 * entry (group 0 = fixed parameters, each later group = the rows of one loop, numbered in the order
 * the loops first appear); no width, or a width of 0 or -1, uses the string's own length.
 */
public class clsDataManager {

	public interface UpdateDataListener {
		void OnUpdateData(clsDataManager dm, int UpdateType, Object objParam);
	}

	public static final int UPDATE_TYPE_APPEND = 20002;
	public static final int UPDATE_TYPE_NO_DATA = 20003;

	static int iKeyCounter = 0;
	static int iWindCounter = 0;

	public short iViewId;
	public int iWindId;
	public clsPacketStructure ps;
	public Map<String, Object[]> mapKeys = new ConcurrentHashMap<String, Object[]>();
	public clsDataTable dtData = new clsDataTable();
	UpdateDataListener onUpdateData;

	public clsDataManager(short viewId) {
		iViewId = viewId;
		synchronized (clsDataManager.class) {
			iWindId = ++iWindCounter;
		}
		ps = clsGlobal.mapPacketbyViewId.get(viewId);
		if (ps == null) {
			ps = new clsPacketStructure();
			ps.ViewId = viewId;
		}
		clsGlobal.vecDMDistribution.add(this);
	}

	public void SetOnUpdateDataListener(UpdateDataListener listener) {
		onUpdateData = listener;
	}

	public void Set() {
		Set(new Object[0]);
	}

	public void Set(Object[][] rows) {
		Set((Object[]) rows);
	}

	/** A key value followed by the rest of the parameters (an Object[] is flattened). */
	public void Set(Object Key, Object Value) {
		Set(new Object[] { Key, Value });
	}

	public void Set(Object[] params) {
		if (params == null)
			params = new Object[0];
		String szKey;
		synchronized (clsDataManager.class) {
			szKey = iViewId + "_" + (++iKeyCounter);
		}
		mapKeys.put(szKey, params);
		Send(szKey, params);
	}

	/** Sends every kept request again (on reconnect). */
	public void SetAll() {
		for (Map.Entry<String, Object[]> e : mapKeys.entrySet())
			Send(e.getKey(), e.getValue());
	}

	public void UnsetAll() {
		mapKeys.clear();
	}

	public void Destroy() {
		clsGlobal.vecDMDistribution.remove(this);
		mapKeys.clear();
		onUpdateData = null;
		dtData.Clear();
	}

	/** Called by appSocket for a reply of this manager: hands the table to the listener. */
	public void BroadcastPacketData(clsDataTable dt, int ViewId, int UpdateType, byte MsgId) {
		UpdateDataListener listener = onUpdateData;
		if (listener != null)
			listener.OnUpdateData(this, UpdateType, dt);
	}

	/**
	 * Keeps the rows of a reply in dtData: 20003 (no data) keeps what is there, 20002 adds the
	 * rows after the kept ones (a further page), any other type replaces the rows.
	 */
	public void ProcessPacketData(Object objData, int ViewId, int UpdateType) {
		if (UpdateType == UPDATE_TYPE_NO_DATA || !(objData instanceof clsDataTable))
			return;
		clsDataTable dt = (clsDataTable) objData;
		if (UpdateType != UPDATE_TYPE_APPEND) {
			dtData.Clear();
			dtData.PrimaryKey = dt.PrimaryKey;
		}
		for (int i = 0; i < dt.Count(); i++)
			dtData.AddRows(dt.GetDataRows(i).Copy());
	}

	void Send(String szKey, Object[] params) {
		clsPacketStructure p = clsGlobal.mapPacketbyViewId.get(iViewId);
		if (p != null)
			ps = p;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeShort(iViewId);
			clsMsgComp.WriteText(out, szKey);
			out.writeInt(iWindId);
			List<Object> liParam = new ArrayList<Object>();
			Flatten(params, liParam);
			RequestWriter w = new RequestWriter(out);
			int[] iWidth = { 0 };
			for (int i = 0; i < liParam.size(); i++)
				w.Write(liParam.get(i), 0, iWidth, "0/" + i);
			out.flush();
			byte btFlags = (byte) (clsMsgComp.FLAG_END | (ps.Encrypted ? clsMsgComp.FLAG_ENCRYPTED : 0));
			clsGlobal.PutMessageOut(clsMsgComp.Frame((byte) 6, btFlags, bos.toByteArray()));
		} catch (IOException e) {
			clsGlobal.Log(e.getMessage());
		}
	}

	static void Flatten(Object[] values, List<Object> li) {
		for (Object o : values) {
			if (o instanceof Object[] && !(o instanceof Object[][]))
				Flatten((Object[]) o, li);
			else
				li.add(o);
		}
	}

	int[] GetWidths(int iGroup) {
		if (iGroup == 0)
			return ps.ViewKeyLength;
		if (ps.ViewKeyLoopLength != null && iGroup - 1 < ps.ViewKeyLoopLength.size())
			return ps.ViewKeyLoopLength.get(iGroup - 1);
		return null;
	}

	/** Writes tagged parameters; strings take the widths of their group, loops get group numbers. */
	class RequestWriter {
		DataOutputStream out;
		HashMap<String, Integer> mapGroup = new HashMap<String, Integer>();
		int iNextGroup = 1;

		RequestWriter(DataOutputStream out) {
			this.out = out;
		}

		/** iWidth[0] is the index of the next width of the group. */
		void Write(Object o, int iGroup, int[] iWidth, String szPath) throws IOException {
			if (o instanceof String || o instanceof Character) {
				int[] widths = GetWidths(iGroup);
				int w = -1;
				if (widths != null && iWidth[0] < widths.length && widths[iWidth[0]] > 0)
					w = widths[iWidth[0]];
				iWidth[0]++;
				clsMsgComp.WriteFixedText(out, o.toString(), w);
			} else if (o instanceof Object[][] || o instanceof List) {
				Integer iLoop = mapGroup.get(szPath);
				if (iLoop == null) {
					iLoop = iNextGroup++;
					mapGroup.put(szPath, iLoop);
				}
				List<Object[]> liRows = new ArrayList<Object[]>();
				Iterable<?> it = o instanceof List ? (List<?>) o : java.util.Arrays.asList((Object[][]) o);
				int iCols = 0;
				for (Object row : it) {
					List<Object> liRow = new ArrayList<Object>();
					if (row instanceof Object[] && !(row instanceof Object[][]))
						Flatten((Object[]) row, liRow);
					else
						liRow.add(row);
					liRows.add(liRow.toArray());
					iCols = Math.max(iCols, liRow.size());
				}
				out.writeByte('V');
				out.writeInt(liRows.size());
				out.writeShort(iCols);
				for (Object[] row : liRows) {
					int[] iRowWidth = { 0 };
					for (int c = 0; c < iCols; c++)
						Write(c < row.length ? row[c] : null, iLoop, iRowWidth, iLoop + "/" + c);
				}
			} else {
				clsMsgComp.WriteValue(out, o);
			}
		}
	}
}
