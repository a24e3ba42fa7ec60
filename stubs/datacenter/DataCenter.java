/*
 * Reads the tab-separated lines of datacenter.txt into static maps, keyed by each line's first
 * field, and answers from them until stop closes the servers. Each socket port gets a daemon
 * thread that takes one connection at a time, reads until whole counts the command's '/'-ended
 * fields (3, 5 or otherwise 4), then writes answer's reply, "NULL" when nothing matches. The web
 * handlers turn a SOAP body into ordered arguments for shops, build ver.json from the ver line, or
 * send files; the page handler raises a per-code query count. start, answer and the page handler
 * all lock the class, so a reload never interleaves with a reply or a count.
 */
package datacenter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the app's data center and its web services, which can't be had here. One
 * in-process server on 127.0.0.1 answering from the plain data file stubs/datacenter.txt: the
 * socket commands on ports 5703 and 5704, the shop web service, update files and pictures on port
 * 8999, and the anti-fake page on port 80. Started by the tests that need it and by Launch.
 */
public final class DataCenter {
	private static final String DIR = "stubs/";
	private static final String NS = "http://localhost/WebService1";

	private static final Map<String, String[]> ewms = new HashMap<String, String[]>();
	private static final Map<String, String> wlms = new HashMap<String, String>();
	private static final Map<String, String> tags = new HashMap<String, String>();
	private static final Map<String, String> keys = new HashMap<String, String>();
	private static final List<String[]> shops = new ArrayList<String[]>();
	private static final Map<String, Integer> fwmQueries = new HashMap<String, Integer>();
	private static String[] version;

	private static final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
	private static final List<HttpServer> https = new ArrayList<HttpServer>();

	private DataCenter() {
	}

	/** Starts the servers; does nothing when they already run in this JVM. */
	public static synchronized void start() throws IOException {
		if (!sockets.isEmpty()) {
			return;
		}
		try {
			load();
			InetAddress local = InetAddress.getByName("127.0.0.1");
			for (int port : new int[] { 5703, 5704 }) {
				final ServerSocket server = new ServerSocket(port, 50, local);
				sockets.add(server);
				Thread t = new Thread(new Runnable() {
					public void run() {
						accept(server);
					}
				}, "datacenter-" + port);
				t.setDaemon(true);
				t.start();
			}
			HttpServer web = HttpServer.create(new InetSocketAddress(local, 8999), 0);
			web.createContext("/WineService/Service1.asmx", DataCenter::soap);
			web.createContext("/update/", DataCenter::update);
			web.createContext("/img/", DataCenter::file);
			HttpServer page = HttpServer.create(new InetSocketAddress(local, 80), 0);
			page.createContext("/wlyfw.aspx", DataCenter::antiFake);
			for (HttpServer s : new HttpServer[] { web, page }) {
				s.start();
				https.add(s);
			}
		} catch (BindException e) {
			// Another copy of this class (another class loader) serves these ports already.
			stop();
		}
	}

	public static synchronized void stop() {
		for (ServerSocket s : sockets) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		for (HttpServer s : https) {
			s.stop(0);
		}
		sockets.clear();
		https.clear();
	}

