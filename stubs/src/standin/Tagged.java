// Stand-in: tagged values and self-describing tables of the app's wire protocol (/tmp/spec/protocol.md),
// as the home controller stand-in (standin.Controller) reads requests and writes replies.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Tagged {

	// ---------------------------------------------------------------- reading requests

	static String ReadString(ByteBuffer bb) {
		int n = bb.getShort() & 0xffff;
		byte[] b = new byte[n];
		bb.get(b);
		int e = n;
		while (e > 0 && b[e - 1] == 0)
			e--;
		return new String(b, 0, e, StandardCharsets.UTF_8);
	}

	/** One tagged value; a loop ('V') becomes a List of rows (each a List). */
	static Object Read(ByteBuffer bb) {
		char c = (char) bb.get();
		switch (c) {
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
			return ReadString(bb);
		case 'Y': {
			byte[] b = new byte[bb.getInt()];
			bb.get(b);
			return b;
		}
		case 'V': {
			int iRows = bb.getInt();
			int iCols = bb.getShort();
			List<Object> li = new ArrayList<Object>();
			for (int r = 0; r < iRows; r++) {
				List<Object> row = new ArrayList<Object>();
				for (int k = 0; k < iCols; k++)
					row.add(Read(bb));
				li.add(row);
			}
			return li;
		}
		case 'X': {
			int iCols = bb.getShort();
			List<String> cols = new ArrayList<String>();
			for (int k = 0; k < iCols; k++)
				cols.add(ReadString(bb));
			ReadString(bb);
			int iRows = bb.getInt();
			List<Object> li = new ArrayList<Object>();
			for (int r = 0; r < iRows; r++) {
				List<Object> row = new ArrayList<Object>();
				for (int k = 0; k < iCols; k++)
					row.add(Read(bb));
				li.add(row);
			}
			return li;
		}
		default:
			throw new IllegalArgumentException("unknown tag " + (int) c + " at " + (bb.position() - 1));
		}
	}

	static String Show(Object o) {
		if (o == null)
			return "null";
		if (o instanceof String)
			return "\"" + o + "\"";
		if (o instanceof byte[])
			return "bytes[" + ((byte[]) o).length + "]";
		if (o instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object e : (List<?>) o) {
				if (sb.length() > 1)
					sb.append(", ");
				sb.append(Show(e));
			}
			return sb.append(']').toString();
		}
		return o.toString();
	}

	// ---------------------------------------------------------------- writing replies

	static void Short(ByteArrayOutputStream bo, short s) {
		bo.write(s >> 8);
		bo.write(s);
	}

	static void Int(ByteArrayOutputStream bo, int i) {
		bo.write(ByteBuffer.allocate(4).putInt(i).array(), 0, 4);
	}

	static void String(ByteArrayOutputStream bo, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		Short(bo, (short) b.length);
		bo.write(b, 0, b.length);
	}

	/**
	 * Table: short columnCount, names, string primaryKeyColumn, int rowCount, rows of tagged values.
	 * Row texts: "~" null, "@name" nested table, "$n" request value n (1-based, loops opened in
	 * order), "$user" the logged-in user id, "$n" or "$user" inside a longer text replaced there;
	 * anything else is parsed for the column's type.
	 */
	static void Table(ByteArrayOutputStream bo, HomeData.Table t, HomeData hd, List<Object> liParams, String szUser, int iDepth) {
		if (iDepth == 0)
			liParams = Flat(liParams, new ArrayList<Object>());
		if (iDepth > 8)
			throw new IllegalStateException("nested tables too deep at " + t.szName);
		Short(bo, (short) t.liCols.size());
		for (String c : t.liCols)
			String(bo, c);
		String(bo, t.szPk);
		Int(bo, t.liRows.size());
		for (String[] row : t.liRows) {
			for (int k = 0; k < row.length; k++) {
				char chType = t.liTypes.get(k);
				String v = row[k];
				if (v.equals("~")) {
					bo.write('N');
					continue;
				}
				if (v.startsWith("@") && chType == 'X') {
					HomeData.Table n = hd.mapTables.get(v.substring(1));
					if (n == null)
						throw new IllegalStateException("no table " + v);
					bo.write('X');
					Table(bo, n, hd, liParams, szUser, iDepth + 1);
					continue;
				}
				if (v.equals("$user"))
					v = szUser;
				else if (v.matches("\\$\\d+")) {
					int i = Integer.parseInt(v.substring(1)) - 1;
					Object p = i < liParams.size() ? liParams.get(i) : null;
					if (p == null) {
						bo.write('N');
						continue;
					}
					v = p instanceof Boolean ? ((Boolean) p ? "1" : "0") : p.toString();
				} else if (v.contains("$")) {
					StringBuffer sb = new StringBuffer();
					java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(\\d+|user)").matcher(v);
					while (m.find()) {
						String r;
						if (m.group(1).equals("user"))
							r = szUser;
						else {
							int i = Integer.parseInt(m.group(1)) - 1;
							r = i < liParams.size() && liParams.get(i) != null ? liParams.get(i).toString() : "";
						}
						m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(r));
					}
					m.appendTail(sb);
					v = sb.toString();
				}
				try {
					ByteArrayOutputStream bv = new ByteArrayOutputStream();
					Value(bv, chType, v);
					bo.write(bv.toByteArray(), 0, bv.size());
				} catch (RuntimeException e) {
					// a request value that does not fit the column's type
					bo.write('N');
				}
			}
		}
	}

	/** The request's values in order, loops opened row by row ($n counts in this list). */
	static List<Object> Flat(List<?> li, List<Object> liOut) {
		for (Object o : li) {
			if (o instanceof List)
				Flat((List<?>) o, liOut);
			else
				liOut.add(o);
		}
		return liOut;
	}

	static void Value(ByteArrayOutputStream bo, char chType, String v) {
		bo.write(chType);
		boolean bEmpty = v.length() == 0;
		switch (chType) {
		case 'B':
			bo.write(bEmpty ? 0 : v.length() == 1 && !Character.isDigit(v.charAt(0)) ? v.charAt(0) : (byte) Long.parseLong(v));
			break;
		case 'S':
			Short(bo, bEmpty ? 0 : (short) Long.parseLong(v));
			break;
		case 'I':
			Int(bo, bEmpty ? 0 : (int) Long.parseLong(v));
			break;
		case 'L':
			bo.write(ByteBuffer.allocate(8).putLong(bEmpty ? 0 : Long.parseLong(v)).array(), 0, 8);
			break;
		case 'F':
			bo.write(ByteBuffer.allocate(4).putFloat(bEmpty ? 0 : Float.parseFloat(v)).array(), 0, 4);
			break;
		case 'D':
			bo.write(ByteBuffer.allocate(8).putDouble(bEmpty ? 0 : Double.parseDouble(v)).array(), 0, 8);
			break;
		case 'Z':
			bo.write(v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("Y") ? 1 : 0);
			break;
		case 'T':
			String(bo, v);
			break;
		case 'Y': {
			byte[] b = new byte[v.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(v.substring(2 * i, 2 * i + 2), 16);
			Int(bo, b.length);
			bo.write(b, 0, b.length);
			break;
		}
		case 'N':
			break;
		default:
			throw new IllegalArgumentException("bad column type " + chType);
		}
	}
}
