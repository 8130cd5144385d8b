package plantservice;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the plant-data web service that the app's RestConsumer calls. It serves
 * stubs/plant-data.json on 127.0.0.1 at a free port, for the tests and for trying the app out.
 * Acknowledging alarms and saving personal events change only the copy in memory.
 */
public class PlantDataServer {
	private static final DateTimeFormatter TIME =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final long MINUTE = 60_000L, DAY = 1440 * MINUTE;
	private static final int MAX_POINTS = 10_000, MAX_SIDE = 4000;
	private static final String[] PERSONAL = {"Id", "Name", "Include24Trend", "SendEmailEnable", "SendSMSPageEnable",
			"SendTrendReportEnable", "ScheduleEnable", "ScheduleTime", "ScheduleUTCTime", "LTValue", "LTValueEnable", "EqualsEnable",
			"EqualsValue", "GTValue", "GTValueEnable", "MemberId", "ScheduleDays", "TagId", "TrendReportId"};

	private final JSONObject data;
	private final HttpServer server;
	private final ExecutorService pool;

	/** Ends a request with an HTTP status other than 200. */
	private static class Fail extends Exception {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private interface Test {
		boolean test(JSONObject o) throws Exception;
	}

	private interface Form {
		JSONObject form(JSONObject o) throws Exception;
	}

	private PlantDataServer(JSONObject data) throws Exception {
		this.data = data;
		// Each tag, alarm and personal event learns its account; offsets in minutes become times.
		for (JSONObject t : all("Tags")) {
			JSONObject g = find("TagGroups", "Id", t.getString("GroupId"));
			t.put("AccountId", g.getString("AccountId")).put("TagGroupName", g.getString("Name"));
		}
		long now = System.currentTimeMillis();
		for (String key : new String[] {"Alarms", "CompanyEvents", "PersonalEvents"}) {
			for (JSONObject o : all(key)) {
				o.put("At", now - o.getLong("MinutesAgo") * MINUTE);
				if (o.has("AckMinutesAgo")) {
					o.put("AckAt", now - o.getLong("AckMinutesAgo") * MINUTE);
				}
				if (o.has("TagId")) {
					o.put("AccountId", find("Tags", "Id", o.getString("TagId")).getString("AccountId"));
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Reads stubs/plant-data.json (relative to the working directory) and starts serving it. */
	public static PlantDataServer start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		String text = new String(Files.readAllBytes(Paths.get("stubs", "plant-data.json")), UTF_8);
		try {
			return new PlantDataServer(new JSONObject(text));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("stubs/plant-data.json: " + e, e);
		}
	}

	/** The base address, e.g. http://127.0.0.1:41234 */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			synchronized (this) {
				JSONObject user = login(ex.getRequestHeaders().getFirst("Authorization"));
				List<String> path = new ArrayList<>();
				for (String s : ex.getRequestURI().getRawPath().split("/")) {
					if (!s.isEmpty()) {
						path.add(URLDecoder.decode(s.replace("+", "%2B"), UTF_8));
					}
				}
				reply = route(user, "POST".equals(ex.getRequestMethod()), path, body).toString();
			}
		} catch (Fail f) {
			code = f.code;
			reply = "{\"Error\":" + JSONObject.quote(f.getMessage()) + "}";
		} catch (Exception e) {
			code = e instanceof IllegalArgumentException ? 400 : 500;
			reply = "{\"Error\":" + JSONObject.quote(String.valueOf(e)) + "}";
		}
		if (code == 401) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"plant-data\"");
		}
		byte[] bytes = reply.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The user whose email and password are in the Basic auth header; 401 for none. */
	private JSONObject login(String header) throws Exception {
		try {
			String pair = new String(Base64.getDecoder().decode(header.substring("Basic ".length())), UTF_8);
			JSONObject u = find("Users", "Email", pair.substring(0, pair.indexOf(':')));
			if (header.startsWith("Basic ") && u != null && u.getString("Password").equals(pair.substring(pair.indexOf(':') + 1))) {
				return u;
			}
		} catch (RuntimeException e) {
			// no header, not Base64, or no colon
		}
		throw new Fail(401, "wrong or missing credentials");
	}

	/** Whether the path matches the pattern, where "*" matches any segment. */
	private static boolean is(List<String> p, String... pattern) {
		boolean match = p.size() == pattern.length;
		for (int i = 0; match && i < pattern.length; i++) {
			match = pattern[i].equals("*") || pattern[i].equals(p.get(i));
		}
		return match;
	}