	private static void load() throws IOException {
		ewms.clear();
		wlms.clear();
		tags.clear();
		keys.clear();
		shops.clear();
		fwmQueries.clear();
		for (String line : Files.readAllLines(new File(DIR + "datacenter.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			switch (f[0]) {
			case "ewm":
				ewms.put(f[1], new String[] { f[2], f[3] });
				break;
			case "wlm":
				wlms.put(f[1], f[2]);
				break;
			case "hf":
				tags.put(f[1], f[2]);
				break;
			case "key":
				keys.put(f[1], f[2] + "$" + f[3]);
				break;
			case "shop":
				shops.add(new String[] { f[1], f[2] });
				break;
			case "fwm":
				fwmQueries.put(f[1], 0);
				break;
			case "ver":
				version = new String[] { f[1], f[2], f[3] };
				break;
			}
		}
	}

	private static void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				InputStream in = s.getInputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				// The client does not close and may send byte by byte: a request is whole when it has
				// its command's fields, each ended by '/'.
				while (len < buf.length && !whole(new String(buf, 0, len, StandardCharsets.UTF_8))) {
					int n = in.read(buf, len, buf.length - len);
					if (n < 0) {
						break;
					}
					len += n;
				}
				OutputStream out = s.getOutputStream();
				out.write(answer(new String(buf, 0, len, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private static boolean whole(String request) {
		String r = request.trim();
		int fields = r.startsWith("00049/") ? 3 : r.startsWith("00050/") ? 5 : 4;
		return r.endsWith("/") && r.length() - r.replace("/", "").length() >= fields;
	}

	/** The reply to one socket command. */
	static synchronized String answer(String request) {
		String[] p = request.trim().split("/", -1);
		switch (p[0]) {
		case "00046":
			return orNull(tags.get(p[1]));
		case "00028":
			return orNull(wlms.get(p[1]));
		case "00049":
			return orNull(keys.get(p[1]));
		case "00050": {
			String[] e = ewms.get(p[1]);
			if (e == null) {
				return "NULL";
			}
			return p[2].trim().isEmpty() || p[2].equals(e[0]) ? e[1] : "NULL";
		}
		case "10017": {
			StringBuilder sb = new StringBuilder();
			for (String[] shop : shops) {
				if (shop[0].equals(p[3])) {
					String[] f = shop[1].split("\\^");
					sb.append(sb.length() > 0 ? "&" : "").append(f[0]).append('$').append(f[1]).append('$')
							.append(f[2]).append('$').append(f[4]).append('$').append(f[7]);
				}
			}
			return sb.length() > 0 ? sb.toString() : "€$€";
		}
		default:
			return "NULL";
		}
	}

	private static String orNull(String s) {
		return s == null ? "NULL" : s;
	}

	private static void soap(HttpExchange ex) throws IOException {
		try {
			Element body = (Element) DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
			Element call = null;
			Map<String, String> args = new LinkedHashMap<String, String>();
			for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					call = (Element) n;
					break;
				}
			}
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					args.put(n.getLocalName(), n.getTextContent());
				}
			}
			String method = call.getLocalName();
			String result = shops(method, args);
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
					+ method + "Response xmlns=\"" + NS + "\"><" + method + "Result>"
					+ result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + method
					+ "Result></" + method + "Response></soap:Body></soap:Envelope>";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The shops a web service method finds, joined by "$$", or "0" for none. */
	private static String shops(String method, Map<String, String> args) {
		StringBuilder sb = new StringBuilder();
		for (String[] shop : shops) {
			String[] f = shop[1].split("\\^");
			if (!f[7].equals(args.get("strType"))) {
				continue;
			}
			boolean match;
			if ("GetShopsByMyPoint".equals(method)) {
				match = distanceKm(Double.parseDouble(args.get("strPointY")), Double.parseDouble(args.get("strPointX")),
						Double.parseDouble(f[6]), Double.parseDouble(f[5])) <= Double.parseDouble(args.get("strDistance"));
			} else if ("GetShopsByCity".equals(method)) {
				match = f[2].equals(args.get("cityName"));
			} else {
				match = "GetShopsByName".equals(method) && f[0].equals(args.get("shopName"));
			}
			if (match) {
				sb.append(sb.length() > 0 ? "$$" : "").append(shop[1]);
			}
		}
		return sb.length() > 0 ? sb.toString() : "0";
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static void update(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/update/".length());
		if ("ver.json".equals(name)) {
			String json = "{\"verCode\":" + version[0] + ",\"verName\":\"" + version[1] + "\",\"apkname\":\""
					+ version[2] + "\"}";
			send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		} else {
			file(ex);
		}
	}

	/** A file kept under stubs/, by the request's path. */
	private static void file(HttpExchange ex) throws IOException {
		File f = new File(DIR + ex.getRequestURI().getPath().substring(1));
		if (f.isFile() && !ex.getRequestURI().getPath().contains("..")) {
			send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void antiFake(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String code = query == null ? "" : URLDecoder.decode(query.replaceFirst("^queryfwm=", ""), "UTF-8");
		String page;
		synchronized (DataCenter.class) {
			Integer n = fwmQueries.get(code);
			if (n == null) {
				page = "<html><body>您查询的防伪码" + code + "不存在，谨防假冒！</body></html>";
			} else {
				fwmQueries.put(code, n + 1);
				page = "<html><body>您查询的防伪码" + code + "是正品，这是第" + (n + 1) + "次查询。</body></html>";
			}
		}
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
