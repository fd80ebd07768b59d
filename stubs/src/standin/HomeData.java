// Stand-in: the demo home's data file reader for the home controller stand-in (standin.Controller).
// It is no part of the app; it only holds the replies the stand-in serves.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the plain-text data file (format described at the top of stubs/data/home/home.txt):
 *   set NAME VALUE...                     settings (firstTime, serverVersion, cloudId)
 *   user ID | PASSWORD | NAME | FLAG      login users (FLAG: 1/A/B accepted, X inactive)
 *   view N [update U] [pk COL]            reply to view request N (also used for pushes of N)
 *   view N when K=V [update U] [pk COL]   reply to request N whose request value K is V
 *   table NAME [pk COL]                   a nested table, referenced as @NAME in a row
 *   cols NAME:TYPE NAME:TYPE ...          TYPE one of N B S I L F D Z T Y X
 *   row V | V | ...                       one row; ~ null, @NAME nested table, $n request param n,
 *                                         $user the logged-in user, \| a '|' inside a value
 *   end
 * Blank lines and lines starting with # are skipped.
 */
public class HomeData {

	public static class Table {
		public String szName;
		public String szPk = "";
		public int iUpdateType = 20001;
		public List<String> liCols = new ArrayList<String>();
		public List<Character> liTypes = new ArrayList<Character>();
		public List<String[]> liRows = new ArrayList<String[]>();
	}

	public static class User {
		public String szId, szPassword, szName, szFlag;
	}

	public final Map<Integer, Table> mapViews = new LinkedHashMap<Integer, Table>();
	/** Replies chosen by a request value: key "N K=V". */
	public final Map<String, Table> mapWhen = new HashMap<String, Table>();
	public final Map<String, Table> mapTables = new HashMap<String, Table>();
	public final Map<String, User> mapUsers = new LinkedHashMap<String, User>();
	public final Map<String, String> mapSettings = new HashMap<String, String>();

	public static HomeData Load(String szPath) throws IOException {
		HomeData hd = new HomeData();
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(szPath), StandardCharsets.UTF_8));
		String szLine;
		Table tbCur = null;
		int iLine = 0;
		try {
			while ((szLine = br.readLine()) != null) {
				iLine++;
				String s = szLine.trim();
				if (s.length() == 0 || s.startsWith("#"))
					continue;
				String[] w = s.split("\\s+");
				switch (w[0]) {
				case "set":
					hd.mapSettings.put(w[1], s.substring(s.indexOf(w[1]) + w[1].length()).trim());
					break;
				case "user": {
					String[] f = SplitRow(s.substring(4));
					User u = new User();
					u.szId = f[0];
					u.szPassword = f.length > 1 ? f[1] : "";
					u.szName = f.length > 2 ? f[2] : f[0];
					u.szFlag = f.length > 3 ? f[3] : "1";
					hd.mapUsers.put(u.szId.toUpperCase(), u);
					break;
				}
				case "view":
				case "table": {
					tbCur = new Table();
					tbCur.szName = w[1];
					String szWhen = null;
					for (int i = 2; i + 1 < w.length; i += 2) {
						if (w[i].equals("when"))
							szWhen = w[i + 1];
						else if (w[i].equals("update"))
							tbCur.iUpdateType = Integer.parseInt(w[i + 1]);
						else if (w[i].equals("pk"))
							tbCur.szPk = w[i + 1];
					}
					if (w[0].equals("view") && szWhen != null)
						hd.mapWhen.put(Integer.parseInt(w[1]) + " " + szWhen, tbCur);
					else if (w[0].equals("view"))
						hd.mapViews.put(Integer.parseInt(w[1]), tbCur);
					else
						hd.mapTables.put(w[1], tbCur);
					break;
				}
				case "cols":
					for (int i = 1; i < w.length; i++) {
						int p = w[i].lastIndexOf(':');
						tbCur.liCols.add(w[i].substring(0, p));
						tbCur.liTypes.add(w[i].charAt(p + 1));
					}
					break;
				case "row": {
					String[] f = SplitRow(s.substring(3));
					if (f.length != tbCur.liCols.size())
						throw new IOException(szPath + ":" + iLine + ": " + f.length + " values for " + tbCur.liCols.size() + " columns");
					for (int k = 0; k < f.length; k++) {
						char chType = tbCur.liTypes.get(k);
						if (f[k].equals("~") || f[k].contains("$") || chType == 'X')
							continue;
						try {
							Tagged.Value(new java.io.ByteArrayOutputStream(), chType, f[k]);
						} catch (RuntimeException e) {
							throw new IOException(szPath + ":" + iLine + ": column " + tbCur.liCols.get(k) + ": " + e);
						}
					}
					tbCur.liRows.add(f);
					break;
				}
				case "end":
					tbCur = null;
					break;
				default:
					throw new IOException(szPath + ":" + iLine + ": unknown line: " + s);
				}
			}
		} finally {
			br.close();
		}
		return hd;
	}

	/** Splits "a | b | c" into trimmed fields; "\|" is a literal '|' inside a field. */
	public static String[] SplitRow(String s) {
		List<String> li = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == '|') {
				sb.append('|');
				i++;
			} else if (c == '|') {
				li.add(sb.toString().trim());
				sb.setLength(0);
			} else
				sb.append(c);
		}
		li.add(sb.toString().trim());
		return li.toArray(new String[0]);
	}

	/** The reply to request N: a "when" block whose request value matches, else the view's block. */
	public Table View(int iView, List<Object> liParams) {
		List<Object> li = Tagged.Flat(liParams, new ArrayList<Object>());
		for (int i = 0; i < li.size(); i++) {
			Table t = mapWhen.get(iView + " " + (i + 1) + "=" + li.get(i));
			if (t != null)
				return t;
		}
		return mapViews.get(iView);
	}

	public String Setting(String szName, String szDefault) {
		String s = mapSettings.get(szName);
		return s == null ? szDefault : s;
	}
}
