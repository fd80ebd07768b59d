// Stand-in: the home controller and the cloud relay the app talks to (no such hosts exist here).
// Plain JDK program. It speaks the app's frame protocol (/tmp/spec/protocol.md, cloud wrapping in
// /tmp/spec/cloud.md) and answers every view request from the demo home's data file
// (stubs/data/home/home.txt); it does not rebuild the controller's logic.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Properties (or args: port cloudPort controlPort dataFile):
 *   standin.port (9999), standin.cloudPort (9998, -1 = off), standin.controlPort (9997, -1 = off),
 *   standin.data (stubs/data/home/home.txt), standin.firstTime (Y/N, overrides the data file).
 * Control commands (stdin lines and lines sent to the control port): see HELP.
 */
public class Controller {

	static final String HELP = String.join("\n",
			"push VIEWID [key=KEY] [ROW ; ROW ...]   send view data (msg 6) for VIEWID; rows '|'-separated in the",
			"                              view's columns; without rows the view's rows of the data file; key=:",
			"                              the key of the request it answers (as logged), e.g. a busy reply",
			"msg 11 URL                    download url",
			"msg 14 USERID A|B             user kicked",
			"msg 15 N                      push request id",
			"msg -72 N                     kill (1 or 2)",
			"msg 13 Y|N                    restore result",
			"msg -65 CMD TEXT              internal command",
			"msg 4                         heartbeat",
			"msg ID                        any message without payload",
			"cloud 82 | cloud -49 CMD TEXT relay messages to cloud sessions",
			"firsttime Y|N                 first-time flag of the version reply",
			"versionflag Y|C|N             version reply flag (Y accepted, C accepted with note, N mismatch)",
			"reload                        re-read the data file",
			"sessions                      list connections",
			"close                         close every connection",
			"help");

	static final byte[] KEY = "EvneSmartHomeZB1".getBytes(StandardCharsets.US_ASCII);

	static String szDataPath;
	static volatile HomeData hd;
	static volatile String szFirstTime;
	static volatile String szVersionFlag;
	static final List<Session> liSessions = new ArrayList<Session>();
	static int iNextConnectionId = 1;
	public static PrintStream log = System.out;
	static final List<ServerSocket> liServers = new ArrayList<ServerSocket>();

	public static void main(String[] args) throws Exception {
		int iPort = Integer.parseInt(Arg(args, 0, "standin.port", "9999"));
		int iCloudPort = Integer.parseInt(Arg(args, 1, "standin.cloudPort", "9998"));
		int iControlPort = Integer.parseInt(Arg(args, 2, "standin.controlPort", "9997"));
		String szData = Arg(args, 3, "standin.data", DefaultDataPath());
		Start(iPort, iCloudPort, iControlPort, szData, true);
		Thread.sleep(Long.MAX_VALUE);
	}

	static String Arg(String[] args, int i, String szProp, String szDefault) {
		if (args != null && args.length > i && args[i].length() > 0)
			return args[i];
		return System.getProperty(szProp, szDefault);
	}

	public static String DefaultDataPath() {
		String[] cands = { "stubs/data/home/home.txt", "data/home/home.txt", "../data/home/home.txt" };
		for (String s : cands)
			if (new File(s).isFile())
				return s;
		return cands[0];
	}

	/** Starts the listeners (each on its own daemon thread); bStdin also reads commands from stdin. */
	public static void Start(int iPort, int iCloudPort, int iControlPort, String szData, boolean bStdin) throws IOException {
		szDataPath = szData;
		hd = HomeData.Load(szData);
		szFirstTime = System.getProperty("standin.firstTime", hd.Setting("firstTime", "N"));
		szVersionFlag = hd.Setting("versionFlag", "Y");
		Listen(iPort, false);
		if (iCloudPort > 0)
			Listen(iCloudPort, true);
		if (iControlPort > 0) {
			final ServerSocket ss = new ServerSocket(iControlPort, 10, InetAddress.getByName("127.0.0.1"));
			liServers.add(ss);
			Daemon(new Runnable() {
				public void run() {
					while (true) {
						try {
							final Socket s = ss.accept();
							Daemon(new Runnable() {
								public void run() {
									ReadCommands(s);
								}
							});
						} catch (IOException e) {
							return;
						}
					}
				}
			});
		}
		Log("controller: 127.0.0.1:" + iPort + (iCloudPort > 0 ? ", cloud relay: " + iCloudPort : "")
				+ (iControlPort > 0 ? ", control: " + iControlPort : "") + ", data: " + szData + ", firstTime " + szFirstTime);
		if (bStdin) {
			Daemon(new Runnable() {
				public void run() {
					try {
						BufferedReader br = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
						String s;
						while ((s = br.readLine()) != null)
							Log(Command(s));
					} catch (IOException e) {
					}
				}
			});
		}
	}

