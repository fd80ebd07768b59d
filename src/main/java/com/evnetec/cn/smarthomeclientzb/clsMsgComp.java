package com.evnetec.cn.smarthomeclientzb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Frame helpers and the codec of the self-describing values (all big-endian, text UTF-8).
 *
 * Frame: int length (bytes after this field), byte msgId, byte flags (0x20 whole/last part,
 * 0x80 begin part, 0x40 middle part, 0x10 encrypted), payload.
 *
 * Tagged value: 'N' null | 'B' byte | 'S' short | 'I' int | 'L' long | 'F' float | 'D' double |
 * 'Z' boolean (1 byte) | 'T' text: short byteLength + UTF-8 (trailing zero bytes dropped on read) |
 * 'Y' byte[]: int length + bytes | 'X' table | 'V' loop (requests): int rowCount, short colCount,
 * then each row's values tagged.
 *
 * Table: short columnCount, columnCount x text name, text primaryKeyColumn ("" = none),
 * int rowCount, rowCount x (columnCount x tagged value).
 *
 * Msg 6 view data (controller to app): short viewId, text key, int updateType (20003 = no data),
 * int winId, table.
 */
public class clsMsgComp {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	public static final byte FLAG_BEGIN = (byte) 0x80;
	public static final byte FLAG_MIDDLE = 0x40;
	public static final byte FLAG_END = 0x20;
	public static final byte FLAG_ENCRYPTED = 0x10;

