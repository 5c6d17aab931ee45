package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's stand-in server: in-memory state ({@link Store}) seeded from data files, a small router
 * (method + path pattern with {placeholders}) and reply helpers answering in the app's envelopes.
 */
public final class StubServer {
    public static final String API = "/albatross/v1";
    public static final int OK = 1;

    /** A group of routes: one class per area in ROUTES below. */
    public interface Routes { void register(StubServer s); }

    /** Route groups, one line each. */
    static final Routes[] ROUTES = {
            new stubserver.routes.Topics(),
            new stubserver.routes.Cyan(),
            new stubserver.routes.Login(),
            new stubserver.routes.Home(),
            new stubserver.routes.Users(),
            new stubserver.routes.Moments(),
            new stubserver.routes.Share(),
            new stubserver.routes.Matches(),
            new stubserver.routes.Player(),
            new stubserver.routes.Quiz(),
            new stubserver.routes.Teaching(),
            new stubserver.routes.Mall(),
            new stubserver.routes.Push(),
    };

    public interface Handler { void handle(Req q) throws Exception; }

    /** One request as it arrived. */
    public static final class Recorded {
        public final String method, path, query;
        public final Map<String, List<String>> headers;
        public final long at = System.currentTimeMillis();

        Recorded(String method, String path, String query, Map<String, List<String>> headers) {
            this.method = method; this.path = path; this.query = query; this.headers = headers;
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        @Override public String toString() { return method + " " + path + (query == null ? "" : "?" + query); }
    }

    private static final class Route {
        final String method; final String[] parts; final int literals; final Handler handler;

        Route(String method, String pattern, Handler h) {
            this.method = method; this.parts = split(pattern); this.handler = h;
            int n = 0;
            for (String p : parts) if (!p.startsWith("{")) n++;
            literals = n;
        }