	/** Closes the listeners and every connection (for tests that start it in-process). */
	public static void Stop() {
		for (ServerSocket ss : liServers) {
			try {
				ss.close();
			} catch (IOException e) {
			}
		}
		liServers.clear();
		for (Session ses : Sessions()) {
			try {
				ses.sock.close();
			} catch (IOException e) {
			}
		}
	}

	static void ReadCommands(Socket s) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream os = s.getOutputStream();
			String szLine;
			while ((szLine = br.readLine()) != null) {
				String szRes = Command(szLine);
				Log("control: " + (szLine.length() > 160 ? szLine.substring(0, 160) + "..." : szLine) + " -> " + szRes.replace('\n', ' '));
				// one answer line per command line
				os.write((szRes.replace("\n", " / ") + "\n").getBytes(StandardCharsets.UTF_8));
				os.flush();
			}
			s.close();
		} catch (IOException e) {
		}
	}

	static Thread Daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static synchronized void Log(String s) {
		log.println("[standin] " + s);
		log.flush();
	}

	static void Listen(int iPort, final boolean bCloud) throws IOException {
		final ServerSocket ss = new ServerSocket(iPort, 50, InetAddress.getByName("127.0.0.1"));
		liServers.add(ss);
		Daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = ss.accept();
						s.setTcpNoDelay(true);
						Daemon(new Runnable() {
							public void run() {
								Serve(s, bCloud);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	static void Serve(Socket s, boolean bCloud) {
		Session ses = null;
		try {
			ses = new Session(s, bCloud);
			synchronized (liSessions) {
				ses.iConnectionId = iNextConnectionId++;
				liSessions.add(ses);
			}
			Log((bCloud ? "cloud" : "local") + " connection " + ses.iConnectionId + " from " + s.getRemoteSocketAddress());
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int iLen = in.readInt();
				if (iLen < 2 || iLen > 64 * 1024 * 1024)
					throw new IOException("bad frame length " + iLen);
				byte[] frame = new byte[iLen + 4];
				ByteBuffer.wrap(frame).putInt(iLen);
				in.readFully(frame, 4, iLen);
				try {
					if (bCloud)
						ses.OnCloudFrame(frame);
					else
						ses.OnFrame(frame);
				} catch (RuntimeException e) {
					Log(ses.Name() + " frame msg " + frame[4] + " not understood: " + e);
				}
			}
		} catch (EOFException e) {
		} catch (IOException e) {
			Log("connection error: " + e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace(log);
		} finally {
			if (ses != null) {
				synchronized (liSessions) {
					liSessions.remove(ses);
				}
				Log((bCloud ? "cloud" : "local") + " connection " + ses.iConnectionId + " closed");
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// ---------------------------------------------------------------- crypto, frames

	static byte[] Crypt(int iMode, byte[] b) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(iMode, new SecretKeySpec(KEY, "AES"));
			return c.doFinal(b);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] Frame(byte btMsgId, byte btFlags, byte[] payload) {
		ByteBuffer bb = ByteBuffer.allocate(6 + payload.length);
		bb.putInt(payload.length + 2).put(btMsgId).put(btFlags).put(payload);
		return bb.array();
	}

	/** Builds the frames of one message as the app's send thread does: encrypt, then parts of 8192 bytes. */
	static List<byte[]> Frames(byte btMsgId, byte[] payload, boolean bEncrypt) {
		byte btFlags = (byte) (0x20 | (bEncrypt ? 0x10 : 0));
		if (bEncrypt)
			payload = Crypt(Cipher.ENCRYPT_MODE, payload);
		List<byte[]> li = new ArrayList<byte[]>();
		if (payload.length + 6 <= 8192) {
			li.add(Frame(btMsgId, btFlags, payload));
			return li;
		}
		int iOff = 0;
		while (iOff < payload.length) {
			int n = Math.min(8186, payload.length - iOff);
			byte[] part = new byte[n];
			System.arraycopy(payload, iOff, part, 0, n);
			byte f = iOff == 0 ? (byte) -128 : (iOff + n >= payload.length ? btFlags : (byte) 64);
			li.add(Frame(btMsgId, f, part));
			iOff += n;
		}
		return li;
	}

	static byte[] Fixed(String s, int iWidth) {
		byte[] b = new byte[iWidth];
		byte[] src = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(src, 0, b, 0, Math.min(iWidth, src.length));
		return b;
	}

	static String FixedString(ByteBuffer bb, int iWidth) {
		byte[] b = new byte[iWidth];
		bb.get(b);
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- session

	static class Session {
		Socket sock;
		OutputStream out;
		boolean bCloud;
		int iConnectionId;
		boolean bRegistered, bLoggedIn;
		String szUser = "";
		List<byte[]> liParts = new ArrayList<byte[]>();

		Session(Socket s, boolean bCloud) throws IOException {
			sock = s;
			out = s.getOutputStream();
			this.bCloud = bCloud;
		}

		String Name() {
			return (bCloud ? "cloud#" : "local#") + iConnectionId;
		}

		synchronized void WriteRaw(byte[] frame) throws IOException {
			out.write(frame);
			out.flush();
		}

		/** Sends one message of the controller (wrapped in msg 69 on the relay). */
		void Send(byte btMsgId, byte[] payload, boolean bEncrypt) throws IOException {
			for (byte[] f : Frames(btMsgId, payload, bEncrypt)) {
				if (bCloud) {
					ByteBuffer bb = ByteBuffer.allocate(4 + f.length);
					bb.putInt(iConnectionId).put(f);
					WriteRaw(Frame((byte) 69, (byte) 0x20, bb.array()));
				} else
					WriteRaw(f);
			}
		}

		void OnCloudFrame(byte[] frame) throws IOException {
			ByteBuffer bb = ByteBuffer.wrap(frame);
			bb.getInt();
			byte btMsgId = bb.get();
			bb.get();
			switch (btMsgId) {
			case 81: {
				String szCloudId = FixedString(bb, 24);
				String szUser = FixedString(bb, 24);
				FixedString(bb, 64);
				Log(Name() + " cloud register cloudId=" + szCloudId + " user=" + szUser);
				bRegistered = true;
				ByteBuffer r = ByteBuffer.allocate(1 + 4 + 8 + 4 + 4);
				r.put((byte) '1').putInt(0).put(Fixed(szCloudId, 8)).putInt(1).putInt(iConnectionId);
				WriteRaw(Frame((byte) -78, (byte) 0x20, r.array()));
				SendCloudInternal(7656, "");
				break;
			}
			case 68: {
				bb.getInt();
				byte[] inner = new byte[bb.remaining()];
				bb.get(inner);
				OnFrame(inner);
				break;
			}
			case 16:
				SendCloudHeartBeatReply();
				break;
			default:
				Log(Name() + " cloud msg " + btMsgId + " ignored");
			}
		}

		void SendCloudHeartBeatReply() throws IOException {
			WriteRaw(Frame((byte) 17, (byte) 0x20, ByteBuffer.allocate(4).putInt(iConnectionId).array()));
		}

		void SendCloudInternal(int iCmd, String szText) throws IOException {
			ByteBuffer r = ByteBuffer.allocate(204);
			r.putInt(iCmd).put(Fixed(szText, 200));
			WriteRaw(Frame((byte) -49, (byte) 0x20, r.array()));
		}

		/** One frame as the app sends it: joins parts, decrypts, then handles the message. */
		void OnFrame(byte[] frame) throws IOException {
			ByteBuffer bb = ByteBuffer.wrap(frame);
			int iLen = bb.getInt();
			byte btMsgId = bb.get();
			byte btFlags = bb.get();
			byte[] payload = new byte[iLen - 2];
			bb.get(payload);
			if (btFlags == -128 || btFlags == 64) {
				liParts.add(payload);
				return;
			}
			if (!liParts.isEmpty()) {
				liParts.add(payload);
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				for (byte[] p : liParts)
					bo.write(p);
				liParts.clear();
				payload = bo.toByteArray();
			}
			boolean bEnc = (btFlags & 0x10) != 0;
			if (bEnc)
				payload = Crypt(Cipher.DECRYPT_MODE, payload);
			Handle(btMsgId, ByteBuffer.wrap(payload), bEnc);
		}

		void Handle(byte btMsgId, ByteBuffer bb, boolean bEnc) throws IOException {
			switch (btMsgId) {
			case 1: {
				short sMajor = bb.getShort(), sMinor = bb.getShort();
				int iBuild = bb.getInt(), iRev = bb.getInt();
				Log(Name() + " msg 1 version " + sMajor + "." + sMinor + "." + iBuild + "." + iRev + " -> " + szVersionFlag + ", firstTime " + szFirstTime);
				String[] v = hd.Setting("serverVersion", "").split("[ .]+");
				ByteBuffer r = ByteBuffer.allocate(14);
				r.put((byte) szVersionFlag.charAt(0)).put((byte) szFirstTime.charAt(0));
				if (v.length == 4) {
					r.putShort(Short.parseShort(v[0])).putShort(Short.parseShort(v[1])).putInt(Integer.parseInt(v[2])).putInt(Integer.parseInt(v[3]));
				} else {
					r.putShort(sMajor).putShort(sMinor).putInt(iBuild).putInt(iRev);
				}
				Send((byte) 1, r.array(), false);
				break;
			}
			case 2: {
				String szId = FixedString(bb, 24);
				String szPsw = FixedString(bb, 64);
				String szFlag = bb.remaining() > 0 ? FixedString(bb, 1) : "";
				HomeData.User u = hd.mapUsers.get(szId.toUpperCase());
				char chRes;
				int iErr = 0;
				if (u == null) {
					chRes = '0';
					iErr = 0;
				} else if (!u.szPassword.equals(szPsw) && !(szFirstTime.equals("Y") && u.szId.equalsIgnoreCase("ADMIN"))) {
					chRes = '0';
					iErr = 1;
				} else if (u.szFlag.equals("X")) {
					chRes = '0';
					iErr = 2;
				} else
					chRes = u.szFlag.charAt(0);
				bLoggedIn = chRes != '0';
				if (bLoggedIn)
					szUser = u.szId;
				Log(Name() + " msg 2 login user=" + szId + " flag=" + szFlag + " -> " + chRes + (chRes == '0' ? " error " + iErr : ""));
				ByteBuffer r = ByteBuffer.allocate(1 + 1 + 4 + 24 + 128);
				r.put((byte) chRes).put((byte) 'N').putInt(iErr).put(Fixed(hd.Setting("cloudId", ""), 24))
						.put(Fixed(u != null && bLoggedIn ? u.szName : "", 128));
				Send((byte) 2, r.array(), bEnc);
				break;
			}
			case 4:
				Send((byte) 4, new byte[4], false);
				break;
			case 16:
				if (bCloud)
					SendCloudHeartBeatReply();
				break;
			case 6:
				HandleView(bb, bEnc);
				break;
			case 12:
				Log(Name() + " msg 12 backup request");
				Send((byte) 12, Files.readAllBytes(new File(szDataPath).toPath()), bEnc);
				break;
			case 13:
				Log(Name() + " msg 13 restore " + bb.remaining() + " bytes -> Y");
				Send((byte) 13, new byte[] { 'Y' }, false);
				break;
			default:
				Log(Name() + " msg " + btMsgId + " (" + bb.remaining() + " bytes) ignored");
			}
		}

		void HandleView(ByteBuffer bb, boolean bEnc) throws IOException {
			short sView = bb.getShort();
			String szKey = Tagged.ReadString(bb);
			int iWinId = bb.getInt();
			List<Object> liParams = new ArrayList<Object>();
			String szErr = "";
			try {
				while (bb.hasRemaining())
					liParams.add(Tagged.Read(bb));
			} catch (RuntimeException e) {
				szErr = " (undecoded rest: " + e + ")";
			}
			HomeData.Table t = hd.View(sView, liParams);
			Log(Name() + " view " + sView + " key=" + szKey + " win=" + iWinId + " params=" + Tagged.Show(liParams) + szErr
					+ (t == null ? " -> no data (20003)" : " -> " + t.liRows.size() + " rows"));
			byte[] payload;
			try {
				payload = ViewPayload(sView, szKey, iWinId, t, liParams, szUser);
			} catch (RuntimeException e) {
				Log(Name() + " view " + sView + " reply failed (" + e + "), sending 20003");
				payload = ViewPayload(sView, szKey, iWinId, null, liParams, szUser);
			}
			Send((byte) 6, payload, bEnc);
		}
	}

	/** msg 6 payload: short viewId, string key, int updateType, int winId, table. */
	static byte[] ViewPayload(short sView, String szKey, int iWinId, HomeData.Table t, List<Object> liParams, String szUser) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		Tagged.Short(bo, sView);
		Tagged.String(bo, szKey);
		Tagged.Int(bo, t == null ? 20003 : t.iUpdateType);
		Tagged.Int(bo, iWinId);
		if (t == null) {
			Tagged.Short(bo, (short) 0);
			Tagged.String(bo, "");
			Tagged.Int(bo, 0);
		} else
			Tagged.Table(bo, t, hd, liParams, szUser, 0);
		return bo.toByteArray();
	}

	// ---------------------------------------------------------------- control commands

	static List<Session> Sessions() {
		synchronized (liSessions) {
			return new ArrayList<Session>(liSessions);
		}
	}

	/** Runs one control command (see HELP) and returns its answer line. */
	public static String Command(String szLine) {
		String s = szLine.trim();
		if (s.length() == 0)
			return "";
		String[] w = s.split("\\s+");
		try {
			switch (w[0]) {
			case "push": {
				short sView = Short.parseShort(w[1]);
				HomeData.Table t = hd.mapViews.get((int) sView);
				if (t == null)
					return "error: no view " + sView + " in the data file";
				String szRows = s.substring(s.indexOf(w[1]) + w[1].length()).trim();
				String szKey = "";
				if (szRows.startsWith("key=")) {
					szKey = szRows.split("\\s+")[0].substring(4);
					szRows = szRows.substring(szKey.length() + 4).trim();
				}
				if (szRows.length() > 0) {
					HomeData.Table t2 = new HomeData.Table();
					t2.szName = t.szName;
					t2.szPk = t.szPk;
					t2.iUpdateType = t.iUpdateType;
					t2.liCols = t.liCols;
					t2.liTypes = t.liTypes;
					for (String r : szRows.split(";")) {
						String[] f = HomeData.SplitRow(r);
						if (f.length != t.liCols.size())
							return "error: " + f.length + " values for columns " + t.liCols;
						t2.liRows.add(f);
					}
					t = t2;
				}
				byte[] payload = ViewPayload(sView, szKey, 0, t, new ArrayList<Object>(), "");
				return SendAll((byte) 6, payload) + " view " + sView + " rows " + t.liRows.size();
			}
			case "msg": {
				byte btId = Byte.parseByte(w[1]);
				ByteBuffer r;
				switch (btId) {
				case 11:
					r = ByteBuffer.allocate(100).put(Fixed(w.length > 2 ? w[2] : "", 100));
					break;
				case 14:
					r = ByteBuffer.allocate(25).put(Fixed(w[2], 24)).put((byte) (w.length > 3 ? w[3].charAt(0) : 'A'));
					break;
				case 15:
				case -72:
					r = ByteBuffer.allocate(4).putInt(Integer.parseInt(w[2]));
					break;
				case 13:
					r = ByteBuffer.allocate(1).put((byte) (w.length > 2 ? w[2].charAt(0) : 'Y'));
					break;
				case 4:
					r = ByteBuffer.allocate(4);
					break;
				case -65:
					r = ByteBuffer.allocate(204).putInt(Integer.parseInt(w[2]))
							.put(Fixed(w.length > 3 ? s.substring(s.indexOf(w[3], s.indexOf(w[2]) + w[2].length())) : "", 200));
					break;
				default:
					r = ByteBuffer.allocate(0);
				}
				return SendAll(btId, r.array()) + " msg " + btId;
			}
			case "cloud": {
				int n = 0;
				for (Session ses : Sessions()) {
					if (!ses.bCloud)
						continue;
					if (w[1].equals("82"))
						ses.WriteRaw(Frame((byte) 82, (byte) 0x20, ByteBuffer.allocate(4).putInt(ses.iConnectionId).array()));
					else
						ses.SendCloudInternal(Integer.parseInt(w[2]), w.length > 3 ? w[3] : "");
					n++;
				}
				return "ok: sent to " + n + " cloud session(s)";
			}
			case "firsttime":
				szFirstTime = w[1].substring(0, 1).toUpperCase();
				return "ok: firstTime " + szFirstTime;
			case "versionflag":
				szVersionFlag = w[1].substring(0, 1).toUpperCase();
				return "ok: version reply flag " + szVersionFlag;
			case "reload":
				hd = HomeData.Load(szDataPath);
				return "ok: reloaded " + hd.mapViews.size() + " views";
			case "sessions": {
				StringBuilder sb = new StringBuilder("ok:");
				for (Session ses : Sessions())
					sb.append(' ').append(ses.Name()).append(ses.bLoggedIn ? "(" + ses.szUser + ")" : "");
				return sb.toString();
			}
			case "close":
				for (Session ses : Sessions())
					ses.sock.close();
				return "ok: closed";
			case "help":
				return HELP;
			default:
				return "error: unknown command (help)";
			}
		} catch (Exception e) {
			return "error: " + e;
		}
	}

	static String SendAll(byte btId, byte[] payload) {
		int n = 0;
		for (Session ses : Sessions()) {
			try {
				ses.Send(btId, payload, false);
				n++;
			} catch (IOException e) {
			}
		}
		return "ok: sent to " + n + " session(s),";
	}
}
