// Stand-in of the app's API for tests and local runs: the in-memory state, seeded from seed.json on the class path.
package apiserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every entity is a JSONObject of string values (numbers where the seed has them). Seed keys ending in
 * "Ago" (seconds before start) become the key without the suffix, holding epoch seconds.
 * All access goes through the server's lock (see ApiServer).
 */
class Store {
	final List<JSONObject> doctors = new ArrayList<JSONObject>();
	final List<JSONObject> regions = new ArrayList<JSONObject>();
	final List<JSONObject> hospitals = new ArrayList<JSONObject>();
	final List<JSONObject> patients = new ArrayList<JSONObject>();
	final List<JSONObject> links = new ArrayList<JSONObject>();       // doctor-patient: docttype, status, other name, alarm range
	final List<JSONObject> readings = new ArrayList<JSONObject>();
	final List<JSONObject> alerts = new ArrayList<JSONObject>();
	final List<JSONObject> messages = new ArrayList<JSONObject>();    // consult chat
	final List<JSONObject> questions = new ArrayList<JSONObject>();   // Q&A to grab
	final List<JSONObject> evaluations = new ArrayList<JSONObject>();
	final List<JSONObject> fans = new ArrayList<JSONObject>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();      // salary orders
	final List<JSONObject> sysmessages = new ArrayList<JSONObject>();
	final List<JSONObject> bookings = new ArrayList<JSONObject>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	JSONObject version;

	/** verification codes by mobile + "|" + source */
	final Map<String, String> codes = new HashMap<String, String>();
	/** mobiles whose find-password code was checked (getBackpwd carries no code) */
	final Set<String> resetVerified = new HashSet<String>();
	/** uploaded files by path ("files/upload/...") */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private final Random mRandom = new Random();
	private int mNextId = 5000;

	Store() {
		JSONObject seed;
		try {
			seed = new JSONObject(readSeed());
		} catch (JSONException e) {
			throw new IllegalStateException("seed.json is not valid JSON", e);
		}
		long now = now();
		fill(doctors, seed, "doctors", now);
		fill(regions, seed, "regions", now);
		fill(hospitals, seed, "hospitals", now);
		fill(patients, seed, "patients", now);
		fill(links, seed, "links", now);
		fill(readings, seed, "readings", now);
		fill(alerts, seed, "alerts", now);
		fill(messages, seed, "messages", now);
		fill(questions, seed, "questions", now);
		fill(evaluations, seed, "evaluations", now);
		fill(fans, seed, "fans", now);
		fill(orders, seed, "orders", now);
		fill(sysmessages, seed, "sysmessages", now);
		fill(bookings, seed, "bookings", now);
		version = seed.optJSONObject("version");
		if (version == null) {
			version = new JSONObject();
		}
	}

	private static String readSeed() {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IllegalStateException("apiserver/seed.json is not on the class path");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	private void fill(List<JSONObject> list, JSONObject seed, String key, long now) {
		JSONArray array = seed.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(resolveAgo(o, now));
			}
		}
	}

	private JSONObject resolveAgo(JSONObject o, long now) {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		try {
			for (String k : keys) {
				Object v = o.get(k);
				if (k.endsWith("Ago") && k.length() > 3) {
					long ago = v instanceof Number ? ((Number) v).longValue() : Long.parseLong(String.valueOf(v));
					o.remove(k);
					o.put(k.substring(0, k.length() - 3), now - ago);
				} else if (v instanceof JSONObject) {
					resolveAgo((JSONObject) v, now);
				}
				// keep the id counter above every seeded numeric id
				if (k.equals("id") || k.equals("doctid") || k.equals("uid") || k.equals("mid") || k.equals("hospitalid")) {
					try {
						mNextId = Math.max(mNextId, Integer.parseInt(String.valueOf(v)) + 1);
					} catch (NumberFormatException e) {
						// not numeric
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed record " + o, e);
		}
		return o;
	}

	// ---------- helpers ----------

	/** Epoch seconds (under Robolectric this follows the sandbox clock, as the app does). */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	String nextId() {
		return String.valueOf(mNextId++);
	}

	String newCode() {
		return String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
	}

	static String s(JSONObject o, String key) {
		if (o == null || o.isNull(key)) {
			return "";
		}
		return o.optString(key, "");
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			put(o, (String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return o;
	}

	static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static String format(long seconds, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** "yyyy-MM-dd" to epoch seconds, 0 when empty or unreadable. */
	static long parseDay(String day) {
		try {
			return day.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Epoch seconds of the first instant of the month after the one holding {@code seconds}. */
	static long nextMonth(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MONTH, 1);
		return c.getTimeInMillis() / 1000;
	}

	static int yearOf(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		return c.get(Calendar.YEAR);
	}

	JSONObject doctor(String doctid) {
		return find(doctors, "doctid", doctid);
	}

	JSONObject doctorByLogin(String login) {
		if (login.isEmpty()) {
			return null;
		}
		JSONObject d = find(doctors, "mobile", login);
		return d != null ? d : find(doctors, "username", login);
	}

	JSONObject patient(String uid) {
		return find(patients, "uid", uid);
	}

	JSONObject hospital(String hospitalid) {
		return find(hospitals, "hospitalid", hospitalid);
	}

	JSONObject link(String doctid, String uid) {
		for (JSONObject l : links) {
			if (s(l, "doctid").equals(doctid) && s(l, "uid").equals(uid)) {
				return l;
			}
		}
		return null;
	}

	/** The link record of a doctor and a patient, made (without a service type) when missing. */
	JSONObject linkOrNew(String doctid, String uid) {
		JSONObject l = link(doctid, uid);
		if (l == null) {
			l = obj("doctid", doctid, "uid", uid, "docttype", "", "status", "1");
			links.add(l);
		}
		return l;
	}

	/** Sorts newest first by a seconds field. */
	static void newestFirst(List<JSONObject> list, final String key) {
		list.sort((a, b) -> Long.compare(b.optLong(key), a.optLong(key)));
	}

	static <T> List<T> page(List<T> list, int page, int perPage) {
		if (perPage <= 0) {
			perPage = 10;
		}
		int from = Math.max(0, (Math.max(page, 1) - 1) * perPage);
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + perPage)));
	}
}