        /** Path params when the path matches, else null. A last part "{name*}" takes the rest. */
        Map<String, String> match(String[] path) {
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                if (p.endsWith("*}") && i == parts.length - 1) {
                    if (path.length < i) return null;
                    m.put(p.substring(1, p.length() - 2), String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
                    return m;
                }
                if (i >= path.length) return null;
                if (p.startsWith("{")) m.put(p.substring(1, p.length() - 1), path[i]);
                else if (!p.equals(path[i])) return null;
            }
            return parts.length == path.length ? m : null;
        }
    }

    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws IOException { dispatch(ex); }
        });
        for (Routes r : ROUTES) r.register(this);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("stub server: " + e, e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public Store store() { return store; }

    /** Every request received so far, oldest first (tests may clear it). */
    public List<Recorded> requests() { return requests; }

    /** Registers a handler for e.g. "GET /albatross/v1/moments/{id}". */
    public StubServer route(String methodAndPattern, Handler h) {
        int sp = methodAndPattern.indexOf(' ');
        routes.add(new Route(methodAndPattern.substring(0, sp), methodAndPattern.substring(sp + 1).trim(), h));
        return this;
    }

    /** REST resource over a store collection: paged list with equality filters, get, create, update, delete. */
    public StubServer resource(String base, final String collection) {
        route("GET " + base, new Handler() {
            public void handle(Req q) { q.page(filter(store.all(collection), q.query)); }
        });
        route("GET " + base + "/{id}", new Handler() {
            public void handle(Req q) {
                JsonObject o = store.get(collection, q.path("id"));
                if (o == null) q.error(404, "not found"); else q.ok(o);
            }
        });
        route("POST " + base, new Handler() {
            public void handle(Req q) { q.ok(store.create(collection, q.json())); }
        });
        Handler update = new Handler() {
            public void handle(Req q) {
                JsonObject o = store.update(collection, q.path("id"), q.json());
                if (o == null) q.error(404, "not found"); else q.ok(o);
            }
        };
        route("PUT " + base + "/{id}", update);
        route("PATCH " + base + "/{id}", update);
        route("DELETE " + base + "/{id}", new Handler() {
            public void handle(Req q) {
                if (store.delete(collection, q.path("id")) == null) q.error(404, "not found"); else q.ok(null);
            }
        });
        return this;
    }

    /** Keeps objects whose fields equal the query params that name a field of the collection. */
    public static List<JsonObject> filter(List<JsonObject> all, Map<String, String> params) {
        Set<String> fields = new HashSet<>();
        for (JsonObject o : all) fields.addAll(o.keySet());
        List<JsonObject> out = new ArrayList<>();
        outer:
        for (JsonObject o : all) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equals("page") || e.getKey().equals("size") || !fields.contains(e.getKey())) continue;
                JsonElement v = o.get(e.getKey());
                if (v == null || v.isJsonNull() || !v.isJsonPrimitive() || !v.getAsString().equals(e.getValue())) continue outer;
            }
            out.add(o);
        }
        return out;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Req q = new Req(ex, ex.getRequestBody().readAllBytes());
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(ex.getRequestHeaders());
            requests.add(new Recorded(q.method, q.rawPath, ex.getRequestURI().getRawQuery(), headers));
            String[] path = split(q.rawPath);
            Route best = null;
            Map<String, String> params = null;
            for (Route r : routes) {
                if (!r.method.equals(q.method)) continue;
                Map<String, String> m = r.match(path);
                if (m != null && (best == null || r.literals > best.literals)) { best = r; params = m; }
            }
            if (best == null) { q.error(404, "no route: " + q.method + " " + q.rawPath); return; }
            q.params.putAll(params);
            synchronized (store) {
                try {
                    best.handler.handle(q);
                } catch (Exception e) {
                    if (!q.replied) q.error(500, String.valueOf(e));
                }
            }
            if (!q.replied) q.ok(null);
        } finally {
            ex.close();
        }
    }

    private static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            if (!m.containsKey(k)) m.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** One request being answered: path params, query, body, and the reply helpers. */
    public static final class Req {
        public final HttpExchange exchange;
        public final String method, rawPath;
        public final Map<String, String> query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] bytes;
        boolean replied;
        private Map<String, String> form;

        Req(HttpExchange ex, byte[] bytes) {
            exchange = ex; this.bytes = bytes;
            method = ex.getRequestMethod().toUpperCase();
            rawPath = ex.getRequestURI().getPath();
            query = decodeForm(ex.getRequestURI().getRawQuery());
        }

        public String path(String name) { return params.get(name); }

        public String query(String name) { return query.get(name); }

        public int intQuery(String name, int def) {
            try { return Integer.parseInt(query.get(name)); } catch (RuntimeException e) { return def; }
        }

        public String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

        public String body() { return new String(bytes, StandardCharsets.UTF_8); }

        /** Text fields of a urlencoded or multipart body. */
        public Map<String, String> form() {
            if (form == null) {
                String ct = header("Content-Type");
                if (ct != null && ct.toLowerCase().startsWith("multipart/")) form = Multipart.parse(ct, bytes).fields;
                else if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) form = decodeForm(body());
                else form = new LinkedHashMap<>();
            }
            return form;
        }

        public Multipart multipart() { return Multipart.parse(header("Content-Type"), bytes); }

        /** Query param, else form field. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form().get(name);
        }

        /** JSON object body; for a form body, its fields as strings; else empty. */
        public JsonObject json() {
            String b = body().trim();
            if (b.startsWith("{")) return new JsonParser().parse(b).getAsJsonObject();
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : form().entrySet()) o.addProperty(e.getKey(), e.getValue());
            return o;
        }

        /** {"code":1,"message":"ok","data":data} */
        public void ok(JsonElement data) {
            JsonObject env = envelope(OK, "ok");
            if (data != null) env.add("data", data);
            send(200, env);
        }

        /** {"code":1,"message":"ok","data":[...]} */
        public void list(List<? extends JsonElement> items) {
            JsonArray a = new JsonArray();
            for (JsonElement e : items) a.add(e);
            ok(a);
        }

        /** {"code":1,"message":"ok","data":{"content":[...],"page":p,"size":s,"total":n,"hasNext":b}} from query page/size. */
        public void page(List<? extends JsonElement> all) {
            int page = Math.max(0, intQuery("page", 0)), size = intQuery("size", 20);
            if (size <= 0) size = 20;
            JsonArray a = new JsonArray();
            long from = (long) page * size;
            for (long i = from; i < Math.min(all.size(), from + size); i++) a.add(all.get((int) i));
            JsonObject d = new JsonObject();
            d.add("content", a);
            d.addProperty("page", page);
            d.addProperty("size", size);
            d.addProperty("total", all.size());
            d.addProperty("hasNext", from + size < all.size());
            ok(d);
        }

        /** {"code":status,"message":message} with HTTP status. */
        public void error(int status, String message) { error(status, status, message); }

        public void error(int status, int code, String message) { send(status, envelope(code, message)); }

        public void send(int status, JsonElement json) {
            send(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] out) {
            if (replied) return;
            replied = true;
            try {
                if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
                boolean empty = out.length == 0 || method.equals("HEAD");
                exchange.sendResponseHeaders(status, empty ? -1 : out.length);
                if (!empty) try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        private static JsonObject envelope(int code, String message) {
            JsonObject env = new JsonObject();
            env.addProperty("code", code);
            env.addProperty("message", message);
            return env;
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(s.baseUrl());
    }
}
