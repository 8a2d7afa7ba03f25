// Stand-in for every outside server the app talks to: the Ekranda content API (cms.example), the CMS
// images (cms.example, cmsapi.media.example), the Lidyana store API and cart (m.lidyana.com), the
// player config (player-config.example) and the update service, pages and comments (static.example).
// One server on 127.0.0.1:80 and :443 serves all those host names, routed by path, from stubs/data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern EQ = Pattern.compile("(\\w+) eq '([^']*)'");
    private static final Pattern IN = Pattern.compile("(\\w+):\\{\\$in:\\[([^\\]]*)\\]\\}");
    private static final Locale TR = Locale.forLanguageTag("tr");
    private static final Pattern QUOTED = Pattern.compile("'([^']*)'");

    private static Path dir;
    private static JsonArray contents, products;
    private static JsonObject relations;
    private static final Map<String, List<String>> carts = new HashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    private record Reply(int code, String type, byte[] body) {
        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int code, String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + title + "</title></head><body>" + body + "</body></html>";
            return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StubServer() {}

    /** Starts the server once per JVM (the guard is a System property, shared by all class loaders). */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty("stubs.server.started") != null) return;
            try {
                dir = Path.of(System.getProperty("stubs.data", "stubs/data"));
                JsonObject c = load("contents.json").getAsJsonObject();
                contents = c.getAsJsonArray("items");
                // Each content takes the default fields it does not set itself.
                for (JsonElement e : contents)
                    for (Map.Entry<String, JsonElement> d : c.getAsJsonObject("defaults").entrySet())
                        if (!e.getAsJsonObject().has(d.getKey())) e.getAsJsonObject().add(d.getKey(), d.getValue());
                products = load("products.json").getAsJsonArray();
                relations = load("relations.json").getAsJsonObject();

                char[] pw = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("stubs.tls.keystore"))) {
                    ks.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, pw);
                // The default provider: under Robolectric that is Conscrypt, whose TLS works there.
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                InetAddress loopback = InetAddress.getLoopbackAddress();
                listen(new ServerSocket(80, 50, loopback));
                listen(ctx.getServerSocketFactory().createServerSocket(443, 50, loopback));
                System.setProperty("stubs.server.started", "true");
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
    }

    private static JsonElement load(String name) throws IOException {
        return GSON.fromJson(Files.readString(dir.resolve(name)), JsonElement.class);
    }

    // A plain HTTP/1.1 server rather than com.sun.net.httpserver: that one answers 400 to the raw
    // { } [ ] that OkHttp leaves in the feed queries. One request per connection.
    private static void listen(ServerSocket server) {
        EXECUTOR.execute(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    EXECUTOR.execute(() -> serve(socket));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
    }

    private static void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = line(in).split(" ");
            int length = 0;
            for (String h = line(in); !h.isEmpty(); h = line(in))
                if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            // Only Content-Length sets the body's size, so a chunked body, which HTTP/1.1 allows,
            // is read as empty.
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            int q = request[1].indexOf('?');
            Reply reply;
            try {
                synchronized (StubServer.class) {
                    reply = route(request[0], decode(q < 0 ? request[1] : request[1].substring(0, q)),
                            form(q < 0 ? null : request[1].substring(q + 1)), body);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.error(500, String.valueOf(e));
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + reply.code() + (reply.code() < 300 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type()
                    + "\r\nContent-Length: " + reply.body().length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(reply.body());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static Reply route(String method, String path, Map<String, String> q, String body) throws IOException {
        boolean post = method.equals("POST");
        if (path.startsWith("/images/"))
            return new Reply(200, "image/png", Files.readAllBytes(dir.resolve("image.png")));
        switch (path) {
            case "/api/menuitems": return Reply.json(load("menu.json"));
            case "/api/channelcontainers": return Reply.json(load("channels.json"));
            case "/api/actors": return Reply.json(load("actors.json"));
            case "/api/supercontents": return Reply.json(feed(q));
            case "/api/contents/inc()": if (post) return inc(q, form(body)); break;
            case "/api/search": if (post) return search(GSON.fromJson(body, JsonObject.class)); break;
            case "/api/products": return Reply.json(products);
            case "/cart": return cart(q.get("qadd"), q.get("gid"));
            case "/api/player": return Reply.json(load("player.json"));
            case "/forceUpdate":
                String version = q.getOrDefault("version", "");
                return version.matches("\\d+(\\.\\d+)*") ? Reply.json(update(version)) : Reply.error(400, "bad version");
            case "/comments/disqus.html": return comments(q.get("id"));
        }
        if (path.startsWith("/api/supercontents/")) {
            JsonObject c = byId(path.substring("/api/supercontents/".length()));
            return c == null ? Reply.error(404, "no such content") : Reply.json(detail(c));
        }
        JsonObject pages = load("pages.json").getAsJsonObject();
        if (pages.has(path)) {
            JsonArray p = pages.getAsJsonArray(path);
            return Reply.html(200, p.get(0).getAsString(), p.get(1).getAsString());
        }
        return Reply.error(404, "not found: " + path);
    }

    /** Decodes "a=1&b=2" (a query or a form body), as OkHttp encodes it. */
    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            map.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- contents ----

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field.equals("_Id") ? "id" : field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** True when the field (a string or an array of strings) holds one of the values. */
    private static boolean anyIn(JsonElement field, Collection<String> values) {
        if (field == null) return false;
        for (JsonElement e : field.isJsonArray() ? field.getAsJsonArray() : List.of(field))
            if (values.contains(e.getAsString())) return true;
        return false;
    }

    /** Contents matching every "Field eq 'value'" clause of an OData $filter. */
    private static List<JsonObject> filter(String filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : contents) {
            JsonObject c = e.getAsJsonObject();
            Matcher m = EQ.matcher(filter == null ? "" : filter);
            boolean ok = true;
            while (ok && m.find()) ok = str(c, m.group(1)).equals(m.group(2));
            if (ok) list.add(c);
        }
        return list;
    }

    private static JsonArray feed(Map<String, String> q) {
        List<JsonObject> list = filter(q.get("$filter"));
        // q / $q: {Field:{$in:['a','b']},...}, each field must hold one of its values.
        Matcher in = IN.matcher(q.getOrDefault("q", q.getOrDefault("$q", "")));
        while (in.find()) {
            List<String> values = new ArrayList<>();
            for (Matcher v = QUOTED.matcher(in.group(2)); v.find(); ) values.add(v.group(1));
            String field = in.group(1);
            list.removeIf(c -> !anyIn(c.get(field), values));
        }
        String[] order = q.getOrDefault("$orderby", "").split(" ");
        if (!order[0].isEmpty()) {
            // Sorts on one field compared as text, so "10" comes before "9". OData's $orderby also
            // takes a comma-separated list of keys and orders numbers by value.
            Comparator<JsonObject> cmp = Comparator.comparing(c -> str(c, order[0]));
            list.sort(order.length > 1 && order[1].equalsIgnoreCase("desc") ? cmp.reversed() : cmp);
        }
        int skip = Integer.parseInt(q.getOrDefault("$skip", "0"));
        int top = Integer.parseInt(q.getOrDefault("$top", String.valueOf(list.size())));
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(list.size(), skip + top); i++) page.add(list.get(i));
        return page;
    }

    private static JsonObject byId(String id) {
        for (JsonElement e : contents)
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject relation(String id) {
        JsonObject r = copy(relations.getAsJsonObject(id));
        r.addProperty("id", id);
        return r;
    }

    /** A shallow copy, for answers that add or replace fields of stored data. */
    private static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    /** The content with its relation and similar ids replaced by the products themselves. */
    private static JsonObject detail(JsonObject c) {
        JsonObject d = copy(c);
        for (String key : new String[] {"Relations", "Similars"}) {
            JsonArray list = new JsonArray();
            for (JsonElement id : c.getAsJsonArray(key)) list.add(relation(id.getAsString()));
            d.add(key, list);
        }
        return d;
    }

    /** inc(): adds Count to the dotted FieldName (e.g. Stats.LikeCount) of the filtered contents. */
    private static Reply inc(Map<String, String> q, Map<String, String> body) {
        List<JsonObject> list = filter(q.get("$filter"));
        if (list.isEmpty()) return Reply.error(404, "no such content");
        int count = Integer.parseInt(body.getOrDefault("Count", "1"));
        String[] names = body.get("FieldName").split("\\.");
        for (JsonObject o : list) {
            for (int i = 0; i < names.length - 1; i++) {
                if (!o.has(names[i])) o.add(names[i], new JsonObject());
                o = o.getAsJsonObject(names[i]);
            }
            String last = names[names.length - 1];
            o.addProperty(last, (o.has(last) ? o.get(last).getAsInt() : 0) + count);
        }
        JsonObject r = new JsonObject();
        r.addProperty("Updated", list.size());
        return Reply.json(r);
    }

    /** Products of active contents in the channels and with the actor, whose brand, type or content title holds the query. */
    private static Reply search(JsonObject p) {
        String query = p.get("query_string").getAsString().toLowerCase(TR);
        String actor = p.has("actor") ? p.get("actor").getAsString() : "*";
        List<String> channels = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("channel")) channels.add(e.getAsString());
        Set<String> hits = new LinkedHashSet<>();
        for (JsonObject c : filter("Status eq 'Active'")) {
            if (!anyIn(c.get("Tags"), channels) || !actor.equals("*") && !anyIn(c.get("Actors"), List.of(actor)))
                continue;
            boolean inTitle = str(c, "Title").toLowerCase(TR).contains(query);
            for (JsonElement id : c.getAsJsonArray("Relations")) {
                JsonObject r = relations.getAsJsonObject(id.getAsString());
                if (inTitle || (str(r, "TradeMark") + "\n" + str(r, "ProductType")).toLowerCase(TR).contains(query))
                    hits.add(id.getAsString());
            }
        }
        List<String> all = new ArrayList<>(hits);
        int from = p.get("from").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + p.get("size").getAsInt()); i++) page.add(relation(all.get(i)));
        JsonObject r = new JsonObject();
        r.addProperty("Count", String.valueOf(all.size()));
        r.add("List", page);
        return Reply.json(r);
    }

    // ---- store, update, comments ----

    /** qadd: puts a product or one of its sizes into the gid's cart and takes one from its stock; else shows the cart. */
    private static Reply cart(String qadd, String gid) {
        List<String> cart = carts.computeIfAbsent(gid, k -> new ArrayList<>());
        if (qadd != null) {
            for (JsonElement e : products) {
                JsonObject p = e.getAsJsonObject();
                List<JsonObject> items = new ArrayList<>(List.of(p));
                if (p.has("SIZES")) for (JsonElement s : p.getAsJsonArray("SIZES")) items.add(s.getAsJsonObject());
                for (JsonObject item : items) {
                    if (!qadd.equals(str(item, item == p ? "ID" : "PRODUCT_ID"))) continue;
                    int stock = Integer.parseInt(str(item, "STOCK"));
                    if (stock <= 0) return Reply.html(409, "Sepet", "<p>Stokta yok</p>");
                    item.addProperty("STOCK", String.valueOf(stock - 1));
                    cart.add(str(p, "BRAND") + " " + str(p, "NAME") + (item == p ? "" : " (" + str(item, "SIZE") + ")"));
                    return Reply.html(200, "Sepet", "<p>Ürün sepete eklendi</p>");
                }
            }
            return Reply.html(404, "Sepet", "<p>Ürün bulunamadı</p>");
        }
        StringBuilder sb = new StringBuilder("<h1>Sepetim</h1>");
        if (cart.isEmpty()) sb.append("<p>Sepetiniz boş</p>");
        else for (String item : cart) sb.append("<p>").append(item).append("</p>");
        return Reply.html(200, "Sepetim", sb.toString());
    }

    private static JsonObject update(String version) throws IOException {
        JsonObject u = load("update.json").getAsJsonObject();
        boolean force = compare(version, str(u, "minimumVersion")) < 0;
        JsonObject r = new JsonObject();
        r.addProperty("updateAvailable", force || compare(version, str(u, "latestVersion")) < 0);
        r.addProperty("forceUpdate", force);
        r.addProperty("title", str(u, "title"));
        r.addProperty("message", str(u, "message"));
        return r;
    }

    /** Compares dotted version numbers, e.g. "1.10" > "1.9"; a missing part counts as 0. */
    private static int compare(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Reply comments(String id) throws IOException {
        JsonElement list = load("comments.json").getAsJsonObject().get(id);
        StringBuilder sb = new StringBuilder("<h3>Yorumlar</h3>");
        if (list == null || list.getAsJsonArray().size() == 0) sb.append("<p>Henüz yorum yok</p>");
        else for (JsonElement e : list.getAsJsonArray())
            sb.append("<p><b>").append(str(e.getAsJsonObject(), "Author")).append("</b>: ")
                    .append(str(e.getAsJsonObject(), "Text")).append("</p>");
        return Reply.html(200, "Yorumlar", sb.toString());
    }
}
