// Stand-in for the chat server, its screens server and web pages, for local runs and tests.
package stubs;

import ChatClient.ChatUtils;
import chat.ChatMessage2;
import chat.ChatUser;
import chat.OnlineUser;
import chat.Patient2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatServer {

    static final long ONLINE_MS = 15000, TYPING_MS = 5000;
    static final String MIN = "yyyy-MM-dd HH:mm", SEC = "yyyy-MM-dd HH:mm:ss";

    static class User {
        String user, pass, name, category, roles;
        int id, clientID, regionID, loginId;
        boolean manager;
        long seen;
    }

    static class Canned {
        int code, owner;
        String text;
    }

    static class Pat {
        int id, interval, endedBy, closedBy;
        String name, proc, session, protocols;
        boolean share, ended;
        long start, endedAt, closedAt;
        JSONArray reminders, events, log = new JSONArray();
    }

    record Shot(int pid, long time, byte[] png) {}

    record Reply(int code, String type, byte[] body) {}

    static final Set<String> SERIAL = Set.of("SecLogin", "SecPostChat", "SecMessages", "SecPatientChatN", "SecPatientData",
            "TypingState", "mark.jsp", "canned2", "postlog.jsp", "SecNewMessages", "SecOnlineUsers", "SecPatients");

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Pat> patients = new LinkedHashMap<>();
    private final List<ChatMessage2> messages = new ArrayList<>();
    private final Set<Long> read = new HashSet<>();
    private final Map<Integer, Canned> canned = new LinkedHashMap<>();
    private final JSONArray events = new JSONArray();
    private final Map<String, Long> typing = new HashMap<>();
    private final Map<String, Integer> authCodes = new HashMap<>();
    private final Map<Integer, Shot> shots = new LinkedHashMap<>();
    private final List<String> uploadNames = new ArrayList<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private int nextCode = 1, nextLogin = 1;
    private HttpsServer server;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        ChatServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        String base = "https://localhost:" + s.getPort();
        System.out.println("Chat server:    " + base + "/chatserver/");
        System.out.println("Screens server: " + base + "/screensharing/");
        System.out.println("Web pages:      " + base + "/chatlite/");
        Thread.currentThread().join();
    }

    public static ChatServer start(int port) throws Exception {
        ChatServer s = new ChatServer();
        s.seed(new JSONObject(Files.readString(Paths.get(System.getProperty("stub.seed", "stubs/seed.json")))));
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/localhost.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "chat-stub");
            t.setDaemon(true);
            return t;
        }));
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void setPassword(String userName, String newPassword) {
        for (User u : users.values()) {
            if (u.user.equals(userName)) u.pass = newPassword;
        }
    }

    private synchronized void seed(JSONObject o) {
        for (Object x : o.getJSONArray("users")) {
            JSONObject j = (JSONObject) x;
            User u = new User();
            u.user = j.getString("user");
            u.pass = j.getString("password");
            u.id = j.getInt("webID");
            u.name = j.getString("name");
            u.category = j.getString("category");
            u.clientID = j.getInt("clientID");
            u.regionID = j.optInt("regionID");
            u.manager = j.optBoolean("manager");
            u.roles = j.optString("roles");
            users.put(u.id, u);
        }
        for (Object x : o.optJSONArray("canned", new JSONArray())) {
            addCanned(((JSONObject) x).optInt("owner"), ((JSONObject) x).getString("text"));
        }
        o.optJSONArray("events", new JSONArray()).forEach(events::put);
        for (Object x : o.getJSONArray("patients")) {
            JSONObject j = (JSONObject) x;
            Pat p = new Pat();
            p.id = j.getInt("id");
            p.name = j.getString("name");
            p.proc = j.optString("procedure");
            p.session = j.optString("session");
            p.share = j.optBoolean("screenShare", !p.session.isEmpty());
            p.interval = j.optInt("archiverInterval");
            p.protocols = j.optString("protocols");
            p.reminders = j.optJSONArray("reminders", new JSONArray());
            p.events = j.optJSONArray("events", new JSONArray());
            patients.put(p.id, p);
        }
    }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r = null;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/chatserver/files/")) {
                r = file(path.substring(18));
            } else if (path.startsWith("/chatserver/")) {
                String name = path.substring(12).replaceFirst("^encrypt/", "");
                r = SERIAL.contains(name) ? new Reply(200, "application/octet-stream", serial(name, body)) : page(name, q, body);
            } else if (path.startsWith("/screensharing/")) {
                r = screens(path.substring(15), q, body);
            } else if (path.startsWith("/chatlite/db/users/")) {
                r = web(path.substring(19), q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
        if (r == null) r = new Reply(404, "text/plain", "not found".getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return q;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static Reply text(String s) {
        return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(UTF_8));
    }

    static Reply html(String title, String body) {
        String s = "<html><head><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=UTF-8", s.getBytes(UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String fmt(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    static String row(String k, Object v) {
        return "<tr><td>" + k + "</td><td>" + v + "</td></tr>";
    }

    // state helpers

    private User check(int id, String pass) {
        User u = users.get(id);
        return u != null && pass != null && pass.equals(u.pass) ? u : null;
    }

    /** The user named by id= when pass= (URL-decoded, AES+base64) decrypts to its password, else null. */
    private User auth(Map<String, String> q) {
        User u = users.get(num(q.get("id")));
        String p = q.getOrDefault("pass", "");
        return u != null && !p.isEmpty() && u.pass.equals(new ChatUtils().decrypt(p.replace(' ', '+'))) ? u : null;
    }

    private String name(int id) {
        User u = users.get(id);
        return u == null ? "#" + id : u.name;
    }

    private void addCanned(int owner, String text) {
        Canned c = new Canned();
        c.code = nextCode++;
        c.owner = owner;
        c.text = text;
        canned.put(c.code, c);
    }

    private void logEntry(int from, int to, Pat p, String msg) {
        p.log.put(new JSONObject().put("f", from).put("t", to).put("p", p.id).put("id", nextId++).put("m", msg)
                .put("c", System.currentTimeMillis()).put("r", 1));
    }

    private Pat startLog(Pat p) {
        if (p.start == 0) p.start = System.currentTimeMillis();
        return p;
    }

    // serialized endpoints

    private synchronized byte[] serial(String name, byte[] body) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body));
        in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;chat.*;!*"));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bo);
        long now = System.currentTimeMillis();
        switch (name) {
            case "SecLogin": {
                String user = (String) in.readObject(), pass = (String) in.readObject();
                ChatUser c = null;
                int login = 0;
                for (User u : users.values()) {
                    if (u.user.equals(user) && u.pass.equals(pass)) {
                        u.loginId = login = nextLogin++;
                        u.seen = now;
                        c = new ChatUser();
                        c.setWebID(u.id);
                        c.setRegionID(u.regionID);
                        c.setClientID(u.clientID);
                        c.setCategory(u.category);
                        c.setName(u.name);
                    }
                }
                out.writeObject(c);
                out.writeInt(login);
                break;
            }
            case "SecPostChat": {
                int from = in.readInt(), to = in.readInt(), pid = in.readInt();
                String msg = (String) in.readObject();
                if (check(from, (String) in.readObject()) != null && msg != null) {
                    ChatMessage2 m = new ChatMessage2();
                    m.setId(nextId++);
                    m.setFrom(from);
                    m.setTo(to);
                    m.setPatient(pid);
                    m.setMessage(msg);
                    m.setTime(now);
                    messages.add(m);
                }
                break;
            }
            case "SecMessages":
            case "SecPatientChatN": {
                boolean byPid = name.equals("SecPatientChatN");
                int me = in.readInt(), other = in.readInt(), pid = byPid ? in.readInt() : 0;
                ArrayList<ChatMessage2> list = new ArrayList<>();
                if (check(me, (String) in.readObject()) != null) {
                    for (ChatMessage2 m : messages) {
                        boolean between = (m.getFrom() == me && m.getTo() == other) || (m.getFrom() == other && m.getTo() == me);
                        if (between && (!byPid || m.getPatient() == pid)) list.add(m);
                    }
                }
                if (!byPid) Collections.reverse(list);
                out.writeObject(list);
                break;
            }
            case "SecNewMessages": {
                int me = in.readInt();
                long last = in.readLong();
                User u = check(me, (String) in.readObject());
                ArrayList<ChatMessage2> list = new ArrayList<>();
                if (u != null) {
                    u.seen = now;
                    for (ChatMessage2 m : messages) {
                        if (m.getTo() == me && m.getId() > last) list.add(m);
                    }
                }
                out.writeObject(list);
                break;
            }
            case "SecOnlineUsers": {
                int me = in.readInt();
                String cat = (String) in.readObject();
                User u = check(me, (String) in.readObject());
                ArrayList<OnlineUser> list = new ArrayList<>();
                if (u != null) {
                    u.seen = now;
                    for (User x : users.values()) {
                        if (x.category.equalsIgnoreCase(cat) && now - x.seen < ONLINE_MS) list.add(new OnlineUser(x.id, x.name));
                    }
                }
                out.writeObject(list);
                break;
            }
            case "SecPatients": {
                User u = check(in.readInt(), (String) in.readObject());
                ArrayList<Patient2> list = new ArrayList<>();
                if (u != null) {
                    u.seen = now;
                    for (Pat p : patients.values()) {
                        Patient2 x = new Patient2(p.id, p.name, p.share, p.interval);
                        x.setTime(p.start == 0 ? "" : fmt(MIN, p.start));
                        list.add(x);
                    }
                }
                out.writeObject(list);
                break;
            }
            case "SecPatientData": {
                int me = in.readInt(), pid = in.readInt();
                Pat p = check(me, (String) in.readObject()) == null ? null : patients.get(pid);
                out.writeObject(p == null ? "" : p.name);
                out.writeObject(p == null ? "" : p.proc);
                break;
            }
            case "TypingState": {
                int me = in.readInt(), other = in.readInt(), state = in.readInt();
                if (state == 1) typing.put(me + ":" + other, now);
                Long t = typing.get(other + ":" + me);
                out.writeInt(t != null && now - t < TYPING_MS ? 1 : 0);
                break;
            }
            case "mark.jsp": {
                long last = ((Number) in.readObject()).longValue();
                int to = 0;
                for (ChatMessage2 m : messages) {
                    if (m.getId() == last) to = m.getTo();
                }
                for (ChatMessage2 m : messages) {
                    if (to != 0 && m.getTo() == to && m.getId() <= last) read.add(m.getId());
                }
                break;
            }
            case "canned2": {
                int me = in.readInt();
                List<?> texts = (List<?>) in.readObject(), codes = (List<?>) in.readObject(), del = (List<?>) in.readObject();
                for (int i = 0; i < texts.size() && users.containsKey(me); i++) {
                    String t = String.valueOf(texts.get(i));
                    int code = i < codes.size() ? num(String.valueOf(codes.get(i))) : 0;
                    Canned c = canned.get(code);
                    if (code <= 0 && !t.trim().isEmpty()) {
                        addCanned(me, t.trim());
                    } else if (code > 0 && c != null && c.owner == me) {
                        if (i < del.size() && Boolean.TRUE.equals(del.get(i))) canned.remove(code);
                        else c.text = t;
                    }
                }
                Vector<String> tv = new Vector<>();
                ArrayList<String> cv = new ArrayList<>();
                for (int round = 0; round < 2; round++) {
                    for (Canned c : canned.values()) {
                        if (round == 0 ? c.owner == 0 : c.owner == me && me != 0) {
                            tv.add(c.text);
                            cv.add(round == 0 ? "0" : String.valueOf(c.code));
                        }
                    }
                }
                out.writeObject(tv);
                out.writeObject(cv);
                break;
            }
            case "postlog.jsp": {
                int me = in.readInt(), to = in.readInt(), pid = in.readInt();
                String msg = (String) in.readObject();
                Pat p = patients.get(pid);
                if (check(me, (String) in.readObject()) != null && p != null && msg != null) logEntry(me, to, p, msg);
                break;
            }
        }
        out.flush();
        return bo.toByteArray();
    }

    // GET pages of the chat server

    private synchronized Reply page(String name, Map<String, String> q, byte[] body) {
        switch (name) {
            case "status.jsp":
                return text("ok");
            case "con_message.jsp": {
                User u = users.get(num(q.get("web_id")));
                boolean ok = u != null && u.loginId != 0 && u.loginId == num(q.get("l"));
                String m = ok ? u.name + " connected to the screen " + q.getOrDefault("code", "") : "";
                return text(new JSONObject().put("s", ok ? 1 : 0).put("m", m).toString());
            }
            case "upload.jsp": {
                String file = Paths.get(q.getOrDefault("name", "file").replace('\\', '/')).getFileName().toString();
                uploadNames.add(file);
                uploads.add(body);
                return text("https://localhost:" + getPort() + "/chatserver/files/" + uploads.size() + "/"
                        + URLEncoder.encode(file, UTF_8).replace("+", "%20"));
            }
        }
        User u = auth(q);
        if (u == null) return text(name.equals("getpatlog.jsp") ? "error" : "");
        Pat p = patients.get(num(q.get("pid")));
        switch (name) {
            case "getpatlog.jsp":
                return text(p == null ? "[]" : p.log.toString());
            case "startlog.jsp": {
                if (p == null) return text("");
                startLog(p);
                JSONArray arr = new JSONArray();
                for (Object x : p.reminders) {
                    JSONObject r = (JSONObject) x;
                    arr.put(new JSONObject().put("d", fmt(MIN, p.start + r.optLong("minutes") * 60000)).put("s", r.optString("s")).put("a", r.optString("a")));
                }
                return text(new JSONObject().put("ndc", p.ended ? 1 : 0).put("dc", p.start).put("alert", p.start).put("arr", arr).toString());
            }
            case "closelog.jsp":
                if (p == null) return text("");
                p.closedAt = System.currentTimeMillis();
                p.closedBy = u.id;
                return text("ok");
            case "postEvent.jsp": {
                String key = q.getOrDefault("i", "");
                for (JSONArray a : p == null ? List.<JSONArray>of() : List.of(events, p.events)) {
                    for (Object x : a) {
                        if (((JSONObject) x).optString("k").equals(key)) {
                            logEntry(u.id, 0, p, "Event: " + ((JSONObject) x).optString("v"));
                            return text("ok");
                        }
                    }
                }
                return text("");
            }
            case "is_mngr.jsp":
                return text(new JSONObject().put("mngr", u.manager).toString());
            case "getprotocols.jsp":
                return text(p == null ? "" : p.protocols);
            case "getrsessionid.jsp":
                return text(p == null ? "" : p.session);
            case "getevents.jsp": {
                JSONArray arr = new JSONArray();
                events.forEach(arr::put);
                if (p != null) p.events.forEach(arr::put);
                return text(arr.toString());
            }
            case "getauthcode.jsp": {
                String code = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                authCodes.put(code, u.id);
                return text(code);
            }
            case "getroles.jsp": {
                User x = users.get(num(q.get("uid")));
                return text(x == null ? "" : "<html><body><h3>" + esc(x.name) + "</h3><table>" + row("User name", esc(x.user))
                        + row("Category", esc(x.category)) + row("Manager", x.manager ? "yes" : "no") + row("Roles", x.roles) + "</table></body></html>");
            }
            case "readercases.jsp": {
                StringBuilder b = new StringBuilder("<html><body><h3>Reader Cases Count</h3><table border=\"1\"><tr><th>Reader</th><th>Cases</th></tr>");
                for (User r : users.values()) {
                    if (!r.category.equalsIgnoreCase("Reader")) continue;
                    Set<Integer> cases = new HashSet<>();
                    for (ChatMessage2 m : messages) {
                        if ((m.getFrom() == r.id || m.getTo() == r.id) && m.getPatient() > 0) cases.add(m.getPatient());
                    }
                    b.append(row(esc(r.name), cases.size()));
                }
                return text(b.append("</table></body></html>").toString());
            }
        }
        return null;
    }

    private synchronized Reply file(String rest) {
        int n = num(rest.replaceFirst("/.*", ""));
        if (n < 1 || n > uploads.size()) return null;
        String type = URLConnection.guessContentTypeFromName(uploadNames.get(n - 1));
        return new Reply(200, type == null ? "application/octet-stream" : type, uploads.get(n - 1));
    }

    // screens server

    private Reply screens(String name, Map<String, String> q, byte[] body) throws IOException {
        switch (name) {
            case "saveshot":
                if (body.length == 0) return text("error");
                synchronized (this) {
                    shots.put(num(q.get("id")), new Shot(num(q.get("pid")), System.currentTimeMillis(), body));
                }
                return text("ok");
            case "techshot": {
                Shot s;
                synchronized (this) {
                    s = shots.get(num(q.get("tech")));
                }
                return s == null ? null : new Reply(200, "image/png", s.png());
            }
            case "frame": {
                String session = q.getOrDefault("session", "").trim();
                return session.isEmpty() ? null : new Reply(200, "image/png", frame(session));
            }
        }
        return null;
    }

    /** The patient's recording PC is a device not rebuilt here: a plain image with the session id and the time. */
    static byte[] frame(String session) throws IOException {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(24, 32, 48));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        try {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
            g.drawString("Session " + session, 30, 60);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
            g.drawString(fmt(SEC, System.currentTimeMillis()), 30, 100);
        } catch (Throwable e) {
            // no fonts on this machine: the image stays without text
        }
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    // web pages

    private synchronized Reply web(String name, Map<String, String> q) {
        Pat p = patients.get(num(q.get("pid")));
        switch (name) {
            case "endlog.jsp": {
                int id = num(q.get("id"));
                String auth = q.getOrDefault("auth", "");
                if (p == null || !Integer.valueOf(id).equals(authCodes.get(auth))) {
                    return html("Patient log", "<p>The log was not ended: the link is not valid or was already used.</p>");
                }
                authCodes.remove(auth);
                startLog(p).ended = true;
                p.endedAt = System.currentTimeMillis();
                p.endedBy = id;
                return html("Patient log", "<p>The log of " + esc(p.name) + " (" + p.id + ") was ended by " + esc(name(id)) + ".</p>");
            }
            case "techscreen.jsp": {
                String s = "<p>Patient: " + (p == null ? "unknown" : esc(p.name) + " (" + p.id + ")") + "</p><p>Screen code: " + esc(q.get("code")) + "</p>";
                if (p != null && !p.session.isEmpty()) s += "<img src=\"/screensharing/frame?session=" + URLEncoder.encode(p.session, UTF_8) + "\"/>";
                return html("Tech screen", s);
            }
            case "usmon.jsp": {
                if (p == null) return html("USMON", "<p>Unknown patient.</p>");
                int type = num(q.get("type"));
                StringBuilder b = new StringBuilder();
                if (type == 1) {
                    shots.forEach((tech, s) -> {
                        if (s.pid() == p.id) b.append("<p>").append(esc(name(tech))).append(", ").append(fmt(SEC, s.time()))
                                .append("<br/><img src=\"/screensharing/techshot?tech=").append(tech).append("\"/></p>");
                    });
                    return html("Snapshots of " + p.name, b.length() == 0 ? "<p>No snapshots.</p>" : b.toString());
                } else if (type == 3) {
                    return html("Patient information", "<table>" + row("Id", p.id) + row("Name", esc(p.name)) + row("Procedure", esc(p.proc))
                            + row("Screen session", esc(p.session)) + row("Log started", p.start == 0 ? "" : fmt(MIN, p.start))
                            + row("Log ended", p.ended ? fmt(MIN, p.endedAt) + " by " + esc(name(p.endedBy)) : "no")
                            + row("Last closed", p.closedAt == 0 ? "" : fmt(MIN, p.closedAt) + " by " + esc(name(p.closedBy))) + "</table>");
                } else if (type == 11) {
                    b.append("<table border=\"1\"><tr><th>Time</th><th>From</th><th>Entry</th></tr>");
                    for (Object x : p.log) {
                        JSONObject e = (JSONObject) x;
                        b.append("<tr><td>").append(fmt(SEC, e.getLong("c"))).append("</td><td>").append(esc(name(e.getInt("f"))))
                                .append("</td><td>").append(esc(e.getString("m"))).append("</td></tr>");
                    }
                    return html("Log of " + p.name, b.append("</table>").toString());
                }
                return html("USMON", "<p>Unknown view " + type + ".</p>");
            }
        }
        return null;
    }
}