	public static int GetInt(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 4).getInt();
	}

	public static short GetShort(byte[] data, int offset) {
		return ByteBuffer.wrap(data, offset, 2).getShort();
	}

	public static byte GetByte(byte[] data, int offset) {
		return data[offset];
	}

	/** Fixed-width text: length bytes from offset, trailing zero bytes stripped. */
	public static String GetString(byte[] data, int length, int offset) {
		int iEnd = Math.min(offset + length, data.length);
		while (iEnd > offset && data[iEnd - 1] == 0)
			iEnd--;
		if (iEnd <= offset)
			return "";
		return new String(data, offset, iEnd - offset, UTF8);
	}

	public static byte[] GetArrayOfByte(byte[] data, int length, int offset) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/** The UTF-8 bytes of the text, zero-padded or truncated to width. */
	public static byte[] FixedString(String text, int width) {
		byte[] bt = new byte[width];
		if (text != null) {
			byte[] btText = text.getBytes(UTF8);
			System.arraycopy(btText, 0, bt, 0, Math.min(width, btText.length));
		}
		return bt;
	}

	/** A whole frame: head (flag 0x20, plus 0x10 when encrypted) and the values written untagged. */
	public static byte[] MsgGlobalHeader(byte msgId, Object[] values, boolean encrypted) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try {
			if (values != null)
				for (Object o : values)
					WriteRaw(out, o);
			out.flush();
		} catch (IOException e) {
			clsGlobal.Log(e.getMessage());
		}
		return Frame(msgId, (byte) (FLAG_END | (encrypted ? FLAG_ENCRYPTED : 0)), bos.toByteArray());
	}

	/** int length, byte msgId, byte flags, payload. */
	public static byte[] Frame(byte msgId, byte flags, byte[] payload) {
		ByteBuffer bb = ByteBuffer.allocate(6 + payload.length);
		bb.putInt(payload.length + 2);
		bb.put(msgId);
		bb.put(flags);
		bb.put(payload);
		return bb.array();
	}

	/** Internal command (msgId -65): int cmd, fixed 200 text. */
	public static byte[] MsgInternalCmd(int cmd) {
		return MsgInternalCmd(cmd, "");
	}

	public static byte[] MsgInternalCmd(int cmd, String text) {
		return MsgGlobalHeader((byte) -65, new Object[] { cmd, FixedString(text, 200) }, false);
	}

	static void WriteRaw(DataOutputStream out, Object o) throws IOException {
		if (o instanceof Byte)
			out.writeByte((Byte) o);
		else if (o instanceof Short)
			out.writeShort((Short) o);
		else if (o instanceof Integer)
			out.writeInt((Integer) o);
		else if (o instanceof Long)
			out.writeLong((Long) o);
		else if (o instanceof Float)
			out.writeFloat((Float) o);
		else if (o instanceof Double)
			out.writeDouble((Double) o);
		else if (o instanceof Boolean)
			out.writeByte((Boolean) o ? 1 : 0);
		else if (o instanceof byte[])
			out.write((byte[]) o);
		else if (o instanceof Character)
			out.writeByte((Character) o);
		else if (o != null)
			out.write(o.toString().getBytes(UTF8));
	}

	// ---- self-describing layout: writers ----

	/** short byteLength + UTF-8 bytes. */
	public static void WriteText(DataOutputStream out, String text) throws IOException {
		byte[] bt = text == null ? new byte[0] : text.getBytes(UTF8);
		out.writeShort(bt.length);
		out.write(bt);
	}

	/** 'T', short width, exactly width bytes (zero padded / truncated); width -1 = own length. */
	public static void WriteFixedText(DataOutputStream out, String text, int width) throws IOException {
		if (width < 0) {
			out.writeByte('T');
			WriteText(out, text);
			return;
		}
		out.writeByte('T');
		out.writeShort(width);
		out.write(FixedString(text, width));
	}

	/** One tagged value; Vector/Object[][]/List of rows as a loop, a table as 'X'. */
	public static void WriteValue(DataOutputStream out, Object o) throws IOException {
		if (o == null) {
			out.writeByte('N');
		} else if (o instanceof Byte) {
			out.writeByte('B');
			out.writeByte((Byte) o);
		} else if (o instanceof Short) {
			out.writeByte('S');
			out.writeShort((Short) o);
		} else if (o instanceof Integer) {
			out.writeByte('I');
			out.writeInt((Integer) o);
		} else if (o instanceof Long) {
			out.writeByte('L');
			out.writeLong((Long) o);
		} else if (o instanceof Float) {
			out.writeByte('F');
			out.writeFloat((Float) o);
		} else if (o instanceof Double) {
			out.writeByte('D');
			out.writeDouble((Double) o);
		} else if (o instanceof Boolean) {
			out.writeByte('Z');
			out.writeByte((Boolean) o ? 1 : 0);
		} else if (o instanceof byte[]) {
			out.writeByte('Y');
			out.writeInt(((byte[]) o).length);
			out.write((byte[]) o);
		} else if (o instanceof clsDataTable) {
			out.writeByte('X');
			WriteTable(out, (clsDataTable) o);
		} else if (o instanceof Object[][] || o instanceof List) {
			List<?> li = o instanceof List ? (List<?>) o : Arrays.asList((Object[][]) o);
			int iCols = 0;
			for (Object row : li)
				iCols = Math.max(iCols, ((Object[]) row).length);
			out.writeByte('V');
			out.writeInt(li.size());
			out.writeShort(iCols);
			for (Object row : li)
				for (int c = 0; c < iCols; c++)
					WriteValue(out, c < ((Object[]) row).length ? ((Object[]) row)[c] : null);
		} else {
			out.writeByte('T');
			WriteText(out, o.toString());
		}
	}

	public static void WriteTable(DataOutputStream out, clsDataTable dt) throws IOException {
		out.writeShort(dt.ColumnsCount());
		for (int i = 0; i < dt.ColumnsCount(); i++)
			WriteText(out, dt.GetColumnName(i));
		String szKey = dt.PrimaryKey;
		boolean IsKeyColumn = false;
		for (int i = 0; i < dt.ColumnsCount(); i++)
			if (dt.GetColumnName(i).equals(szKey))
				IsKeyColumn = true;
		WriteText(out, IsKeyColumn ? szKey : "");
		out.writeInt(dt.Count());
		for (int r = 0; r < dt.Count(); r++) {
			clsDataTable.DataRow dr = dt.GetDataRows(r);
			for (int i = 0; i < dt.ColumnsCount(); i++)
				WriteValue(out, dr.GetData(i));
		}
	}

	// ---- self-describing layout: readers ----

	public static String ReadText(ByteBuffer bb) {
		int iLength = bb.getShort() & 0xFFFF;
		byte[] bt = new byte[iLength];
		bb.get(bt);
		int iEnd = iLength;
		while (iEnd > 0 && bt[iEnd - 1] == 0)
			iEnd--;
		return new String(bt, 0, iEnd, UTF8);
	}

	public static Object ReadValue(ByteBuffer bb) {
		byte btTag = bb.get();
		switch (btTag) {
		case 'N':
			return null;
		case 'B':
			return bb.get();
		case 'S':
			return bb.getShort();
		case 'I':
			return bb.getInt();
		case 'L':
			return bb.getLong();
		case 'F':
			return bb.getFloat();
		case 'D':
			return bb.getDouble();
		case 'Z':
			return bb.get() != 0;
		case 'T':
			return ReadText(bb);
		case 'Y': {
			byte[] bt = new byte[bb.getInt()];
			bb.get(bt);
			return bt;
		}
		case 'X':
			return ReadTable(bb);
		case 'V': {
			int iRows = bb.getInt();
			int iCols = bb.getShort();
			Vector<Object[]> vec = new Vector<Object[]>();
			for (int r = 0; r < iRows; r++) {
				Object[] row = new Object[iCols];
				for (int c = 0; c < iCols; c++)
					row[c] = ReadValue(bb);
				vec.add(row);
			}
			return vec;
		}
		default:
			throw new IllegalStateException("Unknown value tag " + btTag);
		}
	}

	public static clsDataTable ReadTable(ByteBuffer bb) {
		clsDataTable dt = new clsDataTable();
		int iCols = bb.getShort();
		String[] szColumns = new String[iCols];
		for (int i = 0; i < iCols; i++) {
			szColumns[i] = ReadText(bb);
			dt.AddColumns(szColumns[i]);
		}
		String szKey = ReadText(bb);
		if (!szKey.equals(""))
			dt.SetPrimaryKey(szKey);
		int iRows = bb.getInt();
		for (int r = 0; r < iRows; r++) {
			clsDataTable.DataRow dr = dt.NewRow();
			for (int i = 0; i < iCols; i++)
				dr.SetData(szColumns[i], ReadValue(bb));
			dt.AddRows(dr);
		}
		return dt;
	}
}
