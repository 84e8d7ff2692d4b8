// Small working replacement of the app's web service: answers the API under /api/ (R.string.start_url) and the
// analytics calls under /analytics/ (R.string.analytics_url) on 127.0.0.1:8780, and serves placeholder media
// under /media/. Users, sessions, the node tree, favourites, ratings, comments, menu, messages and terms live in
// memory, seeded from stubs/server/seed.json. Uses only the JDK HTTP server and org.json.
package server;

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
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class ContentServer {

    public static final int PORT = 8780;
    public static final String SEED = "stubs/server/seed.json";
    public static final String PERMISSION_DENIED = "Permission denied";
    public static final String PRIVACY_REQUIRED = "Privacy policy accept required";

    // Kept in the system properties so that copies of this class in other class loaders of the same JVM
    // (e.g. Robolectric sandboxes) share the analytics log and know the port is already served.
    private static final String LOG_KEY = "server.ContentServer.analytics";
    private static final String RUNNING_KEY = "server.ContentServer.running";
    private static final String API_LOG_KEY = "server.ContentServer.api";

    private static ContentServer instance;

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, JSONObject> nodes = new LinkedHashMap<>();
    private final Map<Long, String> tags = new HashMap<>();
    private final Map<Long, String> featureNames = new HashMap<>();
    private final Map<Long, Integer> views = new HashMap<>();
    private final Set<String> favourites = new HashSet<>();
    private final Map<Long, Map<Long, Float>> ratings = new HashMap<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Set<String> viewedMessages = new HashSet<>();
    private final Set<String> deletedMessages = new HashSet<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final List<String> pushReports = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private JSONObject seed;
    private JSONObject terms;
    private long nextUserId;
    private long nextCommentId;

    private static final class Session {
        final long user;
        final String raw;

        Session(long user, String raw) {
            this.user = user;
            this.raw = raw;
        }
    }

    private static final class Denied extends Exception {
        private static final long serialVersionUID = 1L;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ContentServer on http://127.0.0.1:" + PORT + "/api/ (analytics /analytics/, media /media/)");
        new CountDownLatch(1).await();
    }

    /** Starts the server once; later calls return the running instance. */
    public static synchronized ContentServer start() throws IOException {
        if (instance == null) {
            ContentServer s = new ContentServer();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                http.createContext("/", s::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "content-server");
                    t.setDaemon(true);
                    return t;
                }));
                // started from a daemon thread so that the dispatcher thread is a daemon too and never keeps a test JVM alive
                Thread starter = new Thread(http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.getProperties().put(RUNNING_KEY, Boolean.TRUE);
            } catch (BindException e) {
                if (System.getProperties().get(RUNNING_KEY) == null) {
                    throw e;
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            instance = s;
        }
        return instance;
    }

    /** Analytics calls received so far, oldest first: "event" (the path after /analytics/) plus the parameters. */
    public static List<Map<String, String>> analytics() {
        synchronized (log()) {
            return new ArrayList<>(log());
        }
    }

    /** API calls received so far, oldest first: "path" (after /api/), "uri" (as requested) plus the parameters. */
    public static List<Map<String, String>> apiCalls() {
        synchronized (log(API_LOG_KEY)) {
            return new ArrayList<>(log(API_LOG_KEY));
        }
    }

    /** A copy of the stored record of the user with this e-mail (deleted ones too, "active" false), or null. */
    public static JSONObject user(String email) throws JSONException {
        synchronized (instance) {
            for (JSONObject u : instance.users.values()) {
                if (email.equalsIgnoreCase(u.optString("email", null))) {
                    return new JSONObject(u.toString());
                }
            }
        }
        return null;
    }

    private static List<Map<String, String>> log() {
        return log(LOG_KEY);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> log(String key) {
        return (List<Map<String, String>>) System.getProperties().computeIfAbsent(key,
                k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
    }

    private ContentServer() throws IOException {
        File file = new File(SEED);
        byte[] bytes;
        if (file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        } else {
            try (InputStream in = ContentServer.class.getResourceAsStream("seed.json")) {
                if (in == null) {
                    throw new IOException("seed not found: " + file.getAbsolutePath());
                }
                bytes = in.readAllBytes();
            }
        }
        try {
            load(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed " + SEED, e);
        }
    }

    private void load(JSONObject s) throws JSONException, IOException {
        seed = s;
        terms = s.getJSONObject("terms");
        for (JSONObject u : objects(s.getJSONArray("users"))) {
            u.put("active", true);
            users.put(u.getLong("id"), u);
            nextUserId = Math.max(nextUserId, u.getLong("id"));
        }
        for (JSONObject t : objects(s.getJSONArray("tags"))) {
            tags.put(t.getLong("id"), t.getString("name"));
        }
        for (JSONObject f : objects(s.getJSONArray("features"))) {
            featureNames.put(f.getLong("id"), f.getString("name"));
        }
        for (JSONObject n : objects(s.getJSONArray("nodes"))) {
            nodes.put(n.getLong("id"), n);
            views.put(n.getLong("id"), n.optInt("user_views_cnt", 0));
            // each node that may be shared has a page of its own to share
            if (n.optInt("sharing_is_allowed", 1) == 1 && !n.has("share_link")) {
                n.put("share_link", "/media/share_" + n.getLong("id") + ".html");
            }
        }
        JSONArray fav = s.getJSONArray("favourites");
        for (int i = 0; i < fav.length(); i++) {
            favourites.add(fav.getJSONArray(i).getLong(0) + ":" + fav.getJSONArray(i).getLong(1));
        }
        JSONArray rat = s.getJSONArray("ratings");
        for (int i = 0; i < rat.length(); i++) {
            JSONArray r = rat.getJSONArray(i);
            rate(r.getLong(1), r.getLong(0), (float) r.getDouble(2));
        }
        for (JSONObject c : objects(s.getJSONArray("comments"))) {
            comments.add(c);
            nextCommentId = Math.max(nextCommentId, c.getLong("id"));
        }
        collectMedia(s);
    }

    private void collectMedia(Object v) throws JSONException, IOException {
        if (v instanceof JSONObject) {
            for (Iterator<?> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                collectMedia(((JSONObject) v).get((String) it.next()));
            }
        } else if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                collectMedia(((JSONArray) v).get(i));
            }
        } else if (v instanceof String && ((String) v).startsWith("/media/")) {
            String name = ((String) v).substring(7);
            byte[] b = Media.build(name);
            if (b == null) {
                throw new IOException("no placeholder for media type of " + name);
            }
            media.put(name, b);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (System.getProperties().get(OFFLINE_KEY) != null) {
                send(ex, 503, "text/plain", "offline".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            if (path.startsWith("/media/")) {
                String name = path.substring(7);
                byte[] b = media.get(name);
                if (b == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
                } else {
                    send(ex, 200, Media.contentType(name), b);
                }
                return;
            }
            Map<String, String> p = params(ex);
            JSONObject out;
            if (path.startsWith("/analytics/")) {
                out = analytics(path.substring(11), p);
            } else if (path.startsWith("/api/")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host == null ? "127.0.0.1:" + PORT : host);
                Map<String, String> record = new LinkedHashMap<>();
                record.put("path", path.substring(5));
                record.put("uri", ex.getRequestURI().toString());
                record.putAll(p);
                log(API_LOG_KEY).add(record);
                synchronized (this) {
                    out = api(path.substring(5), p, base);
                }
            } else {
                out = null;
            }
            if (out == null) {
                send(ex, 404, "application/json; charset=utf-8", ascii(fail("Not found", null)));
            } else {
                send(ex, 200, "application/json; charset=utf-8", ascii(out));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // JSON with every non-ASCII character escaped as \\uXXXX, so the client's decoding charset does not matter.
    private static byte[] ascii(JSONObject o) {
        String s = o.toString();
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x80) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // Query string plus any form body; the first occurrence wins; a bare or empty value is null.
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(body);
        }
        if (body.size() > 0 && (type == null || type.contains("application/x-www-form-urlencoded"))) {
            parse(body.toString(StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!p.containsKey(name)) {
                p.put(name, value == null || value.isEmpty() ? null : value);
            }
        }
    }

    // ---------------------------------------------------------------- envelope

    private static JSONObject ok(JSONObject result) throws JSONException {
        return new JSONObject().put("status", 1).put("message", "OK").put("result", result == null ? new JSONObject() : result);
    }

    private static JSONObject fail(String message, JSONObject fields) {
        try {
            return new JSONObject().put("status", 0).put("message", message).put("result", fields == null ? new JSONObject() : fields);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject field(String name, String message) throws JSONException {
        return new JSONObject().put(name, new JSONArray().put(message));
    }

    // ---------------------------------------------------------------- sessions

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xFF));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // The app keeps md5(raw + ANDROID_ID); a null ANDROID_ID is concatenated as "null" and sent as an empty device_id.
    private String issueToken(long user, String deviceId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder raw = new StringBuilder();
        for (byte x : b) {
            raw.append(String.format("%02x", x & 0xFF));
        }
        sessions.put(md5(raw + (deviceId == null ? "null" : deviceId)), new Session(user, raw.toString()));
        return raw.toString();
    }

    /** The session of the token parameter; null when logged out ("null" or no token); Denied for an unknown token. */
    private Session session(Map<String, String> p) throws Denied {
        String token = p.get("token");
        if (token == null || token.equals("null")) {
            return null;
        }
        Session s = sessions.get(token);
        if (s == null) {
            throw new Denied();
        }
        return s;
    }

    private Session need(Map<String, String> p) throws Denied {
        Session s = session(p);
        if (s == null) {
            throw new Denied();
        }
        return s;
    }

    // ---------------------------------------------------------------- API

    private JSONObject api(String path, Map<String, String> p, String base) throws JSONException {
        try {
            switch (path) {
                case "user/login": return login(p);
                case "user/register": return register(p);
                case "user/update": return update(p);
                case "user/index": return userIndex(p);
                case "user/forgot": return forgot(p);
                case "user/delete": return deleteUser(p);
                case "user/pushreport":
                    pushReports.add(need(p).user + " " + now());
                    return ok(null);
                case "default/menu": return menu(p);
                case "default/features":
                    session(p);
                    return ok(new JSONObject().put("features", seed.getJSONArray("features")));
                case "node/list": return nodeList(p, base);
                case "node/index": return nodeIndex(p, base);
                case "node/favourite":
                case "node/unfavourite": return favourite(p, path.equals("node/favourite"));
                case "node/rating": return rating(p);
                case "comments/index": return commentList(p);
                case "comments/add": return commentAdd(p);
                case "message/list": return messages(p, base);
                case "message/viewed":
                    viewedMessages.add(need(p).user + ":" + p.get("id"));
                    return ok(null);
                case "message/deleted":
                    deletedMessages.add(need(p).user + ":" + p.get("id"));
                    return ok(null);
                case "terms":
                    session(p);
                    return ok(new JSONObject().put("node", terms));
                case "terms/accept":
                    users.get(need(p).user).put("accepted_terms_id", terms.getLong("id"));
                    return ok(null);
                default: return null;
            }
        } catch (Denied e) {
            return fail(PERMISSION_DENIED, null);
        }
    }

    private static final String[] USER_FIELDS = {"email", "password", "firstname", "lastname", "username", "zip",
            "address", "sex", "birth_date", "birth_year", "company_name", "push_token", "facebook_id", "facebook_token"};

    private JSONObject findUser(String key, String value) throws JSONException {
        for (JSONObject u : users.values()) {
            if (value != null && u.getBoolean("active") && value.equalsIgnoreCase(u.optString(key, null))) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject publicUser(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"email", "username", "firstname", "lastname", "zip"}) {
            if (u.has(k)) {
                o.put(k, u.get(k));
            }
        }
        for (String k : new String[]{"sex", "birth_year"}) {
            if (u.has(k)) {
                try {
                    o.put(k, Integer.parseInt(u.getString(k)));
                } catch (NumberFormatException ignored) {
                    // only numeric values are sent
                }
            }
        }
        return o;
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject u;
        String email = p.get("email");
        if (p.get("facebook_id") != null) {
            u = findUser("facebook_id", p.get("facebook_id"));
            if (u == null) {
                u = findUser("email", email);
            }
            if (u == null) {
                u = new JSONObject().put("id", ++nextUserId).put("active", true).put("accepted_terms_id", 0);
                if (email != null) {
                    u.put("email", email);
                }
                users.put(u.getLong("id"), u);
            }
            u.put("facebook_id", p.get("facebook_id"));
            if (p.get("facebook_token") != null) {
                u.put("facebook_token", p.get("facebook_token"));
            }
        } else {
            if (email == null) {
                return fail("Invalid email or password", field("email", "Email is required"));
            }
            u = findUser("email", email);
            if (u == null || !u.optString("password", "").equals(p.get("password"))) {
                return fail("Invalid email or password", field("password", "Wrong email or password"));
            }
        }
        return ok(new JSONObject().put("token", issueToken(u.getLong("id"), p.get("device_id"))));
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        JSONObject errors = new JSONObject();
        if (p.get("email") == null) {
            errors.put("email", new JSONArray().put("Email is required"));
        } else if (findUser("email", p.get("email")) != null) {
            errors.put("email", new JSONArray().put("Email already registered"));
        }
        if (p.get("password") == null) {
            errors.put("password", new JSONArray().put("Password is required"));
        }
        if (errors.length() > 0) {
            return fail("Registration failed", errors);
        }
        JSONObject u = new JSONObject().put("id", ++nextUserId).put("active", true)
                .put("accepted_terms_id", terms.getLong("id"));
        copyFields(p, u);
        users.put(u.getLong("id"), u);
        return ok(new JSONObject().put("token", issueToken(u.getLong("id"), p.get("device_id"))).put("user", publicUser(u)));
    }

    private static void copyFields(Map<String, String> p, JSONObject u) throws JSONException {
        for (String k : USER_FIELDS) {
            if (p.get(k) != null) {
                u.put(k, p.get(k));
            }
        }
    }

    // A partial update of the fields present; answers with the same raw token so the app's md5 token stays valid.
    private JSONObject update(Map<String, String> p) throws JSONException, Denied {
        Session s = need(p);
        JSONObject u = users.get(s.user);
        JSONObject other = findUser("email", p.get("email"));
        if (other != null && other != u) {
            return fail("Update failed", field("email", "Email already registered"));
        }
        copyFields(p, u);
        return ok(new JSONObject().put("token", s.raw).put("user", publicUser(u)));
    }

    private JSONObject userIndex(Map<String, String> p) throws JSONException, Denied {
        JSONObject u = users.get(need(p).user);
        if (u.optLong("accepted_terms_id", 0) != terms.getLong("id")) {
            return fail(PRIVACY_REQUIRED, null);
        }
        return ok(new JSONObject().put("user", publicUser(u)));
    }

    private JSONObject forgot(Map<String, String> p) throws JSONException {
        JSONObject u = findUser("email", p.get("email"));
        if (u == null) {
            return fail("Unknown email", field("email", "No account with this email"));
        }
        passwordResets.add(u.getString("email") + " " + now());
        return new JSONObject().put("status", 1).put("message", "A new password has been sent").put("result", new JSONObject());
    }

    private JSONObject deleteUser(Map<String, String> p) throws JSONException, Denied {
        long id = need(p).user;
        users.get(id).put("active", false);
        sessions.values().removeIf(x -> x.user == id);
        return new JSONObject().put("status", 1).put("message", "Account deleted").put("result", new JSONObject());
    }

    // ---------------------------------------------------------------- menu, nodes

    private JSONObject menu(Map<String, String> p) throws JSONException {
        Session s;
        try {
            s = session(p);
        } catch (Denied e) {
            s = null;
        }
        int unread = s == null ? 0 : visibleMessages(s.user, true).size();
        JSONArray groups = new JSONArray();
        JSONArray menu = seed.getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            JSONArray group = new JSONArray();
            for (JSONObject m : objects(menu.getJSONArray(i))) {
                group.put(new JSONObject().put("id", m.getString("id")).put("type", m.getInt("type"))
                        .put("title", m.getString("title")).put("name", m.getString("title"))
                        .put("order", m.getInt("order")).put("badge", m.getInt("type") == 14 ? unread : 0));
            }
            groups.put(group);
        }
        return ok(new JSONObject().put("menu", groups));
    }

    private JSONObject menuItem(String id) throws JSONException {
        JSONArray menu = seed.getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            for (JSONObject m : objects(menu.getJSONArray(i))) {
                if (m.getString("id").equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    private JSONObject nodeIndex(Map<String, String> p, String base) throws JSONException, Denied {
        Session s = session(p);
        JSONObject n = nodes.get(longOr(p.get("id"), -1));
        if (n == null) {
            return fail("Node not found", null);
        }
        return ok(new JSONObject().put("node", render(n, s, base, true)));
    }

    private JSONObject nodeList(Map<String, String> p, String base) throws JSONException, Denied {
        Session s = session(p);
        List<JSONObject> list = new ArrayList<>();
        String appmenu = p.get("appmenu_id");
        if (appmenu != null) {
            JSONObject item = menuItem(appmenu);
            JSONArray ids = item == null ? null : item.optJSONArray("nodes");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (nodes.containsKey(ids.getLong(i))) {
                    list.add(nodes.get(ids.getLong(i)));
                }
            }
        } else {
            list.addAll(nodes.values());
            list.sort(Comparator.comparingInt((JSONObject n) -> n.optInt("order", 0)));
        }
        String type = p.get("type");
        String parentId = p.get("parent_id");
        String parentType = p.get("parent_type");
        String feature = p.get("features_id");
        String lineage = p.get("lineage");
        String search = p.get("searchstring");
        boolean unfiltered = appmenu == null && type == null && parentId == null && parentType == null
                && feature == null && lineage == null && search == null;
        JSONArray out = new JSONArray();
        List<JSONObject> rendered = new ArrayList<>();
        for (JSONObject n : list) {
            if (unfiltered && n.getInt("type") != 16
                    || type != null && n.getInt("type") != longOr(type, -1)
                    || parentId != null && n.optLong("parent_id", 0) != longOr(parentId, -1)
                    || parentType != null && !parentTypeMatches(parentType, n)
                    || lineage != null && !ancestors(n).contains(longOr(lineage, -1))
                    || search != null && !matches(n, search.toLowerCase(Locale.ROOT))) {
                continue;
            }
            JSONObject r = render(n, s, base, false);
            if (feature != null && !hasId(r.getJSONArray("features"), longOr(feature, -1))) {
                continue;
            }
            rendered.add(r);
        }
        String order = p.get("order_manual");
        if (order != null) {
            boolean desc = "desc".equalsIgnoreCase(p.get("order_direction"));
            Comparator<JSONObject> c = (a, b) -> compare(a.opt(order), b.opt(order));
            rendered.sort(desc ? c.reversed() : c);
        }
        for (JSONObject r : rendered) {
            out.put(r);
        }
        JSONArray deleted = new JSONArray();
        String updated = p.get("updated");
        if (updated != null) {
            for (JSONObject d : objects(seed.getJSONArray("deleted"))) {
                if (d.getString("deleted_at").compareTo(updated) > 0) {
                    deleted.put(d.getLong("id"));
                }
            }
        }
        return ok(new JSONObject().put("nodes", out).put("deleted", deleted));
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private boolean parentTypeMatches(String spec, JSONObject n) {
        JSONObject parent = nodes.get(n.optLong("parent_id", 0));
        long t = parent == null ? 0 : parent.optLong("type", 0);
        if (spec.startsWith("<>")) {
            return t != longOr(spec.substring(2).trim(), -1);
        }
        for (String s : spec.split(",")) {
            if (t == longOr(s.trim(), -1)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JSONObject n, String q) {
        for (String k : new String[]{"name", "short_description", "description", "info"}) {
            if (n.optString(k, "").toLowerCase(Locale.ROOT).contains(q)) {
                return true;
            }
        }
        return false;
    }

    private List<Long> ancestors(JSONObject n) {
        List<Long> chain = new ArrayList<>();
        JSONObject parent = nodes.get(n.optLong("parent_id", 0));
        while (parent != null && !chain.contains(parent.optLong("id"))) {
            chain.add(0, parent.optLong("id"));
            parent = nodes.get(parent.optLong("parent_id", 0));
        }
        return chain;
    }

    private static boolean hasId(JSONArray a, long id) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getLong("id") == id) {
                return true;
            }
        }
        return false;
    }

    // A seed node in the wire shape: defaults filled in, ids of tags/sections/features/recommended expanded,
    // counters and per-user flags computed, media paths made absolute.
    private JSONObject render(JSONObject n, Session s, String base, boolean withRecommended) throws JSONException {
        long id = n.getLong("id");
        JSONObject r = (JSONObject) absolute(n, base);
        r.remove("recommended");
        StringBuilder lineage = new StringBuilder();
        for (long a : ancestors(n)) {
            lineage.append(a).append(':');
        }
        r.put("parent_id", n.optLong("parent_id", 0)).put("lineage", lineage.toString())
                .put("short_description", n.optString("short_description", ""))
                .put("order", n.optInt("order", 0)).put("order_types", n.optInt("order_types", n.optInt("order", 0)))
                .put("comments_is_allowed", n.optInt("comments_is_allowed", 1))
                .put("sharing_is_allowed", n.optInt("sharing_is_allowed", 1))
                .put("url_open_in_browser", n.optInt("url_open_in_browser", 0));
        if (!r.has("assets")) {
            r.put("assets", new JSONArray());
        }
        r.put("sections", named(n.optJSONArray("sections"), tags)).put("tags", named(n.optJSONArray("tags"), tags));
        JSONArray features = named(n.optJSONArray("features"), featureNames);
        JSONArray menu = seed.getJSONArray("menu");
        for (int i = 0; i < menu.length(); i++) {
            for (JSONObject m : objects(menu.getJSONArray(i))) {
                JSONArray ids = m.optJSONArray("nodes");
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    if (ids.getLong(j) == id) {
                        features.put(new JSONObject().put("id", Long.parseLong(m.getString("id"))).put("name", m.getString("title")));
                    }
                }
            }
        }
        r.put("features", features);
        int favs = 0;
        for (String f : favourites) {
            if (f.endsWith(":" + id)) {
                favs++;
            }
        }
        Map<Long, Float> stars = ratings.getOrDefault(id, Collections.emptyMap());
        float sum = 0;
        for (float x : stars.values()) {
            sum += x;
        }
        int commentCount = 0;
        for (JSONObject c : comments) {
            if (c.getLong("node_id") == id) {
                commentCount++;
            }
        }
        r.put("favourite_cnt", favs).put("is_favourite", s != null && favourites.contains(s.user + ":" + id) ? 1 : 0)
                .put("rating", stars.isEmpty() ? 0 : Math.round(sum / stars.size())).put("rating_cnt", stars.size())
                .put("comment_cnt", commentCount).put("user_views_cnt", views.getOrDefault(id, 0));
        JSONArray rec = new JSONArray();
        JSONArray recIds = n.optJSONArray("recommended");
        for (int i = 0; withRecommended && recIds != null && i < recIds.length(); i++) {
            if (nodes.containsKey(recIds.getLong(i))) {
                rec.put(render(nodes.get(recIds.getLong(i)), s, base, false));
            }
        }
        return r.put("recommended", rec);
    }

    private static JSONArray named(JSONArray ids, Map<Long, String> names) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            a.put(new JSONObject().put("id", ids.getLong(i)).put("name", names.getOrDefault(ids.getLong(i), "")));
        }
        return a;
    }

    // Deep copy; strings naming a server path ("/media/...") become absolute URLs.
    private static Object absolute(Object v, String base) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = new JSONObject();
            for (Iterator<?> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = (String) it.next();
                o.put(k, absolute(((JSONObject) v).get(k), base));
            }
            return o;
        }
        if (v instanceof JSONArray) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                a.put(absolute(((JSONArray) v).get(i), base));
            }
            return a;
        }
        if (v instanceof String && ((String) v).startsWith("/media/")) {
            return base + v;
        }
        return v;
    }

    // ---------------------------------------------------------------- favourites, ratings, comments

    private JSONObject favourite(Map<String, String> p, boolean add) throws JSONException, Denied {
        Session s = need(p);
        long id = longOr(p.get("id"), -1);
        if (!nodes.containsKey(id)) {
            return fail("Node not found", null);
        }
        if (add) {
            favourites.add(s.user + ":" + id);
        } else {
            favourites.remove(s.user + ":" + id);
        }
        return ok(null);
    }

    private void rate(long node, long user, float stars) {
        ratings.computeIfAbsent(node, k -> new HashMap<>()).put(user, stars);
    }

    private JSONObject rating(Map<String, String> p) throws JSONException, Denied {
        Session s = need(p);
        long id = longOr(p.get("id"), -1);
        if (!nodes.containsKey(id)) {
            return fail("Node not found", null);
        }
        float stars;
        try {
            stars = Float.parseFloat(p.get("stars"));
        } catch (RuntimeException e) {
            return fail("Rating failed", field("stars", "Stars must be a number"));
        }
        rate(id, s.user, stars);
        return ok(null);
    }

    private JSONObject commentList(Map<String, String> p) throws JSONException, Denied {
        session(p);
        long id = longOr(p.get("node_id"), -1);
        JSONArray out = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JSONObject c = comments.get(i);
            if (c.getLong("node_id") == id) {
                JSONObject u = users.get(c.getLong("user_id"));
                JSONObject author = new JSONObject();
                for (String k : new String[]{"firstname", "lastname", "username"}) {
                    if (u != null && u.has(k)) {
                        author.put(k, u.getString(k));
                    }
                }
                out.put(new JSONObject().put("id", c.getLong("id")).put("text", c.getString("text"))
                        .put("created", c.getString("created")).put("user", author));
            }
        }
        return ok(new JSONObject().put("comments", out));
    }

    private JSONObject commentAdd(Map<String, String> p) throws JSONException, Denied {
        Session s = need(p);
        long id = longOr(p.get("node_id"), -1);
        JSONObject n = nodes.get(id);
        if (n == null) {
            return fail("Node not found", null);
        }
        if (n.optInt("comments_is_allowed", 1) != 1) {
            return fail("Comments are disabled", field("text", "Comments are not allowed here"));
        }
        comments.add(new JSONObject().put("id", ++nextCommentId).put("node_id", id).put("user_id", s.user)
                .put("text", p.get("text") == null ? "" : p.get("text")).put("created", now()));
        return ok(null);
    }

    // ---------------------------------------------------------------- messages

    private List<JSONObject> visibleMessages(long user, boolean unviewedOnly) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : objects(seed.getJSONArray("messages"))) {
            JSONArray to = m.optJSONArray("to");
            boolean addressed = to == null;
            for (int i = 0; to != null && i < to.length(); i++) {
                addressed |= to.getLong(i) == user;
            }
            String key = user + ":" + m.getLong("id");
            if (addressed && !deletedMessages.contains(key) && !(unviewedOnly && viewedMessages.contains(key))) {
                out.add(m);
            }
        }
        return out;
    }

    private JSONObject messages(Map<String, String> p, String base) throws JSONException, Denied {
        Session s = need(p);
        List<JSONObject> list = visibleMessages(s.user, false);
        list.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
        JSONArray out = new JSONArray();
        for (JSONObject m : list) {
            JSONObject r = (JSONObject) absolute(m, base);
            r.remove("to");
            out.put(r.put("viewed", viewedMessages.contains(s.user + ":" + m.getLong("id"))));
        }
        return ok(new JSONObject().put("messages", out));
    }

    // ---------------------------------------------------------------- analytics

    private JSONObject analytics(String event, Map<String, String> p) throws JSONException {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("event", event);
        record.putAll(p);
        log().add(record);
        if (event.equals("nodeView")) {
            long id = longOr(p.get("node_id"), -1);
            synchronized (this) {
                if (nodes.containsKey(id)) {
                    views.merge(id, 1, Integer::sum);
                }
            }
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- test hooks

    // Shared through the system properties like the analytics log, so the instance serving the port sees it.
    private static final String OFFLINE_KEY = "server.ContentServer.offline";

    /** While set, every request is answered 503, as if the device had no connection. */
    public static void setOffline(boolean offline) {
        if (offline) {
            System.getProperties().put(OFFLINE_KEY, Boolean.TRUE);
        } else {
            System.getProperties().remove(OFFLINE_KEY);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    private static long longOr(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
