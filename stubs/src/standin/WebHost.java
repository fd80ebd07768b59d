// Stand-in: the web hosts the app names (region.example, cloudlist.example, ircodes.example,
// notification.vendor.example, docs.smarthome.example, shop.example, a camera's get_record.cgi).
// A small plain-HTTP server (JDK com.sun.net.httpserver) serving files from stubs/web/<host>/<path>.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Properties: standin.webPorts (comma list, default "8080", plus 80 and 443 when run as root),
 * standin.webRoot (stubs/web). A request for http://HOST:PORT/PATH?QUERY is answered with the
 * first existing file of
 *   WEBROOT/HOST/PATH@QUERY            (whole query, '&' kept)
 *   WEBROOT/HOST/PATH@NAME=VALUE       (for each query parameter, in order)
 *   WEBROOT/HOST/PATH                  (a directory gives its index.html, else its "index")
 * HOST is the Host header without port; 404 when none exists.
 */
public class WebHost {

	static String szRoot;
	static final List<HttpServer> liServers = new ArrayList<HttpServer>();

	/** Stops the servers Start opened (for tests that start it in-process). */
	public static void Stop() {
		for (HttpServer hs : liServers)
			hs.stop(0);
		liServers.clear();
	}

	public static void main(String[] args) throws Exception {
		Start(System.getProperty("standin.webPorts", DefaultPorts()), System.getProperty("standin.webRoot", DefaultRoot()));
		Thread.sleep(Long.MAX_VALUE);
	}

	public static String DefaultPorts() {
		return "root".equals(System.getProperty("user.name")) ? "8080,80,443" : "8080";
	}

	public static String DefaultRoot() {
		String[] cands = { "stubs/web", "web", "../web" };
		for (String s : cands)
			if (new File(s, "hosts").isFile())
				return s;
		return cands[0];
	}

	public static List<HttpServer> Start(String szPorts, String szWebRoot) {
		szRoot = szWebRoot;
		List<HttpServer> li = new ArrayList<HttpServer>();
		for (String p : szPorts.split(",")) {
			if (p.trim().length() == 0)
				continue;
			int iPort = Integer.parseInt(p.trim());
			try {
				HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 50);
				hs.createContext("/", new Handler());
				hs.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				}));
				hs.start();
				li.add(hs);
				liServers.add(hs);
				Controller.Log("web: http://127.0.0.1:" + iPort + "/ from " + szRoot);
			} catch (IOException e) {
				Controller.Log("web: port " + iPort + " not opened: " + e.getMessage());
			}
		}
		return li;
	}

	static File Resolve(String szHost, String szPath, String szQuery) {
		File base = new File(new File(szRoot, szHost), szPath.replaceFirst("^/+", ""));
		if (!base.getPath().startsWith(new File(szRoot).getPath()) || szPath.contains(".."))
			return null;
		List<File> cands = new ArrayList<File>();
		if (szQuery != null && szQuery.length() > 0) {
			cands.add(new File(base.getPath() + "@" + szQuery));
			for (String kv : szQuery.split("&"))
				cands.add(new File(base.getPath() + "@" + kv));
		}
		cands.add(base);
		for (File f : cands) {
			if (f.isFile())
				return f;
			if (f.isDirectory()) {
				if (new File(f, "index.html").isFile())
					return new File(f, "index.html");
				if (new File(f, "index").isFile())
					return new File(f, "index");
			}
		}
		return null;
	}

	static String Type(String szName) {
		String n = szName.toLowerCase();
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".gif"))
			return "image/gif";
		if (n.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		if (n.endsWith(".html") || n.endsWith(".htm") || n.equals("index"))
			return "text/html; charset=utf-8";
		if (n.endsWith(".cgi") || n.contains(".cgi@") || n.endsWith(".avi") || n.endsWith(".bin"))
			return "application/octet-stream";
		return "text/plain; charset=utf-8";
	}

	static class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			String szHost = ex.getRequestHeaders().getFirst("Host");
			if (szHost == null)
				szHost = "127.0.0.1";
			szHost = szHost.replaceFirst(":\\d+$", "");
			String szPath = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
			String szQuery = ex.getRequestURI().getRawQuery();
			if (szQuery != null)
				szQuery = URLDecoder.decode(szQuery, "UTF-8");
			File f = Resolve(szHost, szPath, szQuery);
			byte[] body;
			int iCode;
			if (f == null) {
				iCode = 404;
				body = ("not found: " + szHost + szPath + "\n").getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			} else {
				iCode = 200;
				body = Files.readAllBytes(f.toPath());
				ex.getResponseHeaders().set("Content-Type", Type(f.getName()));
			}
			Controller.Log("web: " + ex.getRequestMethod() + " " + szHost + ":" + ex.getLocalAddress().getPort() + szPath
					+ (szQuery != null ? "?" + szQuery : "") + " -> " + iCode + (f != null ? " " + f.getPath() : ""));
			if (ex.getRequestMethod().equals("HEAD")) {
				ex.sendResponseHeaders(iCode, -1);
			} else {
				ex.sendResponseHeaders(iCode, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
			ex.close();
		}
	}
}
