/*
 * Stand-in for the store server (not part of the app): a small HTTP server on this machine that
 * serves the sample store of stubs/data and answers the app's calls. It keeps and prints every
 * request. Run: java stubs/server/stubserver/StubServer.java [port]  (from the project folder).
 *
 * GET /stores.xml                      the store list
 * GET /editions.xml                    the first store's editions (data/<first store>/editions.xml)
 * GET /<store>/editions.xml            that store's editions
 * GET /editions/<id>/<file>            the editions' files (any file below data/); 403 for those of a paid edition
 *                                      (<free>0</free>), its preview aside, until a purchase of it is stored
 * GET /purchase?edition=<id>&...       the edition's entry of an editions file, as <editions><edition>..</edition></editions>;
 *                                      state=0 stores the purchase, state=1 or 2 takes it back
 * GET /code?old=..&new=..              saves a device code (400 without new)
 * GET /push?pushid=..                  stores a push id (400 without pushid)
 * GET /i?app_key=..&device_id=..&...   statistics (begin_session, end_session, events)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private static final String EDITIONS_FILE = "editions.xml";
	private final int mPort;
	private final File mDataDir;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	/** The ids of the editions whose purchase is stored. */
	private final Set<String> mBought = Collections.synchronizedSet(new HashSet<String>());
	private HttpServer mServer;

	public StubServer(int port, File dataDir) {
		mPort = port;
		mDataDir = dataDir;
	}

	public StubServer start() {
		try {
			mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mServer.createContext("/", this::handle);
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** Each request as "METHOD /path?query", followed by " " + body when there is a body. */
	public List<String> requests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String line = ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
		mRequests.add(line);
		System.out.println(line);
		Map<String, String> params = params(query);
		try {
			switch (path) {
			case "/i":
				send(ex, 200, "ok");
				break;
			case "/code":
				send(ex, present(params, "new") ? 200 : 400, present(params, "new") ? "ok" : "missing new");
				break;
			case "/push":
				send(ex, present(params, "pushid") ? 200 : 400, present(params, "pushid") ? "ok" : "missing pushid");
				break;
			case "/purchase":
				String entry = findEdition(params.get("edition"));
				if (entry != null && "0".equals(params.get("state"))) {
					mBought.add(params.get("edition"));
				} else if (entry != null && ("1".equals(params.get("state")) || "2".equals(params.get("state")))) {
					mBought.remove(params.get("edition"));
				}
				send(ex, entry != null ? 200 : 404, entry != null ? "<editions>" + entry + "</editions>" : "unknown edition");
				break;
			case "/" + EDITIONS_FILE:
				sendFile(ex, new File(new File(mDataDir, firstStore()), EDITIONS_FILE));
				break;
			default:
				File file = new File(mDataDir, path).getCanonicalFile();
				String base = mDataDir.getCanonicalPath() + File.separator;
				if (!file.getPath().startsWith(base)) {
					send(ex, 404, "not found");
				} else if (heldBack(file.getPath().substring(base.length()).replace(File.separatorChar, '/'))) {
					send(ex, 403, "not bought");
				} else {
					sendFile(ex, file);
				}
			}
		} finally {
			ex.close();
		}
	}

	private static boolean present(Map<String, String> params, String key) {
		return params.get(key) != null && !params.get(key).isEmpty();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private String firstStore() throws IOException {
		Matcher m = Pattern.compile("<name>(.*?)</name>").matcher(read(new File(mDataDir, "stores.xml")));
		return m.find() ? m.group(1) : "";
	}

	/** The edition's entry in any store's editions file, or null. */
	private String findEdition(String id) throws IOException {
		File[] dirs = mDataDir.listFiles();
		if (id == null || dirs == null) {
			return null;
		}
		for (File dir : dirs) {
			File editions = new File(dir, EDITIONS_FILE);
			if (editions.isFile()) {
				Matcher m = Pattern.compile("<edition>.*?</edition>", Pattern.DOTALL).matcher(read(editions));
				while (m.find()) {
					if (m.group().contains("<id>" + id + "</id>")) {
						return m.group();
					}
				}
			}
		}
		return null;
	}

	/** Whether the file (path below data/) is one of a paid edition that is not bought; its preview is not held back. */
	private boolean heldBack(String path) throws IOException {
		Matcher m = Pattern.compile("editions/([^/]+)/.+").matcher(path);
		if (!m.matches() || mBought.contains(m.group(1))) {
			return false;
		}
		String entry = findEdition(m.group(1));
		return entry != null && entry.contains("<free>0</free>") && !entry.contains("<preview>" + path + "</preview>");
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "not found");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		StubServer server = new StubServer(port, new File("stubs/data")).start();
		System.out.println("stub store server on http://127.0.0.1:" + server.port() + "/ serving " + new File("stubs/data").getAbsolutePath());
	}
}
