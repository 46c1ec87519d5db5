/*
 * Stand-in for the outside servers the app talks to, used by the tests and the start under
 * Robolectric: the AFL API (OAuth tokens, accounts, vessels, trips), the river-information API
 * (POIs and messages, reached through the JVM proxy settings) and the update service (version
 * check with an RC4-sealed ticket). One com.sun.net.httpserver server on 127.0.0.1 and a free port;
 * all state lives in memory, is seeded through the calls below and every answer is computed from
 * it.
 */
package com.talvolin.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.ProfileConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    static final String CLIENT_AUTH = "Basic "
            + Base64.getEncoder().encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(StandardCharsets.UTF_8));
    static final long TOKEN_LIFE = 3600, REFRESH_LIFE = 14 * 24 * 3600;
    static final String[] PROFILE_KEYS = {"name_first", "name_last", "city", "address", "phone", "edi_username"};
    static final String[] VESSEL_KEYS = {"numberType", "shipType", "number", "name", "capacity", "nationality",
            "length", "width", "lastUsed"};
    static final String[] TRIP_KEYS = {"vessel_id", "numberPeople", "numberPassengers", "cones", "vesselDepth",
            "vesselHeight", "departure_id", "destination_id", "authority_id", "cargo"};
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter TRIP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Account {
        int id;
        String username, password;
        boolean banned;
        JsonObject skipper = new JsonObject();
        List<JsonObject> vessels = new ArrayList<>(), trips = new ArrayList<>();
    }

    static class Token {
        int accountId;
        long expires;
        Token(int accountId, long expires) { this.accountId = accountId; this.expires = expires; }
    }

    static class Reply {
        int status;
        byte[] body;
        String type = "application/json; charset=utf-8", etag;
        Reply(int status, String body) { this.status = status; this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8); }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final List<JsonObject> pois = new ArrayList<>(), messages = new ArrayList<>();
    private final Map<String, String> updateKeys = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private String latestVersion, minimumVersion;
    private int nextId = 1, rowsPerAnswer, failure;
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer() {
        updateKeys.put(Constants.UPDATE_ENCRYPTION_KEY_ID, Constants.UPDATE_ENCRYPTION_KEY);
    }

    // ---------------------------------------------------------------- life cycle

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Points the AFL API base at this server and makes it the JVM's HTTP proxy, so the fixed
     * river-information and update hosts reach it too. Loopback stays unproxied (Java's default
     * http.nonProxyHosts is "localhost|127.*|[::1]"; one set by hand must keep 127.* in it).
     */
    public void pointAppAtMe() {
        ProfileConstants.setRemoteApiUrl(url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    // ---------------------------------------------------------------- seeding and inspection

    public synchronized int addAccount(String username, String password) {
        Account a = new Account();
        a.id = nextId++;
        a.username = username;
        a.password = password;
        a.skipper.addProperty("id", a.id);
        a.skipper.addProperty("email", username);
        accounts.put(a.id, a);
        return a.id;
    }

    public synchronized void setProfile(int accountId, String first, String last, String city, String address, String phone) {
        JsonObject p = new JsonObject();
        p.addProperty("name_first", first);
        p.addProperty("name_last", last);
        p.addProperty("city", city);
        p.addProperty("address", address);
        p.addProperty("phone", phone);
        copy(p, accounts.get(accountId).skipper, PROFILE_KEYS);
    }

    public synchronized void ban(String username) { byName(username).banned = true; }

    /** Makes every access token issued so far expired; refresh tokens stay valid. */
    public synchronized void expireTokens() {
        for (Token t : accessTokens.values()) t.expires = System.currentTimeMillis() - 1;
    }

    /** The newest valid access token of the account, or null. */
    public synchronized String accessTokenOf(String username) {
        int id = byName(username).id;
        String best = null;
        for (Map.Entry<String, Token> e : accessTokens.entrySet()) {
            Token t = e.getValue();
            if (t.accountId == id && t.expires > System.currentTimeMillis()
                    && (best == null || t.expires >= accessTokens.get(best).expires)) best = e.getKey();
        }
        return best;
    }


    /** The account's Skipper JSON as GET /v1/accounts answers it (a copy). */
    public synchronized JsonObject account(int accountId) { return accounts.get(accountId).skipper.deepCopy(); }

    public synchronized List<JsonObject> vessels(int accountId) { return copies(accounts.get(accountId).vessels); }

    public synchronized List<JsonObject> trips(int accountId) { return copies(accounts.get(accountId).trips); }

    /** Adds a vessel (Ship JSON names) as POST vessels would; returns its server id. */
    public synchronized int addVessel(int accountId, JsonObject ship) {
        JsonObject v = new JsonObject();
        v.addProperty("id", nextId++);
        v.addProperty("account_id", accountId);
        v.addProperty("lastUsed", 0);
        copy(ship, v, VESSEL_KEYS);
        accounts.get(accountId).vessels.add(v);
        return v.get("id").getAsInt();
    }

    /** Adds a trip (PostVoyage JSON names) as POST trips would; returns its server id. */
    public synchronized int addTrip(int accountId, JsonObject voyage) {
        JsonObject t = new JsonObject();
        copy(voyage, t, TRIP_KEYS);
        if (!t.has("cargo")) t.add("cargo", new JsonArray());
        String now = LocalDateTime.now().format(TRIP_DATE);
        t.addProperty("id", nextId++);
        t.addProperty("processStatus", 21);
        t.addProperty("created", now);
        t.addProperty("updated", now);
        t.addProperty("functionType", 9);
        accounts.get(accountId).trips.add(t);
        return t.get("id").getAsInt();
    }

    public synchronized int addPoi(String risIndex, String name, String type, double lat, double lon,
                                   String title, String description, String longDescription) {
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId++);
        p.addProperty("risindex", risIndex);
        p.addProperty("objname", name);
        p.addProperty("objtype", type);
        p.addProperty("title", title);
        p.addProperty("description", description);
        p.addProperty("long_description", longDescription);
        p.addProperty("longitude", String.valueOf(lon));
        p.addProperty("latitude", String.valueOf(lat));
        pois.add(p);
        return p.get("id").getAsInt();
    }

    public synchronized int addMessage(String type, String title, String description, String longDescription,
                                       String dateIssued, String locationName, double lat, double lon) {
        JsonObject loc = new JsonObject();
        loc.addProperty("name", locationName);
        loc.addProperty("latitude", lat);
        loc.addProperty("longitude", lon);
        JsonArray locations = new JsonArray();
        locations.add(loc);
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("title", title);
        m.addProperty("type", type);
        m.addProperty("description", description);
        m.addProperty("long_description", longDescription);
        m.addProperty("date_issued", dateIssued);
        m.add("locations", locations);
        messages.add(m);
        return m.get("id").getAsInt();
    }

    /** Versions for the update check; null for both answers "uptodate" to everyone. */
    public synchronized void setUpdateVersions(String latest, String minimum) {
        latestVersion = latest;
        minimumVersion = minimum;
    }

    public synchronized void setUpdateKey(String keyId, String key) { updateKeys.put(keyId, key); }

    /** At most this many rows per river-information answer, whatever count is posted; 0 (the default) for no cap. */
    public synchronized void setRowsPerAnswer(int rows) { rowsPerAnswer = rows; }

    /** Answers every request with this status and an empty body, as a failing server does; 0 ends it. */
    public synchronized void failWith(int status) { failure = status; }

    /** "METHOD path" of every request so far, with "?query" when the request had one. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    public void clearRequests() { synchronized (requests) { requests.clear(); } }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        synchronized (requests) { requests.add(method + " " + path + (query == null ? "" : "?" + query)); }
        Reply r;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buffer.write(chunk, 0, n);
            byte[] body = buffer.toByteArray();
            synchronized (this) { r = route(method, path, parseQuery(query, true), ex.getRequestHeaders(), body); }
        } catch (RuntimeException e) {
            r = error(400, "invalid_request", String.valueOf(e));
        }
        if (r.etag != null) ex.getResponseHeaders().set("Etag", r.etag);
        if (r.body == null) {
            ex.sendResponseHeaders(r.status, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
        }
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> query, Headers headers, byte[] body) {
        if (failure != 0) return new Reply(failure, null);
        if (path.equals("/oauth/token")) return method.equals("POST") ? token(headers, json(body)) : status(405);
        if (path.startsWith("/v1/")) return v1(method, path.replaceAll("/+$", "").split("/"), headers, body);
        if (path.equals("/index.php") && method.equals("POST")) {
            if ("objects".equals(query.get("view"))) return pois(json(body));
            if ("messages".equals(query.get("view"))) return messages(json(body));
        }
        if (path.equals("/update/check") && method.equals("GET")) return updateCheck(query);
        return error(404, "not_found", "No such resource");
    }

    private Reply token(Headers headers, JsonObject b) {
        if (!CLIENT_AUTH.equals(headers.getFirst("Authorization")))
            return error(401, "invalid_client", "Client authentication failed");
        Account a;
        if ("password".equals(str(b, "grant_type"))) {
            a = byNameOrNull(str(b, "username"));
            if (a == null || !a.password.equals(str(b, "password")))
                return error(400, "invalid_grant", "The username or password is incorrect");
        } else if ("refresh_token".equals(str(b, "grant_type"))) {
            Token t = refreshTokens.remove(String.valueOf(str(b, "refresh_token")));
            if (t == null || t.expires < System.currentTimeMillis())
                return error(400, "invalid_grant", "Refresh token is invalid");
            a = accounts.get(t.accountId);
        } else {
            return error(400, "unsupported_grant_type", "Grant type not supported");
        }
        if (a.banned) return new Reply(400, "{\"error\":\"invalid_grant\",\"error_description\":\"Account banned\","
                + "\"error_messages\":{\"username_banned\":\"This account is banned\"}}");
        long now = System.currentTimeMillis();
        String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new Token(a.id, now + TOKEN_LIFE * 1000));
        refreshTokens.put(refresh, new Token(a.id, now + REFRESH_LIFE * 1000));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("expires", ISO.format(Instant.ofEpochMilli(now + TOKEN_LIFE * 1000)));
        o.addProperty("expires_in", TOKEN_LIFE);
        o.addProperty("refresh_token", refresh);
        o.addProperty("refresh_token_expires", ISO.format(Instant.ofEpochMilli(now + REFRESH_LIFE * 1000)));
        o.addProperty("refresh_token_expires_in", REFRESH_LIFE);
        return new Reply(200, o.toString());
    }

    /** p = path split on "/": ["", "v1", "accounts", id, "vessels"|"trips", subId]. */
    private Reply v1(String method, String[] p, Headers headers, byte[] body) {
        String auth = headers.getFirst("Authorization");
        Token t = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        Account a = t == null || t.expires < System.currentTimeMillis() ? null : accounts.get(t.accountId);
        if (a == null || a.banned) return error(401, "unauthorized", "Not authorized");
        if (p.length < 3 || !p[2].equals("accounts") || p.length > 6) return error(404, "not_found", "No such resource");
        if (p.length == 3 && method.equals("GET")) return new Reply(200, a.skipper.toString());
        if (p.length >= 4 && !p[3].equals(String.valueOf(a.id))) return error(401, "unauthorized", "Not authorized");
        if (p.length <= 4) {
            if (!method.equals("PUT")) return status(405);
            copy(json(body), a.skipper, PROFILE_KEYS);
            return new Reply(200, a.skipper.toString());
        }
        boolean vessels = p[4].equals("vessels");
        if (!vessels && !p[4].equals("trips")) return error(404, "not_found", "No such resource");
        List<JsonObject> list = vessels ? a.vessels : a.trips;
        if (p.length == 6) {
            JsonObject item = find(list, p[5]);
            if (item == null) return error(404, "not_found", (vessels ? "Vessel" : "Trip") + " not found");
            if (method.equals("DELETE")) {
                list.remove(item);
                return status(204);
            }
            if (vessels || !method.equals("PUT")) return status(405);
            JsonObject b = json(body);
            if (b.has("functionType")) item.add("functionType", b.get("functionType"));
            item.addProperty("updated", LocalDateTime.now().format(TRIP_DATE));
            return new Reply(200, item.toString());
        }
        if (method.equals("GET")) {
            String all = array(list).toString(), etag = String.format("\"%08x\"", all.hashCode());
            Reply r = !vessels && etag.equals(headers.getFirst("If-None-Match")) ? status(304) : new Reply(200, all);
            if (!vessels) r.etag = etag;
            return r;
        }
        JsonObject b = json(body);
        if (!vessels) return method.equals("POST") ? new Reply(200, find(list, String.valueOf(addTrip(a.id, b))).toString()) : status(405);
        JsonObject old = method.equals("PUT") ? find(list, str(b, "id")) : null;
        for (JsonObject v : list) {
            if (v != old && str(b, "number") != null && str(b, "number").equals(str(v, "number"))) {
                String text = "Vessel with this number already exists";
                if (method.equals("POST")) return new Reply(400, "{\"error_messages\":[\"" + text + "\"]}");
                return new Reply(400, "{\"error_messages\":{\"already exists\":\"" + text + "\"}}");
            }
        }
        if (method.equals("POST")) return new Reply(200, find(list, String.valueOf(addVessel(a.id, b))).toString());
        if (!method.equals("PUT")) return status(405);
        if (old == null) return error(404, "not_found", "Vessel not found");
        copy(b, old, VESSEL_KEYS);
        return new Reply(200, old.toString());
    }

    private Reply pois(JsonObject b) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : pois) {
            if ((!b.has("risindex") || b.get("risindex").equals(p.get("risindex")))
                    && inBox(b, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble())) hits.add(p);
        }
        return page(b, hits, "geo");
    }

    private Reply messages(JsonObject b) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : messages) {
            for (JsonElement l : m.getAsJsonArray("locations")) {
                if (inBox(b, l.getAsJsonObject().get("latitude").getAsDouble(), l.getAsJsonObject().get("longitude").getAsDouble())) {
                    hits.add(m);
                    break;
                }
            }
        }
        return page(b, hits, "nts");
    }

    private static boolean inBox(JsonObject post, double lat, double lon) {
        if (!post.has("geometry") || !post.get("geometry").isJsonObject()) return true;
        JsonObject g = post.getAsJsonObject("geometry");
        return lat >= g.get("min_lat").getAsDouble() && lat <= g.get("max_lat").getAsDouble()
                && lon >= g.get("min_lon").getAsDouble() && lon <= g.get("max_lon").getAsDouble();
    }

    /** Rows from the posted offset; count 0 means all the rest (up to the cap). numrows is the total before paging. */
    private Reply page(JsonObject post, List<JsonObject> hits, String key) {
        int offset = post.has("offset") ? post.get("offset").getAsInt() : 0, count = post.has("count") ? post.get("count").getAsInt() : 0;
        if (rowsPerAnswer > 0 && (count <= 0 || count > rowsPerAnswer)) count = rowsPerAnswer;
        int from = Math.min(Math.max(offset, 0), hits.size()), to = count > 0 ? Math.min(hits.size(), from + count) : hits.size();
        JsonObject o = new JsonObject();
        o.addProperty("numrows", hits.size());
        o.add(key, array(hits.subList(from, to)));
        return new Reply(200, o.toString());
    }

    private Reply updateCheck(Map<String, String> query) {
        String key = updateKeys.get(query.get("key"));
        if (key == null) return error(403, "invalid_key", "Unknown key");
        String token = String.valueOf(query.get("token")).replace(' ', '+');
        Map<String, String> q = parseQuery(new String(rc4(key, Base64.getMimeDecoder().decode(token)), StandardCharsets.UTF_8), false);
        String version = q.get("version"), bundle = q.getOrDefault("bundle", Constants.UPDATE_BUNDLE);
        if (version == null) return error(400, "invalid_request", "No version in the ticket");
        String state = "uptodate", message = "U gebruikt de nieuwste versie (" + version + ").";
        if (minimumVersion != null && compare(version, minimumVersion) < 0) {
            state = "required";
            message = "Versie " + (latestVersion != null ? latestVersion : minimumVersion)
                    + " is beschikbaar. Deze versie van de app wordt niet meer ondersteund; werk de app bij.";
        } else if (latestVersion != null && compare(version, latestVersion) < 0) {
            state = "optional";
            message = "Versie " + latestVersion + " is beschikbaar. Wilt u de app nu bijwerken?";
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("message", message);
        o.addProperty("action", "market://details?id=" + bundle);
        Reply r = new Reply(200, null);
        r.body = rc4(key, o.toString().getBytes(StandardCharsets.UTF_8));
        r.type = "application/octet-stream";
        return r;
    }

    // ---------------------------------------------------------------- helpers

    /** Plain RC4: key schedule over the UTF-8 key bytes, keystream from the first byte. */
    static byte[] rc4(String key, byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int x = s[i]; s[i] = s[j]; s[j] = x;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int x = s[i]; s[i] = s[j]; s[j] = x;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    /** Compares dotted versions part by part on their leading digits ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static Map<String, String> parseQuery(String query, boolean decode) {
        Map<String, String> m = new HashMap<>();
        if (query == null) return m;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(decode ? URLDecoder.decode(k, "UTF-8") : k, decode ? URLDecoder.decode(v, "UTF-8") : v);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    private static JsonObject json(byte[] body) {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static void copy(JsonObject from, JsonObject to, String[] keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k).deepCopy());
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> c = new ArrayList<>();
        for (JsonObject o : list) c.add(o.deepCopy());
        return c;
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) if (o.get("id").getAsString().equals(id)) return o;
        return null;
    }

    private Account byNameOrNull(String username) {
        for (Account a : accounts.values()) if (a.username.equals(username)) return a;
        return null;
    }

    private Account byName(String username) {
        Account a = byNameOrNull(username);
        if (a == null) throw new IllegalArgumentException("No account " + username);
        return a;
    }

    private static Reply error(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new Reply(status, o.toString());
    }

    private static Reply status(int status) { return new Reply(status, null); }
}
