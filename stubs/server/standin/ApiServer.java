// Stand-in for the app's server (api.php): all 23 commands, in memory, on 127.0.0.1 (shared/gaps/protocol-and-core.md Part 1).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server, in memory. Every request is a form POST whose field {@code json} holds an object with "cmd";
 * the reply is an object (or an array whose element 0 is the header) with "result" = cmd, or
 * {"result":"0","err":code} on failure. Users, sessions, moods, comments, chapters, images, pairings and push
 * registrations live in the maps below and every reply is computed from them.
 */
public final class ApiServer implements HttpHandler {

	static final class User {
		long uid, birthday, icon, cover, partner;
		String email, name, gender, salt, passHash;
	}

	static final class Mood {
		long mid, owner, cid, iid, time;
		int pattern, w, h;
		String text;
	}

	static final class Comment {
		long cmid, mid, owner, time;
		String text;
	}

	static final class Chapter {
		long cid, owner, cover, createtime;
		String name;
	}

	static final class Image {
		long iid, owner;
		int type; // 1 icon, 2 cover, 3 mood photo
		byte[] bytes;
	}

	static final class Push {
		long nid, uid;
		String regid;
	}

	/** A failed command: the reply becomes {"result":"0","err":code}. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code) {
			super(code, null, false, false);
			this.code = code;
		}
	}

	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<String, User> byEmail = new HashMap<String, User>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<Long, Mood> moods = new LinkedHashMap<Long, Mood>();
	private final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
	private final Map<Long, Chapter> chapters = new LinkedHashMap<Long, Chapter>();
	private final Map<Long, Image> images = new HashMap<Long, Image>();
	private final Map<Long, Push> pushes = new LinkedHashMap<Long, Push>();
	/** Open invitations: inviter uid to invited e-mail, oldest first (one per inviter). */
	private final Map<Long, String> invites = new LinkedHashMap<Long, String>();
	/** One-shot pair notices (ptype, pmail, pname, picon) for the next cmd 3 reply of a user. */
	private final Map<Long, Map<String, Object>> notices = new HashMap<Long, Map<String, Object>>();
	/** Password resets issued by cmd M (no mail is sent). */
	private final List<String> resets = new ArrayList<String>();

	private long nextUid = 1, nextMid = 1, nextCmid = 1, nextCid = 1, nextIid = 1, nextNid = 1, lastTime;
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;
	private volatile boolean verbose;

