// Stand-in for the app's backend servers (www.appservice.example and the other hosts in stubs/hosts):
// a small HTTP server on 127.0.0.1:80 that answers every path the app calls, from state held in
// memory and seeded from data.json beside this file. Each area of the app has its own Api class.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
	/** Answers one request: a JSON object, a JSON array, or raw bytes. */
	public interface Api {
		Object handle(Request req) throws Exception;
	}

	/** A path that needs the logged-in user. */
	interface UserApi {
		Object handle(Request req, JSONObject user) throws Exception;
	}

	static final Map<String, Api> routes = new HashMap<String, Api>();
	private static HttpServer server;
	/** The whole state, reloaded from data.json by reset(). */
	public static JSONObject data;
	/** The addresses asked for since the last reset, query included. */
	public static final List<String> addresses = new CopyOnWriteArrayList<String>();

	static {
		StartApi.register();
		BackgroundApi.register();
		AccountApi.register();
		PointsApi.register();
		ExchangeApi.register();
		BizApi.register();
		EarnApi.register();
		PageApi.register();
	}

	/** Starts the server once per JVM and resets its state to the seed data. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", StubServer::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		reset();
	}

	public static synchronized void reset() {
		try {
			File file = new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
			data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			addresses.clear();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the stand-in server's data", e);
		}
	}

	static void route(String name, Api api) {
		routes.put(name, api);
	}

	/** A path that answers {"status":"0","msg":"请先登录"} without a logged-in user. */
	static void user(String name, UserApi api) {
		route(name, req -> {
			JSONObject user = req.user();
			return user == null ? reply("0", "请先登录") : api.handle(req, user);
		});
	}

	/** A web page: the "title" and "content" of the object that the path finds for the request, or "not found". */
	static void html(String name, Api find) {
		route(name, req -> {
			JSONObject o = (JSONObject) find.handle(req);
			String title = o == null ? "页面不存在" : o.getString("title");
			return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
					+ (o == null ? "<p>您要找的内容不存在或已删除</p>" : o.getString("content")) + "</body></html>";
		});
	}

	private static void serve(HttpExchange ex) throws IOException {
		byte[] body;
		int code = 200;
		String type = "text/plain; charset=utf-8";
		try {
			Request req = new Request(ex);
			Api api = routes.get(req.name);
			if (api == null && req.name.matches("(?i).*\\.(png|jpe?g|gif)$")) {
				body = picture(req.path);
				type = "image/png";
			} else if (api == null) {
				code = 404;
				body = ("no such path: " + req.path).getBytes("UTF-8");
			} else {
				Object out;
				synchronized (StubServer.class) {
					out = api.handle(req);
				}
				if (out instanceof byte[]) {
					body = (byte[]) out;
					type = "application/octet-stream";
				} else {
					body = out.toString().getBytes("UTF-8");
					type = out instanceof String ? "text/html; charset=utf-8" : type;
				}
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** One request: its path's last part, its query and form parameters, its body. */
	public static class Request {
		public final String host;
		public final String path;
		public final String name;
		public final Map<String, String> params = new HashMap<String, String>();
		public String body = "";

		Request(HttpExchange ex) throws IOException {
			host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
			path = ex.getRequestURI().getPath();
			name = path.substring(path.lastIndexOf('/') + 1);
			parse(ex.getRequestURI().getRawQuery());
			addresses.add(ex.getRequestURI().toString());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			body = new String(bytes.toByteArray(), "UTF-8");
			if (body.contains("=")) {
				parse(body);
			}
		}

		private void parse(String query) throws IOException {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		public String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The logged-in user, known by uid and a token made of uid and the user's mobile; null if none. */
		public JSONObject user() throws JSONException {
			JSONObject user = find(data.getJSONArray("users"), "id", get("uid"));
			if (user != null && get("utoken").equals(user.getString("id") + "_" + md5(user.getString("id") + user.getString("mobile")))) {
				return user;
			}
			return null;
		}
	}

	// ---- helpers for the Api classes ----

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first object in the array whose key holds the value (compared as text). */
	public static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The time now as the data keeps it, e.g. "2026-12-15 18:30". */
	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
	}

	/** The objects of a JSON array as a list. */
	public static java.util.List<JSONObject> list(JSONArray array) throws JSONException {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** {"status":status,"msg":msg} */
	public static JSONObject reply(String status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	/** One page of a list: {"status":"1","list":[…],"pagesize":…,"datacount":…}; pageindex counts from 1. */
	public static JSONObject page(JSONArray all, Request req, int pagesize) throws JSONException {
		int index = Math.max(1, req.getInt("pageindex", 1));
		JSONArray list = new JSONArray();
		for (int i = (index - 1) * pagesize; i < all.length() && i < index * pagesize; i++) {
			list.put(all.get(i));
		}
		return reply("1", "").put("list", list).put("pagesize", String.valueOf(pagesize))
				.put("datacount", String.valueOf(all.length()));
	}

	/** The next id for a list of objects with numeric "id" (or the given key). */
	public static int nextId(JSONArray array, String key) throws JSONException {
		int max = 0;
		for (int i = 0; i < array.length(); i++) {
			max = Math.max(max, Integer.parseInt(array.getJSONObject(i).getString(key)));
		}
		return max + 1;
	}

	/** Points as a whole number, kept as text in the data. */
	public static int points(JSONObject user) throws JSONException {
		return Integer.parseInt(user.getString("point"));
	}

	/** A small solid-colour PNG for any picture path, its colour computed from the path. */
	public static byte[] picture(String path) {
		int rgb = path.hashCode() & 0xffffff;
		int w = 32, h = 32;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16);
					raw.write((rgb >> 8) & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			java.util.zip.DeflaterOutputStream dz = new java.util.zip.DeflaterOutputStream(z);
			dz.write(raw.toByteArray());
			dz.close();
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