	private JSONObject route(JSONObject user, boolean post, List<String> p, String body) throws Exception {
		long now = Instant.now().getEpochSecond() * 1000;
		String me = user.getString("MemberId");
		if (post) {
			if (is(p, "actions", "personal", "save", "*")) {
				return savePersonal(me, account(user, p.get(3)), body);
			}
		} else if (is(p, "account", "list")) {
			List<String> mine = accountIds(user);
			return list("AccountMemberships", where("Accounts", a -> mine.contains(a.getString("AccountId"))),
					a -> new JSONObject(a, new String[] {"AccountId", "CompanyName"})).put("IsExpress", user.getBoolean("IsExpress"));
		} else if (is(p, "homescreen", "*")) {
			String a = account(user, p.get(1));
			int acked = where("Alarms", al -> al.getString("AccountId").equals(a) && al.getBoolean("IsAck")).size();
			return new JSONObject().put("AckedAlarms", acked)
					.put("UnAckedAlarms", where("Alarms", "AccountId", a).size() - acked)
					.put("CompanyEvents", where("CompanyEvents", "AccountId", a).size())
					.put("PersonalEvents", personal(me, a).size());
		} else if (is(p, "datapoints", "*", "favorite")) {
			return dataPoints(account(user, p.get(1)), t -> t.optBoolean("Favorite"), now);
		} else if (is(p, "datapoints", "*", "lookup", "*")) {
			String text = p.get(3).toLowerCase(Locale.ROOT);
			return dataPoints(account(user, p.get(1)), t -> t.getString("Name").toLowerCase(Locale.ROOT).contains(text), now);
		} else if (is(p, "datapoints", "*", "*")) {
			JSONObject t = tag(account(user, p.get(1)), p.get(2));
			List<Double> day = lastDay(t, now);
			double sum = 0;
			for (double v : day) {
				sum += v;
			}
			JSONObject trend = new JSONObject().put("Min", num(Collections.min(day))).put("Max", num(Collections.max(day)))
					.put("Mean", num(Math.round(sum / day.size() * 100) / 100.0)).put("Bytes", png(day, 160, 80));
			return new JSONObject().put("Tag", tagJson(t, now)).put("ActiveAlarms", alarms(t, "AlarmType", "IsAck"))
					.put("TrendData", trend);
		} else if (is(p, "datapoints", "*", "*", "trend", "image", "*", "*")
				|| is(p, "datapoints", "*", "*", "trend", "image", "*", "*", "*", "*", "*")) {
			JSONObject t = tag(account(user, p.get(1)), p.get(2));
			List<Double> values = p.size() == 7 ? lastDay(t, now) : range(t, p.get(7), p.get(8), p.get(9), now);
			return new JSONObject().put("Bytes", png(values, side(p.get(5)), side(p.get(6))));
		} else if (is(p, "alarms", "ack", "*")) {
			JSONObject al = find("Alarms", "Id", p.get(2));
			if (al == null || !accountIds(user).contains(al.getString("AccountId"))) {
				return new JSONObject().put("Result", 1);
			}
			if (!al.getBoolean("IsAck")) {
				al.put("IsAck", true).put("AckMemberId", me).put("AckAt", now);
			}
			return new JSONObject().put("Result", 0);
		} else if (is(p, "alarms", "*", "active")) {
			return list("AlarmInstances", where("Alarms", "AccountId", account(user, p.get(1))), al -> alarmJson(al, now));
		} else if (is(p, "actions", "company", "*")) {
			return list("Actions", where("CompanyEvents", "AccountId", account(user, p.get(2))), e -> new JSONObject(e,
					new String[] {"Id", "Name", "Description"}).put("EventUtcTime", time(e.getLong("At"))).put("Owner",
					new JSONObject(find("Users", "MemberId", e.getString("MemberId")), new String[] {"FirstName", "LastName"})));
		} else if (is(p, "actions", "personal", "*")) {
			return list("Actions", personal(me, account(user, p.get(2))), e -> {
				JSONObject t = find("Tags", "Id", e.getString("TagId"));
				return new JSONObject(e, PERSONAL).put("TagGroupId", t.get("GroupId")).put("TagGroupName", t.get("TagGroupName"));
			});
		} else if (is(p, "events", "company")) {
			List<String> mine = accountIds(user);
			return events(where("CompanyEvents", e -> mine.contains(e.getString("AccountId"))));
		} else if (is(p, "events", "personal")) {
			return events(where("PersonalEvents", "MemberId", me));
		}
		throw new Fail(404, "unknown path");
	}

	// ---- look-ups in the data ----