	/** Binds 127.0.0.1:port (0 = a free port) and starts serving /api.php. */
	public ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/api.php", this);
		http.start();
	}

	/** Starts a server on a free port. */
	public static ApiServer start() throws IOException {
		return new ApiServer(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/api.php";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.verbose = true;
		System.out.println(server.getUrl());
	}

	// ---- read access for tests ----

	/** The user registered under this e-mail (uid, email, name, birthday, icon, cover, partner, pstatus), or null. */
	public synchronized Map<String, Object> findUser(String email) {
		User u = byEmail.get(email == null ? "" : email.trim().toLowerCase());
		if (u == null)
			return null;
		return Collections.unmodifiableMap(map("uid", u.uid, "email", u.email, "name", u.name, "birthday", u.birthday,
				"icon", u.icon, "cover", u.cover, "partner", u.partner, "pstatus", pstatus(u)));
	}

	public synchronized boolean checkPassword(String email, String pass) {
		User u = byEmail.get(email == null ? "" : email.trim().toLowerCase());
		return u != null && u.passHash.equals(hash(u.salt, pass));
	}

	public synchronized int countMoods() {
		return moods.size();
	}

	public synchronized int countComments() {
		return comments.size();
	}

	public synchronized int countChapters() {
		return chapters.size();
	}

	/** The e-mail addresses that cmd M issued a reset for, in order. */
	public synchronized List<String> resetRequests() {
		return new ArrayList<String>(resets);
	}

	// ---- transport ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Object reply;
		try {
			String json = formField(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), "json");
			Object req = json == null ? null : Json.parse(json);
			reply = req instanceof Map ? dispatch(asMap(req)) : error("1");
		} catch (IllegalArgumentException e) {
			reply = error("1");
		}
		byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static String formField(String body, String name) throws IOException {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name))
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
		}
		return null;
	}

	synchronized Object dispatch(Map<String, Object> q) {
		String cmd = q.get("cmd") == null ? "" : q.get("cmd").toString();
		if (verbose)
			System.out.println("cmd " + cmd);
		try {
			switch (cmd) {
			case "1": return signUp(q);
			case "2": return signIn(q);
			case "3": return timeline(q);
			case "4": return postMood(q);
			case "5": return deleteMood(q);
			case "6": return downloadImage(q);
			case "7": return uploadImage(q);
			case "8": return updateProfile(q);
			case "9": return fetchProfile(q);
			case "A": return logout(q);
			case "B": return createChapter(q);
			case "C": return deleteChapter(q);
			case "D": return assignChapter(q);
			case "E": return renameChapter(q);
			case "F": return listChapters(q);
			case "G": return listComments(q);
			case "H": return postComment(q);
			case "I": return deleteComment(q);
			case "J": return pair(q);
			case "K": return changePassword(q);
			case "L": return push(q);
			case "M": return resetPassword(q);
			case "N": return fetchMood(q);
			default: return error("1");
			}
		} catch (Fail f) {
			return error(f.code);
		}
	}

	// ---- commands ----

	private Object signUp(Map<String, Object> q) {
		String email = str(q, "email").trim().toLowerCase();
		String pass = str(q, "pass");
		String name = str(q, "name");
		if (email.isEmpty() || pass.isEmpty() || name.isEmpty())
			throw new Fail("1");
		if (byEmail.containsKey(email))
			throw new Fail("10");
		User u = new User();
		u.uid = nextUid++;
		u.email = email;
		u.name = name;
		u.birthday = optNum(q, "birthday", 0);
		u.gender = optStr(q, "gender", "0");
		setPassword(u, pass);
		users.put(u.uid, u);
		byEmail.put(email, u);
		Map<String, Object> r = reply("1", "session", newSession(u), "uid", u.uid);
		User inviter = inviterOf(u);
		if (inviter != null)
			r.putAll(map("pmail", inviter.email, "pname", inviter.name));
		return r;
	}

	private Object signIn(Map<String, Object> q) {
		User u = byEmail.get(str(q, "email").trim().toLowerCase());
		if (u == null || !u.passHash.equals(hash(u.salt, str(q, "pass"))))
			throw new Fail("20");
		return reply("2", "session", newSession(u), "uid", u.uid, "icon", u.icon, "cover", u.cover);
	}

	private Object timeline(Map<String, Object> q) {
		User me = auth(q);
		long cid = optNum(q, "cid", 0), stime = optNum(q, "stime", 0), etime = optNum(q, "etime", 0);
		int number = (int) optNum(q, "number", 15);
		Chapter chapter = null;
		if (cid != 0) {
			chapter = chapters.get(cid);
			if (chapter == null || !sees(me, chapter.owner))
				throw new Fail("30");
		}
		List<Object> out = new ArrayList<Object>();
		Map<String, Object> head = reply("3", "cover", chapter != null ? chapter.cover : me.cover,
				"timenow", System.currentTimeMillis());
		Map<String, Object> notice = notices.remove(me.uid);
		if (notice != null)
			head.putAll(notice);
		out.add(head);
		List<Mood> list = new ArrayList<Mood>();
		for (Mood m : moods.values())
			if (sees(me, m.owner) && (cid == 0 || m.cid == cid) && m.time >= stime && (etime == 0 || m.time < etime))
				list.add(m);
		Collections.sort(list, NEWEST_MOOD);
		for (Mood m : list.subList(0, Math.min(number, list.size()))) {
			out.add(moodJson(m, "3"));
			List<Comment> cs = commentsOf(m.mid);
			for (Comment c : cs.subList(0, Math.min(2, cs.size()))) {
				Map<String, Object> e = commentJson(c, "3");
				e.putAll(map("type", 1, "mid", c.mid));
				out.add(e);
			}
		}
		return out;
	}

	private Object postMood(Map<String, Object> q) {
		User me = auth(q);
		long cid = optNum(q, "cid", 0);
		if (cid != 0 && (chapters.get(cid) == null || !sees(me, chapters.get(cid).owner)))
			throw new Fail("40");
		Mood m = new Mood();
		m.iid = q.get("img") == null ? 0 : storeImage(me, 3, str(q, "img")).iid;
		m.mid = nextMid++;
		m.owner = me.uid;
		m.cid = cid;
		m.pattern = (int) optNum(q, "pattern", 0);
		m.text = optStr(q, "text", "");
		m.w = (int) optNum(q, "w", 0);
		m.h = (int) optNum(q, "h", 0);
		m.time = tick();
		moods.put(m.mid, m);
		return reply("4", "mid", m.mid, "iid", m.iid, "icon", me.icon, "time", m.time);
	}

	private Object deleteMood(Map<String, Object> q) {
		User me = auth(q);
		Mood m = visibleMood(me, num(q, "mid"));
		if (m.owner != me.uid)
			throw new Fail("1");
		moods.remove(m.mid);
		comments.values().removeIf(c -> c.mid == m.mid);
		return reply("5");
	}

	private Object downloadImage(Map<String, Object> q) {
		auth(q);
		Image img = images.get(num(q, "iid"));
		if (img == null)
			throw new Fail("1");
		return reply("6", "img", Base64.getEncoder().encodeToString(img.bytes));
	}

	private Object uploadImage(Map<String, Object> q) {
		User me = auth(q);
		int type = (int) num(q, "type");
		long cid = type == 2 ? optNum(q, "cid", 0) : 0;
		if (type != 1 && type != 2)
			throw new Fail("1");
		Chapter chapter = cid == 0 ? null : chapters.get(cid);
		if (cid != 0 && (chapter == null || !sees(me, chapter.owner)))
			throw new Fail("40");
		Image img = storeImage(me, type, str(q, "img"));
		if (type == 1)
			me.icon = img.iid;
		else if (chapter == null)
			me.cover = img.iid;
		else
			chapter.cover = img.iid;
		return reply("7", "iid", img.iid);
	}

	private Object updateProfile(Map<String, Object> q) {
		User me = auth(q);
		String name = str(q, "name");
		if (name.isEmpty())
			throw new Fail("1");
		me.name = name;
		long birthday = optNum(q, "birthday", 0);
		if (birthday != 0)
			me.birthday = birthday;
		return reply("8", "name", me.name);
	}

	private Object fetchProfile(Map<String, Object> q) {
		User me = auth(q);
		int status = pstatus(me);
		// the partner, the invitee (who may not have signed up yet) or the inviter
		String mail = status == 1 ? users.get(me.partner).email : status == 2 ? invites.get(me.uid)
				: status == 3 ? inviterOf(me).email : "";
		User other = byEmail.get(mail);
		return reply("9", "name", me.name, "birthday", me.birthday, "icon", me.icon, "pstatus", status,
				"pmail", mail, "pname", other != null ? other.name : "", "picon", other != null ? other.icon : 0L);
	}

	private Object logout(Map<String, Object> q) {
		auth(q);
		sessions.remove(str(q, "session"));
		return reply("A");
	}

	private Object createChapter(Map<String, Object> q) {
		User me = auth(q);
		String name = str(q, "name");
		if (name.isEmpty())
			throw new Fail("1");
		Chapter c = new Chapter();
		c.cid = nextCid++;
		c.owner = me.uid;
		c.name = name;
		c.createtime = tick();
		chapters.put(c.cid, c);
		return reply("B", "cid", c.cid, "time", c.createtime);
	}

	private Object deleteChapter(Map<String, Object> q) {
		User me = auth(q);
		Chapter c = visibleChapter(me, num(q, "cid"));
		chapters.remove(c.cid);
		for (Mood m : moods.values())
			if (m.cid == c.cid)
				m.cid = 0;
		return reply("C");
	}

	private Object assignChapter(Map<String, Object> q) {
		User me = auth(q);
		Mood m = visibleMood(me, num(q, "mid"));
		long cid = optNum(q, "cid", 0);
		if (cid != 0)
			visibleChapter(me, cid);
		m.cid = cid;
		return reply("D");
	}

	private Object renameChapter(Map<String, Object> q) {
		User me = auth(q);
		Chapter c = visibleChapter(me, num(q, "cid"));
		String name = str(q, "name");
		if (name.isEmpty())
			throw new Fail("1");
		c.name = name;
		return reply("E");
	}

	private Object listChapters(Map<String, Object> q) {
		User me = auth(q);
		long stime = optNum(q, "stime", 0), etime = optNum(q, "etime", 0);
		int number = (int) optNum(q, "number", 15);
		List<Chapter> list = new ArrayList<Chapter>();
		for (Chapter c : chapters.values())
			if (sees(me, c.owner) && c.createtime >= stime && (etime == 0 || c.createtime < etime))
				list.add(c);
		Collections.sort(list, (a, b) -> a.createtime != b.createtime ? Long.compare(b.createtime, a.createtime)
				: Long.compare(b.cid, a.cid));
		List<Object> out = new ArrayList<Object>();
		out.add(reply("F", "timenow", System.currentTimeMillis()));
		for (Chapter c : list.subList(0, Math.min(number, list.size()))) {
			long count = 0, start = 0;
			for (Mood m : moods.values())
				if (m.cid == c.cid) {
					count++;
					start = start == 0 ? m.time : Math.min(start, m.time);
				}
			out.add(reply("F", "cid", c.cid, "name", c.name, "cover", c.cover, "count", count, "start", start,
					"createtime", c.createtime));
		}
		return out;
	}

	private Object listComments(Map<String, Object> q) {
		User me = auth(q);
		Mood m = visibleMood(me, num(q, "mid"));
		long stime = optNum(q, "stime", 0), etime = optNum(q, "etime", 0);
		int number = (int) optNum(q, "number", 15);
		List<Object> out = new ArrayList<Object>();
		out.add(reply("G", "timenow", System.currentTimeMillis()));
		int n = 0;
		for (Comment c : commentsOf(m.mid))
			if (c.time >= stime && (etime == 0 || c.time < etime) && n++ < number)
				out.add(commentJson(c, "G"));
		return out;
	}

	private Object postComment(Map<String, Object> q) {
		User me = auth(q);
		Mood m = visibleMood(me, num(q, "mid"));
		String text = str(q, "text");
		if (text.isEmpty())
			throw new Fail("1");
		Comment c = new Comment();
		c.cmid = nextCmid++;
		c.mid = m.mid;
		c.owner = me.uid;
		c.text = text;
		c.time = tick();
		comments.put(c.cmid, c);
		return reply("H", "cmid", c.cmid, "icon", me.icon, "time", c.time);
	}

	private Object deleteComment(Map<String, Object> q) {
		User me = auth(q);
		Comment c = comments.get(num(q, "cmid"));
		if (c == null || moods.get(c.mid) == null || !sees(me, moods.get(c.mid).owner))
			throw new Fail("N0");
		if (c.owner != me.uid)
			throw new Fail("1");
		comments.remove(c.cmid);
		return reply("I");
	}

	private Object pair(Map<String, Object> q) {
		User me = auth(q);
		int action = (int) num(q, "pair");
		String mail = optStr(q, "pmail", "").trim().toLowerCase();
		User other = byEmail.get(mail);
		if (action == 1) {
			if (mail.isEmpty() || mail.equals(me.email))
				throw new Fail("1");
			if (me.partner != 0 || (other != null && other.partner != 0))
				throw new Fail("J0");
			if (other != null && me.email.equals(invites.get(other.uid))) {
				invites.remove(other.uid);
				invites.remove(me.uid);
				me.partner = other.uid;
				other.partner = me.uid;
				notices.remove(me.uid); // the invitation I just answered
				notify(other, 1, me);
			} else {
				invites.remove(me.uid); // re-put: the newest invitation goes last
				invites.put(me.uid, mail);
				if (other != null)
					notify(other, 2, me);
			}
		} else if (action == 2) {
			invites.remove(me.uid);
		} else if (action == 0) {
			User partner = users.get(me.partner);
			if (partner != null) {
				me.partner = 0;
				partner.partner = 0;
				notices.remove(me.uid);
				notify(partner, 0, null);
			} else if (other != null && me.email.equals(invites.get(other.uid))) {
				invites.remove(other.uid);
				notices.remove(me.uid);
				notify(other, 0, me);
			}
		} else {
			throw new Fail("1");
		}
		return reply("J", "pstatus", pstatus(me));
	}

	private Object changePassword(Map<String, Object> q) {
		User me = auth(q);
		if (!me.passHash.equals(hash(me.salt, str(q, "oldpass"))))
			throw new Fail("K0");
		String pass = str(q, "newpass");
		if (pass.isEmpty())
			throw new Fail("1");
		setPassword(me, pass); // sessions stay valid
		return reply("K");
	}

	private Object push(Map<String, Object> q) {
		User me = auth(q);
		String regid = optStr(q, "regid", "");
		long nid = optNum(q, "nid", 0);
		Map<String, Object> r = reply("L");
		if (num(q, "push") == 1) {
			if (regid.isEmpty())
				throw new Fail("1");
			for (Push p : pushes.values())
				if (p.regid.equals(regid)) {
					p.uid = me.uid; // the device now belongs to this user
					throw new Fail("L0");
				}
			Push p = new Push();
			p.nid = nextNid++;
			p.uid = me.uid;
			p.regid = regid;
			pushes.put(p.nid, p);
			r.put("nid", p.nid);
		} else {
			pushes.values().removeIf(p -> p.nid == nid || p.regid.equals(regid));
		}
		return r;
	}

	private Object resetPassword(Map<String, Object> q) {
		String mail = str(q, "mail").trim().toLowerCase();
		if (mail.isEmpty())
			throw new Fail("1");
		if (!byEmail.containsKey(mail))
			throw new Fail("M0");
		resets.add(mail);
		if (verbose)
			System.out.println("password reset issued for " + mail + " (no mail is sent)");
		return reply("M");
	}

	private Object fetchMood(Map<String, Object> q) {
		User me = auth(q);
		return moodJson(visibleMood(me, num(q, "mid")), "N");
	}

	// ---- state helpers ----

	private static final Comparator<Mood> NEWEST_MOOD = (a, b) -> a.time != b.time ? Long.compare(b.time, a.time)
			: Long.compare(b.mid, a.mid);

	/** The user of the request's session; err 0 when the session is unknown or belongs to another uid. */
	private User auth(Map<String, Object> q) {
		Long uid = sessions.get(optStr(q, "session", ""));
		if (uid == null || (q.get("uid") != null && num(q, "uid") != uid))
			throw new Fail("0");
		return users.get(uid);
	}

	private String newSession(User u) {
		byte[] b = new byte[24];
		random.nextBytes(b);
		String token = hex(b);
		sessions.put(token, u.uid);
		return token;
	}

	private void setPassword(User u, String pass) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		u.salt = hex(b);
		u.passHash = hash(u.salt, pass);
	}

	private static String hash(String salt, String pass) {
		try {
			MessageDigest d = MessageDigest.getInstance("SHA-256");
			return hex(d.digest((salt + pass).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	/** A strictly increasing server clock (ms), so that items never share a time and paging by time is exact. */
	private long tick() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static boolean sees(User me, long owner) {
		return owner == me.uid || (me.partner != 0 && owner == me.partner);
	}

	private Mood visibleMood(User me, long mid) {
		Mood m = moods.get(mid);
		if (m == null || !sees(me, m.owner))
			throw new Fail("N0");
		return m;
	}

	private Chapter visibleChapter(User me, long cid) {
		Chapter c = chapters.get(cid);
		if (c == null || !sees(me, c.owner))
			throw new Fail("D0");
		return c;
	}

	/** Comments of a mood, newest first. */
	private List<Comment> commentsOf(long mid) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values())
			if (c.mid == mid)
				list.add(0, c);
		return list;
	}

	private Image storeImage(User me, int type, String base64) {
		Image img = new Image();
		try {
			img.bytes = Base64.getMimeDecoder().decode(base64); // skips the newlines of Android's Base64.DEFAULT
		} catch (IllegalArgumentException e) {
			throw new Fail("1");
		}
		if (img.bytes.length == 0)
			throw new Fail("1");
		img.iid = nextIid++;
		img.owner = me.uid;
		img.type = type;
		images.put(img.iid, img);
		return img;
	}

	/** 0 none, 1 paired, 2 invitation sent, 3 invitation received. */
	private int pstatus(User u) {
		if (u.partner != 0)
			return 1;
		if (invites.containsKey(u.uid))
			return 2;
		return inviterOf(u) != null ? 3 : 0;
	}

	/** The newest user whose open invitation names u's e-mail, or null. */
	private User inviterOf(User u) {
		User found = null;
		for (Map.Entry<Long, String> e : invites.entrySet())
			if (e.getValue().equals(u.email))
				found = users.get(e.getKey());
		return found;
	}

	/** Queues a pair notice for u; from == null means "partner ended the pairing" (empty pmail). */
	private void notify(User u, int ptype, User from) {
		notices.put(u.uid, map("ptype", ptype, "pmail", from != null ? from.email : "",
				"pname", from != null ? from.name : "", "picon", from != null ? from.icon : 0L));
	}

	private Map<String, Object> moodJson(Mood m, String cmd) {
		Chapter c = chapters.get(m.cid);
		return reply(cmd, "type", 0, "mid", m.mid, "owner", m.owner, "owner_icon", users.get(m.owner).icon,
				"time", m.time, "pattern", m.pattern, "text", m.text, "cid", c != null ? m.cid : 0L,
				"cname", c != null ? c.name : "", "iid", m.iid, "w", m.w, "h", m.h, "cmno", commentsOf(m.mid).size());
	}

	private Map<String, Object> commentJson(Comment c, String cmd) {
		return reply(cmd, "cmid", c.cmid, "owner", c.owner, "owner_icon", users.get(c.owner).icon, "time", c.time,
				"text", c.text);
	}

	// ---- envelope and field helpers ----

	/** {"result":cmd} followed by the given key, value pairs. */
	private static Map<String, Object> reply(String cmd, Object... keyValues) {
		Map<String, Object> r = map("result", cmd);
		r.putAll(map(keyValues));
		return r;
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < keyValues.length; k += 2)
			m.put((String) keyValues[k], keyValues[k + 1]);
		return m;
	}

	private static Map<String, Object> error(String code) {
		return reply("0", "err", code);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		return (Map<String, Object>) o;
	}

	/** A required string (a number is taken as its text); err 1 when missing. */
	private static String str(Map<String, Object> q, String key) {
		Object v = q.get(key);
		if (v == null)
			throw new Fail("1");
		return v.toString();
	}

	private static String optStr(Map<String, Object> q, String key, String def) {
		Object v = q.get(key);
		return v == null ? def : v.toString();
	}

	/** A required number, sent as a JSON number or a numeric string; err 1 when missing or not numeric. */
	private static long num(Map<String, Object> q, String key) {
		Object v = q.get(key);
		if (v instanceof Number)
			return ((Number) v).longValue();
		try {
			return Long.parseLong(str(q, key).trim());
		} catch (NumberFormatException e) {
			throw new Fail("1");
		}
	}

	private static long optNum(Map<String, Object> q, String key, long def) {
		return q.get(key) == null || "".equals(q.get(key)) ? def : num(q, key);
	}
}