	private List<JSONObject> all(String key) throws Exception {
		return where(key, o -> true);
	}

	private List<JSONObject> where(String key, Test test) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = data.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			if (test.test(array.getJSONObject(i))) {
				list.add(array.getJSONObject(i));
			}
		}
		return list;
	}

	private List<JSONObject> where(String key, String field, String value) throws Exception {
		return where(key, o -> o.optString(field).equals(value));
	}

	private JSONObject find(String key, String field, String value) throws Exception {
		List<JSONObject> found = where(key, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<String> accountIds(JSONObject user) throws Exception {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < user.getJSONArray("Accounts").length(); i++) {
			ids.add(user.getJSONArray("Accounts").getString(i));
		}
		return ids;
	}

	/** The account id if it is one of the user's; 403 for another's, 404 for an unknown one. */
	private String account(JSONObject user, String id) throws Exception {
		if (accountIds(user).contains(id)) {
			return id;
		}
		throw find("Accounts", "AccountId", id) == null ? new Fail(404, "unknown account") : new Fail(403, "not your account");
	}

	private JSONObject tag(String account, String id) throws Exception {
		JSONObject t = find("Tags", "Id", id);
		if (t == null || !t.getString("AccountId").equals(account)) {
			throw new Fail(404, "unknown tag");
		}
		return t;
	}

	/** The member's personal events on the account's tags. */
	private List<JSONObject> personal(String member, String account) throws Exception {
		return where("PersonalEvents", e -> e.getString("MemberId").equals(member) && e.getString("AccountId").equals(account));
	}

	// ---- values and their forms ----

	/** The sample nearest to time at: value k is the one at now - k * SampleMinutes, the series repeating. */
	private static double value(JSONObject tag, long at, long now) throws Exception {
		JSONArray values = tag.getJSONArray("Values");
		long k = Math.round((double) (now - at) / (tag.getLong("SampleMinutes") * MINUTE));
		return values.getDouble((int) Math.floorMod(k, (long) values.length()));
	}

	/** The values from time from to time to at the step, at most MAX_POINTS of them. */
	private static List<Double> series(JSONObject tag, long from, long to, long step, long now) throws Exception {
		List<Double> list = new ArrayList<>();
		for (long t = from; t <= to; t += Math.max(step, (to - from) / MAX_POINTS + 1)) {
			list.add(value(tag, t, now));
		}
		return list;
	}

	/** The samples of the last 24 hours, oldest first. */
	private static List<Double> lastDay(JSONObject tag, long now) throws Exception {
		long step = tag.getLong("SampleMinutes") * MINUTE;
		return series(tag, now - (DAY - 1) / step * step, now, step, now);
	}

	/** Values from start to end (yyyy-MM-ddTHH:mm:ss, UTC) at the interval (HH:mm). */
	private static List<Double> range(JSONObject tag, String start, String end, String interval, long now) throws Exception {
		if (!interval.matches("\\d{1,4}:[0-5]\\d")) {
			throw new Fail(400, "interval must be HH:mm");
		}
		long step = (Long.parseLong(interval.split(":")[0]) * 60 + Long.parseLong(interval.split(":")[1])) * MINUTE;
		try {
			long from = LocalDateTime.parse(start, TIME).toInstant(ZoneOffset.UTC).toEpochMilli();
			long to = LocalDateTime.parse(end, TIME).toInstant(ZoneOffset.UTC).toEpochMilli();
			if (step > 0 && from <= to) {
				return series(tag, from, to, step, now);
			}
		} catch (DateTimeException e) {
			throw new Fail(400, "start and end must be yyyy-MM-ddTHH:mm:ss");
		}
		throw new Fail(400, "empty range or interval");
	}

	/** An image width or height, at least 1. */
	private static int side(String text) throws Fail {
		try {
			return Math.max(1, Math.min(MAX_SIDE, Integer.parseInt(text)));
		} catch (NumberFormatException e) {
			throw new Fail(400, "width and height must be whole numbers");
		}
	}

	/** A whole double as a long, so that JSON shows it without ".0". */
	private static Object num(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
	}

	private static String time(long millis) {
		return TIME.format(Instant.ofEpochMilli(millis));
	}

	// ---- replies ----

	private static JSONObject tagJson(JSONObject t, long now) throws Exception {
		return new JSONObject(t, new String[] {"Id", "TagGroupName", "Name", "Description", "Quality", "EngineeringUnits"})
				.put("LastUpdateTimeStamp", time(now)).put("CurrentValue", num(value(t, now, now)));
	}

	/** {key: [the items in the form]} */
	private static JSONObject list(String key, List<JSONObject> items, Form form) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject o : items) {
			array.put(form.form(o));
		}
		return new JSONObject().put(key, array);
	}

	/** The tag's alarms, with the given keys. */
	private JSONArray alarms(JSONObject t, String... keys) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject al : where("Alarms", "TagId", t.getString("Id"))) {
			list.put(new JSONObject(al, keys));
		}
		return list;
	}

	private JSONObject dataPoints(String account, Test test, long now) throws Exception {
		return list("DataPoints", where("Tags", t -> t.getString("AccountId").equals(account) && test.test(t)),
				t -> new JSONObject().put("Tag", tagJson(t, now)).put("CurrentAlarms", alarms(t, "Id", "AlarmType", "IsAck")));
	}

	private JSONObject alarmJson(JSONObject al, long now) throws Exception {
		JSONObject t = find("Tags", "Id", al.getString("TagId"));
		String units = " " + t.getString("EngineeringUnits");
		JSONObject acker = al.getBoolean("IsAck") ? find("Users", "MemberId", al.getString("AckMemberId")) : null;
		return new JSONObject(al, new String[] {"Id", "AlarmText", "AlarmType", "IsAck"})
				.put("AlarmGroup", t.getString("TagGroupName")).put("TagName", t.getString("Name"))
				.put("AlarmDate", time(al.getLong("At"))).put("AlarmValue", num(al.getDouble("Limit")) + units)
				.put("CurrentValue", num(value(t, now, now)) + units)
				.put("AckMember", acker == null ? "" : acker.getString("FirstName") + " " + acker.getString("LastName"))
				.put("AckDate", acker == null ? "0001-01-01T00:00:00" : time(al.getLong("AckAt")));
	}

	/**
	 * Replaces the settings of the member's event with the posted ones, each of the type stored
	 * (GTValue and LTValue as typed strings); Id, MemberId and TagId stay. On Result 1 nothing changes.
	 */
	private JSONObject savePersonal(String member, String account, String body) throws Exception {
		JSONObject changes = new JSONObject();
		try {
			JSONObject in = new JSONObject(body);
			for (JSONObject e : personal(member, account)) {
				if (!e.getString("Id").equals(in.optString("Id"))) {
					continue;
				}
				for (String f : PERSONAL) {
					if (f.endsWith("TValue")) {
						String v = in.getString(f).trim();
						if (!v.matches("-?(\\d+\\.?\\d*|\\.\\d+)")) {
							return new JSONObject().put("Result", 1);
						}
						changes.put(f, num(Double.parseDouble(v)));
					} else if (e.get(f) instanceof Boolean) {
						changes.put(f, in.getBoolean(f));
					} else if (!f.matches("Id|MemberId|TagId")) {
						changes.put(f, e.get(f) instanceof Number ? (Object) in.getInt(f) : in.getString(f));
					}
				}
				for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
					String key = keys.next();
					e.put(key, changes.get(key));
				}
				return new JSONObject().put("Result", 0);
			}
		} catch (JSONException e) {
			// not JSON, or a field missing or of the wrong type
		}
		return new JSONObject().put("Result", 1);
	}

	private static JSONObject events(List<JSONObject> items) throws Exception {
		return list("Events", items, e -> new JSONObject(e, new String[] {"Name", "Description"}).put("Date", time(e.getLong("At"))));
	}

	/** A white PNG with the values as a blue line scaled to their min..max, as "Bytes" char codes. */
	private static JSONArray png(List<Double> values, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0, 90, 200));
		g.setStroke(new BasicStroke(Math.max(2f, Math.min(w, h) / 100f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		double min = Collections.min(values), span = Collections.max(values) - min;
		double padX = Math.min(3, (w - 1) / 4.0), padY = Math.min(3, (h - 1) / 4.0);
		int n = values.size();
		Path2D line = new Path2D.Double();
		for (int i = 0; i < Math.max(n, 2); i++) {
			double v = values.get(Math.min(i, n - 1));
			double x = padX + (w - 1 - 2 * padX) * i / Math.max(n - 1, 1);
			double y = span == 0 ? (h - 1) / 2.0 : padY + (h - 1 - 2 * padY) * (1 - (v - min) / span);
			if (i == 0) {
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
		}
		g.draw(line);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		JSONArray bytes = new JSONArray();
		for (char c : Base64.getEncoder().encodeToString(out.toByteArray()).toCharArray()) {
			bytes.put((int) c);
		}
		return bytes;
	}
}
