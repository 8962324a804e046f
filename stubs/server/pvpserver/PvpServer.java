package pvpserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video platform's REST server ("PVP") that the app's data client
 * (com.evdevia.pvpclient models, through PvpRestService_) talks to, and for the hosts the app
 * builds media URLs for: its CDN API, the HLS streams, the download URLs and the thumbnails.
 * One server on 127.0.0.1, on the port of the manifest's com.evdevia.pvpclient.pvpServerBaseUrl
 * (src/main/AndroidManifest.xml); the CDN root (pvpCdnBaseUrl) is the same server. Its data is
 * stubs/server/pvp-data.json ("{base}" in it becomes the server's base URL); the users' sessions,
 * purchases and watch history live in memory, in that data tree. Every answer is computed from
 * the data and the request. Tests call start() and stop(); main() runs it alone.
 * Purchases: no store can confirm a receipt here, so finalizing a purchase answers "fail" and a
 * restore restores nothing; only purchases held in the data count.
 *
 * The wire (PvpRestService_ sends it; a leading slash of the path is dropped):
 *   {root}/api/{path}?{query}      root: rootUrl, or the stored pvpCdnBaseUrl for *FromCdn
 *   header X-Token: the stored user token (tokens stored by older builds keep JSON quotes; both forms work)
 *   body: JSON for post and put; answers are {"data": ...} (+ "meta":{"total":N} on lists),
 *   except config, {"config": {...}}; 4xx/5xx carry an X-Message header.
 *
 *   method (arguments after the path)                      query parameters, in order
 *   get(p)                                                 -
 *   get(p, a) / getFromCdn(p, a)                           iid
 *   getFromCdn(p, a, b)                                    iid, filter
 *   get(p, a, b, c) / getFromCdn(p, a, b, c)               filter, pager, iid
 *   get(p, a, b, c, d) / getFromCdn(p, a, b, c, d)         filter, sort, page (plain int), iid
 *   post(p, body) / put(p, body)                           -
 *   post(p, a, body)                                       iid
 *   delete(p) / deletewithObject(p)                        -
 *   delete(p, a)                                           iid
 *   getConfig(p, a, b, c) / getConfigFromCdn               iid, userId, version
 *   getChannelExpand(p, a, b) / ...FromCdn                 filter, iid
 *   getChannelExpand(p, a, b, c) / ...FromCdn              filter, iid, sort
 *   getChannelExpand(p, a, b, c, d)                        filter, iid, start, end
 *   getChannelExpandFromCdn(p, a, b, c, d, e)              filter, iid, start, end, sort
 *   getExpand(p, a, b, c) / ...FromCdn                     filter, expand, iid
 *   getExpandWithSort(p, a, b, c, d) / ...FromCdn          filter, expand, sort, iid
 *   getChannelExpandWithSort(p, a..f) / ...FromCdn         filter, pager, sort, iid, start, end
 *   getCategoryTreeExpandWithSort(p, a, b, c, d) / ...Cdn  filter, expand, entryFilter, iid
 *   getUserHistoryTree(p, a, b, c)                         expand, path, iid
 *   getUserPurchaseTree(p, a, b, c)                        expand, filter, iid
 *   getUserPurchase(p, a)                                  iid
 *   getUserPurchase(p, a, b)                               type (1 entry, 4 category, 8 package), iid
 *   getUserInstances(p, a, b, c, d)                        filter, sort, iid, userId
 *   getNode(p, a, b) / getNodeFromCdn(p, a, b, c)          id, expand [, sort]  (no caller yet)
 * filter, entryFilter, pager and sort are JSON: Kaltura-style keys (idIn, statusIn, mediaTypeIn,
 * freeText "*q*", xxxEqual, xxxGreaterThanOrEqual[OrNull], orderBy "-createdAt") or Mongo-style
 * ({"entry":{"$exists":1}}, $in, $nin, $gte, $lte); pager {"pageIndex":1,"pageSize":20};
 * start and end are epoch seconds (EPG window). A filter that is not JSON matches names.
 * user/0/... needs a logged-in token (401 otherwise). user/0/purchase/{objectId}: type 8 answers
 * result "true"/"false"; types 1 and 4 answer 200 only when the user may watch it and 403
 * otherwise, since their callers take any 2xx for "bought".
 *
 * Paths served: config; token, token/0; user, user/0, user/{id}, user/{email}/password,
 * user/0/instances, user/0/ping, user/0/purchase[/], user/0/purchase/{objectId},
 * user/0/purchasetree, user/0/history, user/0/historytree; iflix/{userId} (the user's
 * iflixVoucher, 404 without one); package, package/{id};
 * categorytree/{id}, category, category/{id}, category/{id}/entries; entry, entry/{id};
 * cuepoint; live; live/islive; tokenize; channels/channel[/{id}], channels/epg[/{id}].
 * live/islive (get(p, a, b, c), filter {"idIn":"id,..."}): one {"id", "result": "true"/"false"} per
 * id, "true" for a live stream within its start and end dates. tokenize (post(p, a, body), body
 * {"url"}): {"data": {"url": url with a token parameter}} while mobile.enableTokenization, 403
 * otherwise.
 * Outside /api: /ctrack?{event values} (PvpAnalyticsRestService_; answer unread) adds the values to
 * the data tree's playerEvents; the VAST SDK's
 * server (manifest meta-data ai.vfr.monetizationsdk.baseHost): GET /vast/conf?platform&publisher&
 * channel&ad_id&package_name&sdk_version answers a VastConfJson, active with the tags of the data's
 * vastPublishers entry for that publisher and channel (inactive for any other); GET /vast/tag/{tag_id}
 * answers a VAST 3.0 with one linear ad: its media file /vast/media/{tag_id}.ts (the tag's duration
 * of the silent stream), its impression, tracking and error URLs /vast/track?tag&event[&code], which
 * adds its values to the data tree's vastTracking; POST /vast/events {"events": [...]} adds the batch
 * to the data tree's vastEvents, POST /vast/logs takes a log line.
 * Media: /api/entry/{id}/flavors/playlist.m3u8 and its segment-{n}.ts (silent AAC in MPEG-TS);
 * a live entry's own hlsStreamUrl in the data, /live/{id}_abr/playlist.m3u8, or its DVR forms
 * (BambooPlayer's: config hlsDvrBaseUrl, /live/{id}_dvr/playlist-{offset}.m3u8) play the stream
 * {offset} seconds behind the live edge, with their segment-{n}.ts;
 * for an entry with info.captions (languages, comma-separated), playlist.m3u8 is a master playlist of media.m3u8
 * and a subtitle rendition per language, captions-{lang}.m3u8 of one captions-{lang}.vtt,
 * {serviceUrl}p/{pid}/sp/.../playManifest/entryId/{id}/... (the whole stream as one TS file), and
 * any path with /thumbnail or ending in .png (a solid colour PNG; /width/W/height/H or
 * ?width=&height=).
 */
public final class PvpServer {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String MANIFEST = "src/main/AndroidManifest.xml";
    static final String DATA = "stubs/server/pvp-data.json";
    static final int FRAMES = 75; // AAC frames of 1024 samples at 48 kHz per segment: 1.6 s
    static final double SEGMENT = FRAMES * 1024 / 48000.0;
    static final Map<String, Integer> MEDIA_TYPES = Map.of("VIDEO", 1, "IMAGE", 2, "AUDIO", 5, "LIVE_STREAM_FLASH", 201);

    private static PvpServer running;

    private final HttpServer http;
    private final String base;
    private final ObjectNode data;
    private final Map<String, String> sessions = new HashMap<>(); // token -> user _id
    private final Map<Integer, ObjectNode> categories = new LinkedHashMap<>();
    private final Map<Integer, Integer> parents = new HashMap<>();

    private PvpServer(String base) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(new File(DATA).toPath()), StandardCharsets.UTF_8);
        data = (ObjectNode) JSON.readTree(text.replace("{base}", base));
        index(data.withArray("categories"), 0);
        URI uri = URI.create(base);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pvp-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server (once per JVM until stop()) and returns it. */
    public static synchronized PvpServer start() throws IOException {
        if (running == null) {
            System.setProperty("java.awt.headless", "true");
            running = new PvpServer(baseUrl());
            running.http.start();
        }
        return running;
    }

    /** Stops the server; the next start() reloads the data file, dropping sessions and changes. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        PvpServer server = start();
        System.out.println("PVP stand-in server on " + server.base + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /** The data tree the answers are computed from; tests may change it (e.g. config flags). */
    public ObjectNode data() {
        return data;
    }

    /** The manifest's pvpServerBaseUrl: the one setting for the port. */
    static String baseUrl() throws IOException {
        String manifest = new String(Files.readAllBytes(new File(MANIFEST).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("com\\.evdevia\\.pvpclient\\.pvpServerBaseUrl\"\\s+android:value=\"([^\"]+)\"").matcher(manifest);
        if (!m.find()) throw new IOException("No pvpServerBaseUrl in " + MANIFEST);
        String url = m.group(1);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private void index(ArrayNode nodes, int parent) {
        for (JsonNode node : nodes) {
            ObjectNode category = (ObjectNode) node;
            categories.put(category.get("id").asInt(), category);
            parents.put(category.get("id").asInt(), parent);
            index(category.withArray("children"), category.get("id").asInt());
        }
    }

    /* ------------------------------------------------------------------ HTTP */

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Bytes {
        final String type;
        final byte[] body;

        Bytes(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String message = null;
        Object reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonNode body = raw.length == 0 ? NullNode.getInstance() : JSON.readTree(raw);
            String token = ex.getRequestHeaders().getFirst("X-Token");
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, q, body, token);
            }
        } catch (Fail f) {
            status = f.status;
            message = f.getMessage();
            reply = JSON.createObjectNode().set("error", JSON.createObjectNode().put("code", status).put("message", message));
        } catch (Exception e) {
            status = e instanceof IOException || e instanceof IllegalArgumentException ? 400 : 500;
            message = String.valueOf(e.getMessage());
            reply = JSON.createObjectNode().set("error", JSON.createObjectNode().put("code", status).put("message", message));
        }
        byte[] out;
        if (reply instanceof Bytes) {
            ex.getResponseHeaders().set("Content-Type", ((Bytes) reply).type);
            out = ((Bytes) reply).body;
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            out = JSON.writeValueAsBytes(reply);
        }
        if (message != null) ex.getResponseHeaders().set("X-Message", message);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A JSON query parameter; absent or empty gives an empty object, a bad one a 400. */
    static ObjectNode json(String value) {
        if (value == null || value.trim().isEmpty() || value.equals("null")) return JSON.createObjectNode();
        try {
            JsonNode node = JSON.readTree(value);
            if (node.isObject()) return (ObjectNode) node;
            if (node.isArray()) {
                ObjectNode merged = JSON.createObjectNode();
                node.forEach(n -> { if (n.isObject()) merged.setAll((ObjectNode) n); });
                return merged;
            }
        } catch (IOException e) {
            // not JSON: read below as a plain name
        }
        if (value.startsWith("{") || value.startsWith("[")) throw new Fail(400, "Bad JSON parameter: " + value);
        return JSON.createObjectNode().put("nameLike", value);
    }

    static String[] match(String request, String regex) {
        Matcher m = Pattern.compile(regex).matcher(request);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
        return groups;
    }

    static ObjectNode wrap(JsonNode data) {
        ObjectNode out = JSON.createObjectNode();
        out.set("data", data);
        return out;
    }

    static ObjectNode result(boolean ok) {
        return JSON.createObjectNode().put("result", ok ? "true" : "false");
    }

    private Object route(String method, String path, Map<String, String> q, JsonNode body, String token) throws IOException {
        String[] g;
        if ((g = match(path, "/api/entry/([^/]+)/flavors/playlist\\.m3u8")) != null) return playlist(g[0], true, 0);
        if ((g = match(path, "/api/entry/([^/]+)/flavors/media\\.m3u8")) != null) return playlist(g[0], false, 0);
        if ((g = match(path, "/live/([^/]+)_(?:abr|dvr)/playlist(?:-(\\d+))?\\.m3u8")) != null) {
            return playlist(g[0], false, g[1] == null ? 0 : Long.parseLong(g[1]));
        }
        if ((g = match(path, "/api/entry/([^/]+)/flavors/captions-(\\w+)\\.(m3u8|vtt)")) != null) return captions(g[0], g[1], g[2]);
        if ((g = match(path, "/api/entry/([^/]+)/flavors/segment-(\\d+)\\.ts|/live/([^/]+)_(?:abr|dvr)/segment-(\\d+)\\.ts")) != null) {
            if (g[0] == null) g = new String[]{g[2], g[3]};
            entry(g[0]);
            return new Bytes("video/mp2t", segment(Long.parseLong(g[1])));
        }
        if ((g = match(path, "/p/[^/]+/sp/[^/]+/playManifest/entryId/([^/]+)/.*")) != null) return download(g[0]);
        if (path.contains("/thumbnail") || path.endsWith(".png")) return image(path, q);
        if (path.equals("/ctrack")) {
            data.withArray("playerEvents").add(JSON.valueToTree(q));
            return wrap(result(true));
        }
        if (path.startsWith("/vast/")) return vast(method + " " + path.substring(6), q, body);
        if (!path.startsWith("/api/")) throw new Fail(404, "Not found: " + path);

        String p = path.substring(5).replaceAll("/+$", "");
        String r = method + " " + p;
        String iid = q.getOrDefault("iid", "").isEmpty() ? data.path("instanceId").asText() : q.get("iid");

        if (r.equals("GET config")) return config(iid);
        if (r.equals("POST token")) return login(body);
        if (r.equals("DELETE token/0")) {
            user(token);
            sessions.remove(unquote(token));
            return wrap(result(true));
        }
        if (r.equals("POST user")) return wrap(userOut(register(body, iid), iid));
        if ((g = match(r, "POST user/([^/]+)/password")) != null) return recover(g[0]);
        if (r.equals("GET user/0")) return wrap(userOut(user(token), iid));
        if (r.equals("PUT user/0")) return wrap(userOut(update(user(token), body), iid));
        if (r.equals("DELETE user/0")) return deleteUser(user(token));
        if (r.equals("GET user/0/instances")) return instances(user(token), q);
        if (r.equals("POST user/0/ping")) {
            user(token).put("lastSeenAt", now());
            return wrap(result(true));
        }
        if (r.equals("GET user/0/purchase")) return wrap(user(token).withArray("purchases").deepCopy());
        if ((g = match(r, "GET user/0/purchase/(.+)")) != null) return purchaseCheck(user(token), g[0], q.get("type"), iid);
        if (r.equals("POST user/0/purchase")) return purchase(user(token), body);
        if (r.equals("GET user/0/purchasetree")) return purchaseTree(user(token), json(q.get("filter")), token);
        if (r.equals("POST user/0/history")) return history(user(token), body, token);
        if (r.equals("GET user/0/historytree")) return historyTree(user(token), q.getOrDefault("path", ""), token);
        if ((g = match(r, "GET user/([^/]+)")) != null) return wrap(userOut(findUser(g[0]), iid));
        if ((g = match(r, "GET iflix/([^/]+)")) != null) return voucher(findUser(g[0]));
        if (r.equals("GET package")) return list(data.withArray("packages"), json(q.get("filter")), json(q.get("pager")), null);
        if ((g = match(r, "GET package/([^/]+)")) != null) return wrap(pkg(g[0]).deepCopy());
        if (r.equals("GET categorytree/0")) return categoryResult(data.withArray("categories"), q, token);
        if ((g = match(r, "GET categorytree/(\\d+)")) != null) return categoryResult(category(g[0]).withArray("children"), q, token);
        if (r.equals("GET category")) return categoryResult(categories.values(), q, token);
        if ((g = match(r, "GET category/([^/]+)")) != null) return wrap(categoryOut(category(g[0]), q, token));
        if ((g = match(r, "GET category/(\\d+)/entries")) != null) return entryPage(entriesOf(category(g[0]).path("id").asInt(), true), q, token);
        if (r.equals("GET entry")) return entryPage(data.withArray("entries"), q, token);
        if ((g = match(r, "GET entry/([^/]+)")) != null) return wrap(entryOut(entry(g[0]), token));
        if (r.equals("GET cuepoint")) return list(data.withArray("cuepoints"), json(q.get("filter")), json(q.get("pager")), null);
        if (r.equals("POST live")) return createLive(user(token), body, token);
        if (r.equals("GET live/islive")) return isLive(json(q.get("filter")));
        if (r.equals("POST tokenize")) return tokenize(body);
        if (r.equals("GET channels/channel")) return channels(q, false);
        if ((g = match(r, "GET channels/channel/([^/]+)")) != null) return wrap(channelOut(channel(g[0]), false, 0, 0));
        if (r.equals("GET channels/epg")) return channels(q, true);
        if ((g = match(r, "GET channels/epg/([^/]+)")) != null) {
            long[] window = window(q);
            return wrap(JSON.createArrayNode().add(channelOut(channel(g[0]), true, window[0], window[1])));
        }
        throw new Fail(404, "No such resource: " + r);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /* ------------------------------------------------------------------ lists and filters */

    /** Filters, sorts and pages items; answers {"data": [...], "meta": {"total": N}}. */
    static ObjectNode list(Iterable<? extends JsonNode> items, ObjectNode filter, ObjectNode pager, ObjectNode sort) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode item : items) if (matches(item, filter)) found.add(item);
        sort(found, filter.path("orderBy").asText(""), sort);
        int total = found.size();
        int size = pager.path("pageSize").asInt(filter.path("pageSize").asInt(0));
        int index = Math.max(1, pager.path("pageIndex").asInt(filter.path("pageIndex").asInt(1)));
        ArrayNode page = JSON.createArrayNode();
        for (int i = size > 0 ? (index - 1) * size : 0; i < found.size() && (size <= 0 || i < index * size); i++) {
            page.add(found.get(i).deepCopy());
        }
        ObjectNode out = wrap(page);
        out.set("meta", JSON.createObjectNode().put("total", total));
        return out;
    }

    /** A field's text; an object stands for its id ("id" or "$id"), so {"entry":"0_x"} matches. */
    static String field(JsonNode item, String name) {
        JsonNode value = item.get(name);
        if (value == null && name.equals("id")) value = item.path("_id").get("$id");
        if (value == null || value.isNull()) return null;
        if (value.isObject()) value = value.has("id") ? value.get("id") : value.get("$id");
        return value == null ? null : value.asText();
    }

    static boolean matches(JsonNode item, ObjectNode filter) {
        for (Iterator<Map.Entry<String, JsonNode>> it = filter.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> f = it.next();
            String key = f.getKey();
            JsonNode want = f.getValue();
            if (key.equals("orderBy") || key.equals("pageSize") || key.equals("pageIndex")) continue;
            if (key.equals("freeText") || key.equals("nameLike")) {
                String text = (field(item, "name") + " " + field(item, "description") + " " + field(item, "tags")).toLowerCase(Locale.ROOT);
                String word = want.asText().replace("*", "").toLowerCase(Locale.ROOT).trim();
                if (!text.contains(word)) return false;
            } else if (key.endsWith("In") && want.isValueNode()) {
                if (!inList(item, key.substring(0, key.length() - 2), List.of(want.asText().split(",")))) return false;
            } else if (key.endsWith("Equal") && !key.endsWith("ThanOrEqual")) {
                if (!want.asText().equals(field(item, key.substring(0, key.length() - 5)))) return false;
            } else if (key.endsWith("GreaterThanOrEqualOrNull")) {
                String have = field(item, key.substring(0, key.length() - 24));
                if (have != null && Double.parseDouble(have) != 0 && Double.parseDouble(have) < want.asDouble()) return false;
            } else if (key.endsWith("GreaterThanOrEqual") || key.endsWith("LessThanOrEqual")) {
                boolean greater = key.endsWith("GreaterThanOrEqual");
                String have = field(item, key.substring(0, key.length() - (greater ? 18 : 15)));
                if (have == null) return false;
                double d = Double.parseDouble(have);
                if (greater ? d < want.asDouble() : d > want.asDouble()) return false;
            } else if (want.isObject()) {
                String have = field(item, key);
                for (Iterator<Map.Entry<String, JsonNode>> ops = want.fields(); ops.hasNext(); ) {
                    Map.Entry<String, JsonNode> op = ops.next();
                    List<String> values = new ArrayList<>();
                    if (op.getValue().isArray()) op.getValue().forEach(v -> values.add(v.asText()));
                    else values.add(op.getValue().asText());
                    switch (op.getKey()) {
                        case "$exists":
                            if ((have != null) != (op.getValue().asBoolean() || op.getValue().asInt() == 1)) return false;
                            break;
                        case "$in":
                            if (!inList(item, key, values)) return false;
                            break;
                        case "$nin":
                            if (inList(item, key, values)) return false;
                            break;
                        case "$gte":
                            if (have == null || Double.parseDouble(have) < op.getValue().asDouble()) return false;
                            break;
                        case "$lte":
                            if (have == null || Double.parseDouble(have) > op.getValue().asDouble()) return false;
                            break;
                        default:
                            throw new Fail(400, "Unsupported operator " + op.getKey());
                    }
                }
            } else if (!want.asText().equals(field(item, key))) {
                return false;
            }
        }
        return true;
    }

    /** mediaType matches by name or by its Kaltura number, e.g. "VIDEO" by "1". */
    static boolean inList(JsonNode item, String name, List<String> values) {
        String have = field(item, name);
        if (have == null) return false;
        for (String v : values) {
            String want = v.trim();
            if (want.equals(have) || (name.equals("mediaType") && want.equals(String.valueOf(MEDIA_TYPES.get(have))))) return true;
        }
        return false;
    }

    /** orderBy "-createdAt" / "+name", or a sort object {"name": 1, "createdAt": -1}. */
    static void sort(List<JsonNode> items, String orderBy, ObjectNode sort) {
        Map<String, Integer> keys = new LinkedHashMap<>();
        for (String o : orderBy.split(",")) {
            o = o.trim();
            if (o.isEmpty()) continue;
            if (o.startsWith("-")) keys.put(o.substring(1), -1);
            else keys.put(o.startsWith("+") ? o.substring(1) : o, 1);
        }
        if (sort != null) sort.fields().forEachRemaining(e -> keys.put(e.getKey(), e.getValue().asInt(1) < 0 ? -1 : 1));
        Comparator<JsonNode> order = (a, b) -> 0;
        for (Map.Entry<String, Integer> key : keys.entrySet()) {
            Comparator<JsonNode> byKey = (a, b) -> {
                String x = field(a, key.getKey()), y = field(b, key.getKey());
                if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
                try {
                    return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } catch (NumberFormatException e) {
                    return x.compareToIgnoreCase(y);
                }
            };
            order = order.thenComparing(key.getValue() < 0 ? byKey.reversed() : byKey);
        }
        items.sort(order);
    }

    /* ------------------------------------------------------------------ config and users */

    private ObjectNode config(String iid) {
        ObjectNode config = data.with("config").deepCopy();
        config.put("currentInstanceId", iid);
        ObjectNode out = JSON.createObjectNode();
        out.set("config", config);
        return out;
    }

    static String unquote(String token) {
        if (token == null) return null;
        return token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"") ? token.substring(1, token.length() - 1) : token;
    }

    /** The user of the request's token, or a 401. */
    private ObjectNode user(String token) {
        String id = sessions.get(unquote(token));
        if (id == null) throw new Fail(401, "Not logged in");
        return findUser(id);
    }

    /** The user of the token, or null when there is none. */
    private ObjectNode userOrNull(String token) {
        String id = sessions.get(unquote(token));
        return id == null ? null : findUser(id);
    }

    private ObjectNode findUser(String key) {
        for (JsonNode u : data.withArray("users")) {
            if (key.equals(field(u, "id")) || key.equals(u.path("_id").path("$id").asText())
                    || (!key.isEmpty() && key.equalsIgnoreCase(u.path("email").asText()))) return (ObjectNode) u;
        }
        throw new Fail(404, "No such user: " + key);
    }

    /** iflix/{userId}: the partner voucher the user holds in the data (iflixVoucher {"redemptionUrl"}), or a 404. */
    private ObjectNode voucher(ObjectNode user) {
        if (!user.has("iflixVoucher")) throw new Fail(404, "No voucher");
        return wrap(user.get("iflixVoucher").deepCopy());
    }

    private ObjectNode userOut(ObjectNode user, String iid) {
        ObjectNode out = user.deepCopy();
        out.remove(List.of("password", "purchases", "history", "instances"));
        if (!out.has("fullName")) out.put("fullName", (user.path("firstName").asText() + " " + user.path("lastName").asText()).trim());
        out.put("instance", iid);
        return out;
    }

    private ObjectNode login(JsonNode body) {
        String id = body.path("id").asText();
        String password = body.path("password").asText();
        ObjectNode user;
        try {
            user = findUser(id);
        } catch (Fail f) {
            throw new Fail(401, "Wrong user id or password");
        }
        if (id.isEmpty() || !password.equals(user.path("password").asText())) throw new Fail(401, "Wrong user id or password");
        JsonNode device = body.path("info").path("deviceToken");
        if (device.has("udid")) addDevice(user, device);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.path("_id").path("$id").asText());
        return wrap(JSON.createObjectNode().put("token", token).put("userId", user.path("_id").path("$id").asText()));
    }

    static void addDevice(ObjectNode user, JsonNode device) {
        ArrayNode devices = user.with("info").withArray("deviceTokens");
        for (JsonNode d : devices) if (d.path("udid").asText().equalsIgnoreCase(device.path("udid").asText())) return;
        devices.add(device.deepCopy());
    }

    private ObjectNode register(JsonNode body, String iid) {
        if (!body.isObject()) throw new Fail(400, "A user is required");
        ObjectNode posted = (ObjectNode) body.deepCopy();
        String email = posted.path("email").asText("");
        String id = posted.path("id").asText("");
        if (id.isEmpty()) id = email;
        if (id.isEmpty() || posted.path("password").asText("").isEmpty()) throw new Fail(400, "User id or email and password are required");
        posted.put("id", id);
        posted.remove(List.of("_id", "role", "purchases", "history", "instances", "password_verify"));
        JsonNode convert = posted.remove("convertFromUserId");
        ObjectNode same = null;
        for (JsonNode u : data.withArray("users")) {
            boolean clash = id.equals(u.path("id").asText()) || (!email.isEmpty() && email.equalsIgnoreCase(u.path("email").asText()));
            if (clash && convert != null && convert.asText().equals(u.path("_id").path("$id").asText())) continue;
            if (clash) same = (ObjectNode) u;
        }
        if (same != null) {
            // The same device registering again gets its account back; anyone else a conflict.
            if (same.path("id").asText().equals(id) && same.path("password").asText().equals(posted.path("password").asText())) return same;
            throw new Fail(409, "A user with this id or email already exists");
        }
        if (convert != null) {
            ObjectNode user = findUser(convert.asText());
            user.setAll(posted);
            return user;
        }
        ObjectNode user = posted;
        user.set("_id", JSON.createObjectNode().put("$id", UUID.randomUUID().toString().replace("-", "").substring(0, 24)));
        user.put("role", "viewerRole");
        user.put("createdAt", now());
        user.withArray("instances").add(iid);
        user.withArray("purchases");
        user.with("info").withArray("deviceTokens");
        data.withArray("users").add(user);
        return user;
    }

    private ObjectNode update(ObjectNode user, JsonNode body) {
        if (!body.isObject()) throw new Fail(400, "Fields to update are required");
        ObjectNode changes = (ObjectNode) body.deepCopy();
        if (changes.has("password") && changes.has("password_verify") && !changes.get("password").asText().equals(changes.get("password_verify").asText())) {
            throw new Fail(400, "The passwords do not match");
        }
        if (changes.has("password") && changes.get("password").asText().isEmpty()) changes.remove("password");
        String email = changes.path("email").asText("");
        for (JsonNode u : data.withArray("users")) {
            if (u != user && !email.isEmpty() && email.equalsIgnoreCase(u.path("email").asText())) throw new Fail(409, "This email is taken");
        }
        changes.remove(List.of("_id", "id", "role", "purchases", "history", "instances", "password_verify"));
        JsonNode info = changes.remove("info");
        if (info != null && info.isObject()) user.with("info").setAll((ObjectNode) info);
        user.setAll(changes);
        return user;
    }

    private ObjectNode deleteUser(ObjectNode user) {
        String id = user.path("_id").path("$id").asText();
        ArrayNode users = data.withArray("users");
        for (int i = 0; i < users.size(); i++) if (users.get(i) == user) users.remove(i);
        sessions.values().removeIf(id::equals);
        return wrap(result(true));
    }

    private ObjectNode recover(String email) {
        for (JsonNode u : data.withArray("users")) {
            if (!email.isEmpty() && email.equalsIgnoreCase(u.path("email").asText())) {
                return wrap(result(true).put("message", "A reset link was sent to " + email));
            }
        }
        throw new Fail(404, "No user has this email");
    }

    private ObjectNode instances(ObjectNode user, Map<String, String> q) {
        List<JsonNode> mine = new ArrayList<>();
        for (JsonNode instance : data.withArray("instances")) {
            for (JsonNode id : user.withArray("instances")) if (id.asText().equals(field(instance, "id"))) mine.add(instance);
        }
        return list(mine, json(q.get("filter")), JSON.createObjectNode(), json(q.get("sort")));
    }

    /* ------------------------------------------------------------------ purchases */

    private ObjectNode pkg(String id) {
        for (JsonNode p : data.withArray("packages")) if (id.equals(field(p, "id"))) return (ObjectNode) p;
        throw new Fail(404, "No such package: " + id);
    }

    static boolean holds(ObjectNode user, String objectId) {
        for (JsonNode p : user.withArray("purchases")) {
            if (p.path("status").asInt() == 1 && objectId.equals(p.path("objectId").asText())) return true;
        }
        return false;
    }

    /** Free, or bought itself, or one of its packages, or the whole instance (type 6). */
    private boolean entitled(ObjectNode user, String objectId, String packages, boolean free, String iid) {
        if (free || holds(user, objectId) || holds(user, iid)) return true;
        for (String p : packages.split(",")) if (!p.trim().isEmpty() && holds(user, p.trim())) return true;
        return false;
    }

    /**
     * type 8 (package) answers result true/false; type 1 (entry) and 4 (category) answer 200 only
     * when the user may watch it and 403 otherwise, as their callers take any 2xx for "bought".
     */
    private ObjectNode purchaseCheck(ObjectNode user, String objectId, String type, String iid) {
        boolean ok;
        if ("1".equals(type)) {
            JsonNode info = entry(objectId).path("info");
            boolean free = info.path("price").asDouble(0) <= 0 && info.path("package").asText("").isEmpty();
            ok = entitled(user, objectId, info.path("package").asText(""), free, iid);
        } else if ("4".equals(type)) {
            List<String> packages = new ArrayList<>();
            category(objectId).path("info").path("packages").forEach(p -> packages.add(p.asText()));
            ok = entitled(user, objectId, String.join(",", packages), packages.isEmpty(), iid);
        } else {
            ok = holds(user, objectId);
            return wrap(result(ok).put("id", objectId));
        }
        if (!ok) throw new Fail(403, "This content has to be purchased");
        return wrap(result(true).put("id", objectId));
    }

    /** No store can confirm a receipt here: a purchase fails, a restore restores nothing. */
    private ObjectNode purchase(ObjectNode user, JsonNode body) {
        String action = body.path("action").asText();
        if (action.equals("purchase")) {
            return wrap(JSON.createObjectNode().put("result", "fail").put("message", "The store did not confirm this purchase"));
        }
        if (action.equals("restore")) return wrap(result(true).put("restored", 0));
        throw new Fail(400, "Unknown purchase action: " + action);
    }

    private ObjectNode purchaseTree(ObjectNode user, ObjectNode filter, String token) {
        ArrayNode tree = JSON.createArrayNode();
        ArrayNode ppv = JSON.createArrayNode();
        int id = 900000;
        for (JsonNode p : user.withArray("purchases")) {
            if (p.path("status").asInt() != 1) continue;
            String objectId = p.path("objectId").asText();
            if (p.path("type").asInt() == 8) {
                ArrayNode entries = JSON.createArrayNode();
                for (JsonNode e : data.withArray("entries")) {
                    if (List.of(e.path("info").path("package").asText("").split(",")).contains(objectId)) entries.add(entryOut(e, token));
                }
                tree.add(syntheticCategory(++id, pkg(objectId).path("name").asText(), entries));
            } else if (p.path("type").asInt() == 1) {
                ppv.add(entryOut(entry(objectId), token));
            }
        }
        if (ppv.size() > 0) tree.add(syntheticCategory(++id, "Pay per view", ppv));
        return list(tree, filter, JSON.createObjectNode(), null);
    }

    static ObjectNode syntheticCategory(int id, String name, ArrayNode entries) {
        ObjectNode c = JSON.createObjectNode().put("id", id).put("name", name).put("fullName", name).put("fullids", String.valueOf(id))
                .put("depth", 0).put("parentId", 0).put("entriesCount", entries.size()).put("status", 2);
        c.set("entries", entries);
        c.set("children", JSON.createArrayNode());
        return c;
    }

    /* ------------------------------------------------------------------ history */

    private ObjectNode history(ObjectNode user, JsonNode body, String token) {
        String entryId = body.path("entry").asText();
        ObjectNode entry = entry(entryId);
        ObjectNode record = JSON.createObjectNode().put("time", body.path("time").asLong()).put("state", body.path("state").asInt(1)).put("updatedAt", now());
        user.with("history").set(entryId, record);
        ObjectNode out = record.deepCopy();
        if ("entry".equals(body.path("expand").asText())) out.set("entry", entryOut(entry, token));
        else out.put("entry", entryId);
        return wrap(out);
    }

    /** Two categories: in progress (watchState 1, resumable) and watched (state 2); newest first. */
    private ObjectNode historyTree(ObjectNode user, String path, String token) {
        List<Map.Entry<String, JsonNode>> records = new ArrayList<>();
        user.with("history").fields().forEachRemaining(records::add);
        records.sort((a, b) -> Long.compare(b.getValue().path("updatedAt").asLong(), a.getValue().path("updatedAt").asLong()));
        ArrayNode watching = JSON.createArrayNode();
        ArrayNode watched = JSON.createArrayNode();
        for (Map.Entry<String, JsonNode> r : records) {
            ObjectNode e;
            try {
                e = entryOut(entry(r.getKey()), token);
            } catch (Fail gone) {
                continue;
            }
            (r.getValue().path("state").asInt() == 2 ? watched : watching).add(e);
        }
        ArrayNode tree = JSON.createArrayNode();
        String prefix = path.isEmpty() ? "" : path + ">";
        if (watching.size() > 0) tree.add(syntheticCategory(990001, "Continue watching", watching).put("fullName", prefix + "Continue watching"));
        if (watched.size() > 0) tree.add(syntheticCategory(990002, "Watched", watched).put("fullName", prefix + "Watched"));
        return wrap(tree);
    }

    /* ------------------------------------------------------------------ catalogue */

    private ObjectNode entry(String id) {
        for (String list : new String[]{"entries", "liveEntries"}) {
            for (JsonNode e : data.withArray(list)) if (id.equals(e.path("id").asText())) return (ObjectNode) e;
        }
        throw new Fail(404, "No such entry: " + id);
    }

    /** An entry as the app reads it: thumbnail, category names, partner and the user's watch state. */
    private ObjectNode entryOut(JsonNode e, String token) {
        ObjectNode out = e.deepCopy();
        String id = e.path("id").asText();
        out.put("thumbnailUrl", base + "/api/entry/" + id + "/thumbnail");
        out.put("partnerId", data.path("config").path("kaltura").path("partnerId").asInt());
        if (out.path("mediaType").asText().startsWith("LIVE_STREAM") && !out.has("hlsStreamUrl")) {
            out.put("hlsStreamUrl", base + "/api/entry/" + id + "/flavors/playlist.m3u8");
        }
        List<String> names = new ArrayList<>();
        for (String c : e.path("categoriesIds").asText("").split(",")) {
            if (!c.trim().isEmpty() && categories.containsKey(Integer.parseInt(c.trim()))) names.add(fullName(Integer.parseInt(c.trim())));
        }
        out.put("categories", String.join(",", names));
        ObjectNode user = userOrNull(token);
        JsonNode watch = user == null ? null : user.with("history").get(id);
        if (watch != null) {
            out.with("info").put("watchState", watch.path("state").asInt()).put("watchTime", watch.path("time").asLong());
        }
        return out;
    }

    /** A category by its id, or by its full name (an entry's categories are full names, and the play page asks for each). */
    private ObjectNode category(String id) {
        ObjectNode c = id.matches("\\d+") ? categories.get(Integer.parseInt(id)) : null;
        for (int key : categories.keySet()) if (c == null && fullName(key).equals(id)) c = categories.get(key);
        if (c == null) throw new Fail(404, "No such category: " + id);
        return c;
    }

    private String fullName(int id) {
        int parent = parents.get(id);
        String name = categories.get(id).path("name").asText();
        return parent == 0 ? name : fullName(parent) + ">" + name;
    }

    private String fullIds(int id) {
        int parent = parents.get(id);
        return parent == 0 ? String.valueOf(id) : fullIds(parent) + ">" + id;
    }

    /** Entries of a category, or of it and all its descendants. */
    private List<JsonNode> entriesOf(int id, boolean merge) {
        List<Integer> ids = new ArrayList<>();
        ids.add(id);
        if (merge) for (int c : categories.keySet()) if (fullIds(c).startsWith(fullIds(id) + ">")) ids.add(c);
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode e : data.withArray("entries")) {
            for (String c : e.path("categoriesIds").asText("").split(",")) {
                if (!c.trim().isEmpty() && ids.contains(Integer.parseInt(c.trim()))) {
                    out.add(e);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * A category with its children and entries. expand "disableMergeChildrenContent" keeps each
     * category to its own entries, "cleanup" drops children without entries; entryFilter filters,
     * sorts and pages each category's entries (entriesCount is the total before paging).
     */
    private ObjectNode categoryOut(ObjectNode c, Map<String, String> q, String token) {
        List<String> expand = List.of(q.getOrDefault("expand", "").split(","));
        int id = c.path("id").asInt();
        ObjectNode out = c.deepCopy();
        out.put("depth", fullIds(id).split(">").length - 1).put("fullids", fullIds(id)).put("fullName", fullName(id)).put("parentId", parents.get(id));
        out.put("partnerId", data.path("config").path("kaltura").path("partnerId").asInt());
        ObjectNode entries = list(entriesOf(id, !expand.contains("disableMergeChildrenContent")), json(q.get("entryFilter")), JSON.createObjectNode(), null);
        ArrayNode shown = JSON.createArrayNode();
        for (JsonNode e : entries.get("data")) shown.add(entryOut(e, token));
        out.set("entries", shown);
        out.put("entriesCount", entries.get("meta").get("total").asInt());
        ArrayNode children = JSON.createArrayNode();
        for (JsonNode child : c.withArray("children")) {
            if (expand.contains("cleanup") && entriesOf(child.path("id").asInt(), true).isEmpty()) continue;
            children.add(categoryOut((ObjectNode) child, q, token));
        }
        out.set("children", children);
        return out;
    }

    /** Categories (categorytree/{id}: the children of {id}, 0 the top level) filtered, sorted, paged. */
    private ObjectNode categoryResult(Iterable<? extends JsonNode> from, Map<String, String> q, String token) {
        ObjectNode found = list(from, json(q.get("filter")), json(q.get("pager")), null);
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode c : found.get("data")) out.add(categoryOut(category(c.path("id").asText()), q, token));
        found.set("data", out);
        return found;
    }

    /** pager {"pageIndex","pageSize"}, or page as a plain number with pageSize 20 (or the filter's). */
    private ObjectNode entryPage(Iterable<? extends JsonNode> from, Map<String, String> q, String token) {
        ObjectNode filter = json(q.get("filter"));
        ObjectNode pager = json(q.get("pager"));
        if (q.containsKey("page")) pager.put("pageIndex", Integer.parseInt(q.get("page"))).put("pageSize", filter.path("pageSize").asInt(20));
        ObjectNode found = list(from, filter, pager, json(q.get("sort")));
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode e : found.get("data")) out.add(entryOut(e, token));
        found.set("data", out);
        return found;
    }

    private ObjectNode createLive(ObjectNode user, JsonNode body, String token) {
        if (body.path("name").asText("").isEmpty()) throw new Fail(400, "A live entry needs a name");
        ObjectNode live = JSON.createObjectNode();
        live.put("id", "1_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8));
        live.put("name", body.path("name").asText());
        live.put("description", body.path("description").asText(""));
        live.put("mediaType", "LIVE_STREAM_FLASH").put("status", 2).put("createdAt", now());
        live.put("userId", user.path("_id").path("$id").asText());
        if (body.path("info").isObject()) live.set("info", body.get("info").deepCopy());
        data.withArray("liveEntries").add(live);
        return wrap(entryOut(live, token));
    }

    /** Per id of idIn: whether it is a live stream broadcasting now (within its start and end). */
    private ObjectNode isLive(ObjectNode filter) {
        ArrayNode out = JSON.createArrayNode();
        for (String id : filter.path("idIn").asText("").split(",")) {
            if (id.trim().isEmpty()) continue;
            boolean live = false;
            try {
                JsonNode e = entry(id.trim());
                long start = e.path("startDate").asLong(0), end = e.path("endDate").asLong(0);
                live = e.path("mediaType").asText().startsWith("LIVE_STREAM") && start <= now() && (end == 0 || end > now());
            } catch (Fail unknown) {
                // an unknown id is not live
            }
            out.add(result(live).put("id", id.trim()));
        }
        return wrap(out);
    }

    /** The stream URL with a one-time token parameter (the streams here accept any). */
    private ObjectNode tokenize(JsonNode body) {
        if (!data.path("config").path("mobile").path("enableTokenization").asBoolean(false)) throw new Fail(403, "Tokenization is off");
        String url = body.path("url").asText("");
        if (url.isEmpty()) throw new Fail(400, "No url to tokenize");
        String token = UUID.randomUUID().toString().replace("-", "");
        return wrap(JSON.createObjectNode().put("url", url + (url.contains("?") ? "&" : "?") + "token=" + token));
    }

    /* ------------------------------------------------------------------ VAST SDK server */

    private Object vast(String r, Map<String, String> q, JsonNode body) {
        String[] g;
        if (r.equals("GET conf")) {
            if (q.getOrDefault("publisher", "").isEmpty()) throw new Fail(400, "No publisher");
            JsonNode pub = JSON.createObjectNode();
            for (JsonNode p : data.withArray("vastPublishers")) {
                if (p.path("publisher").asText().equals(q.get("publisher")) && p.path("channel").asText().equals(q.get("channel"))) pub = p;
            }
            ObjectNode conf = JSON.createObjectNode();
            conf.put("is_active", pub.has("tags")).put("platform", q.getOrDefault("platform", "android"));
            conf.put("inventory_publisher_id", q.get("publisher")).put("inventory_channel_id", q.getOrDefault("channel", ""));
            conf.put("max_vasts_to_load", 0).put("background_stop_requests_mins", 2).put("send_events_delay_secs", 20);
            conf.putObject("dimensions").put("width", 320).put("height", 180);
            ArrayNode tags = conf.putArray("tags_conf");
            for (JsonNode t : pub.path("tags")) {
                tags.addObject().put("tag_id", t.path("tag_id").asText()).put("tag_name", t.path("tag_name").asText())
                        .put("vast_url", base + "/vast/tag/" + t.path("tag_id").asText() + "?ifa=[IFA]&bundle=[APP_BUNDLE]&cb=[CACHEBUSTER]");
            }
            conf.putObject("log_obj").put("throttle", 0).put("error", true).put("warn", true).put("info", true)
                    .put("verbose", false).put("local_log", true);
            return conf;
        }
        if ((g = match(r, "GET tag/([^/]+)")) != null) {
            JsonNode t = vastTag(g[0]);
            String track = "<![CDATA[" + base + "/vast/track?tag=" + g[0] + "&event=%s]]>";
            StringBuilder events = new StringBuilder();
            for (String e : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
                events.append("<Tracking event=\"").append(e).append("\">").append(String.format(track, e)).append("</Tracking>");
            }
            String vast = "<VAST version=\"3.0\"><Ad id=\"" + g[0] + "\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>" + t.path("tag_name").asText() + "</AdTitle>"
                    + "<Error>" + String.format(track, "error&code=[ERRORCODE]") + "</Error><Impression>" + String.format(track, "impression") + "</Impression>"
                    + "<Creatives><Creative><Linear><Duration>" + String.format(Locale.ROOT, "%02d:%02d:%02d", t.path("duration").asInt() / 3600, t.path("duration").asInt() / 60 % 60, t.path("duration").asInt() % 60) + "</Duration>"
                    + "<TrackingEvents>" + events + "</TrackingEvents><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp2t\" width=\"320\" height=\"180\">"
                    + "<![CDATA[" + base + "/vast/media/" + g[0] + ".ts]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
            return new Bytes("application/xml", vast.getBytes(StandardCharsets.UTF_8));
        }
        if ((g = match(r, "GET media/([^/]+)\\.ts")) != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (long n = 0; n < Math.ceil(vastTag(g[0]).path("duration").asLong() / SEGMENT); n++) out.writeBytes(segment(n));
            return new Bytes("video/mp2t", out.toByteArray());
        }
        if (r.equals("GET track")) {
            data.withArray("vastTracking").add(JSON.valueToTree(q));
            return JSON.createObjectNode();
        }
        if (r.equals("POST events")) {
            if (!body.path("events").isArray()) throw new Fail(400, "No events");
            data.withArray("vastEvents").addAll((ArrayNode) body.get("events"));
            return JSON.createObjectNode();
        }
        if (r.equals("POST logs")) return JSON.createObjectNode();
        throw new Fail(404, "No such resource: vast/" + r);
    }

    private JsonNode vastTag(String id) {
        for (JsonNode p : data.withArray("vastPublishers")) for (JsonNode t : p.path("tags")) if (id.equals(t.path("tag_id").asText())) return t;
        throw new Fail(404, "No such tag: " + id);
    }

    /* ------------------------------------------------------------------ channels and EPG */

    private ObjectNode channel(String id) {
        for (JsonNode c : data.withArray("channels")) if (id.equals(field(c, "id"))) return (ObjectNode) c;
        throw new Fail(404, "No such channel: " + id);
    }

    /** start and end (epoch s); the default window is now -2 h ... now +4 h, at most 31 days. */
    static long[] window(Map<String, String> q) {
        long start = q.containsKey("start") ? Long.parseLong(q.get("start")) : now() - 2 * 3600;
        long end = q.containsKey("end") ? Long.parseLong(q.get("end")) : now() + 4 * 3600;
        if (end < start || end - start > 31L * 86400) throw new Fail(400, "EPG window must be 0 to 31 days");
        return new long[]{start, end};
    }

    private ObjectNode channels(Map<String, String> q, boolean withEpg) {
        List<JsonNode> all = new ArrayList<>();
        for (JsonNode c : data.withArray("channels")) all.add(channelOut((ObjectNode) c, false, 0, 0));
        ObjectNode found = list(all, json(q.get("filter")), json(q.get("pager")), json(q.get("sort")));
        if (withEpg) {
            long[] window = window(q);
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode c : found.get("data")) out.add(channelOut(channel(field(c, "id")), true, window[0], window[1]));
            found.set("data", out);
        }
        return found;
    }

    /**
     * A channel with its live entry; with EPG, one schedule per UTC day in the window, filled by
     * repeating the channel's programme list from midnight, holding the items that overlap it.
     */
    private ObjectNode channelOut(ObjectNode c, boolean withEpg, long start, long end) {
        ObjectNode out = c.deepCopy();
        out.remove("programmes");
        ObjectNode live = entryOut(entry(c.path("liveEntry").asText()), null);
        out.remove("liveEntry");
        out.set("entry", live);
        out.put("hlsUrl", live.path("hlsStreamUrl").asText());
        out.put("instanceId", data.path("instanceId").asText());
        if (!withEpg) return out;
        ArrayNode schedules = out.putArray("schedules");
        List<JsonNode> programmes = new ArrayList<>();
        c.withArray("programmes").forEach(p -> programmes.add(entry(p.asText())));
        for (long day = Math.floorDiv(start, 86400) * 86400; day < end && !programmes.isEmpty(); day += 86400) {
            ArrayNode items = JSON.createArrayNode();
            long t = day;
            for (int i = 0; t < day + 86400; i++) {
                JsonNode e = programmes.get(i % programmes.size());
                long f = Math.min(t + Math.max(60, e.path("duration").asLong()), day + 86400);
                if (f > start && t < end) {
                    ObjectNode item = JSON.createObjectNode();
                    item.set("entry", entryOut(e, null));
                    item.put("startTime", t - day).put("endTime", f - day).put("alignedStartTime", t).put("alignedEndTime", f).put("type", 0);
                    item.put("time", String.format(Locale.ROOT, "%02d:%02d", (t - day) / 3600, (t - day) % 3600 / 60));
                    items.add(item);
                }
                t = f;
            }
            if (items.size() > 0) schedules.addObject().put("date", day).set("scheduleItems", items);
        }
        return out;
    }

    /* ------------------------------------------------------------------ media */

    /** offset: seconds behind the live edge (a live stream's DVR window); VOD ignores it. */
    private Bytes playlist(String id, boolean master, long offset) {
        JsonNode e = entry(id);
        if (master && !e.path("info").path("captions").asText("").isEmpty()) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
            for (String lang : e.path("info").path("captions").asText().split(",")) {
                m3u8.append(String.format("#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"%s\",LANGUAGE=\"%1$s\",URI=\"captions-%1$s.m3u8\"\n", lang));
            }
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\",SUBTITLES=\"subs\"\nmedia.m3u8\n");
            return new Bytes("application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
        }
        boolean live = e.path("mediaType").asText().startsWith("LIVE_STREAM");
        long first = live ? (long) ((System.currentTimeMillis() / 1000.0 - offset) / SEGMENT) - 2 : 0;
        long count = live ? 3 : (long) Math.ceil(Math.max(1, e.path("duration").asLong()) / SEGMENT);
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n");
        m3u8.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (!live) m3u8.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = first; n < first + count; n++) m3u8.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\nsegment-%d.ts\n", SEGMENT, n));
        if (!live) m3u8.append("#EXT-X-ENDLIST\n");
        return new Bytes("application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** A caption language of the entry: one WebVTT segment over the whole entry, its cue the entry's name. */
    private Bytes captions(String id, String lang, String ext) {
        JsonNode e = entry(id);
        if (!Arrays.asList(e.path("info").path("captions").asText("").split(",")).contains(lang)) throw new Fail(404, "No captions: " + lang);
        long ms = Math.max(1, e.path("duration").asLong()) * 1000;
        if (ext.equals("m3u8")) {
            return new Bytes("application/vnd.apple.mpegurl", String.format(Locale.ROOT, "#EXTM3U\n#EXT-X-TARGETDURATION:%d\n"
                    + "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:%1$d.000,\ncaptions-%s.vtt\n#EXT-X-ENDLIST\n", ms / 1000, lang).getBytes(StandardCharsets.UTF_8));
        }
        return new Bytes("text/vtt", String.format(Locale.ROOT, "WEBVTT\n\n00:00:00.000 --> %02d:%02d:%02d.000\n%s\n",
                ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, e.path("name").asText()).getBytes(StandardCharsets.UTF_8));
    }

    /** The whole entry as one MPEG-TS file (what the download URL fetches). */
    private Bytes download(String id) throws IOException {
        JsonNode e = entry(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long count = (long) Math.ceil(Math.max(1, e.path("duration").asLong()) / SEGMENT);
        for (long n = 0; n < count; n++) out.write(segment(n));
        return new Bytes("video/mp2t", out.toByteArray());
    }

    /**
     * Segment n: PAT, PMT (one ADTS AAC stream, PID 0x101, also the PCR PID) and one PES of 75
     * silent AAC-LC stereo frames at 48 kHz; timestamps and continuity counters follow from n.
     */
    static byte[] segment(long n) {
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x4C, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC,
                0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19, 0x00, 0x23, (byte) 0x80};
        long pts = 126000 + n * FRAMES * 1920L;
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        int length = 8 + FRAMES * frame.length;
        pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xC0, (byte) (length >> 8), (byte) length, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1), (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1)});
        for (int i = 0; i < FRAMES; i++) pes.writeBytes(frame);
        byte[] payload = pes.toByteArray();

        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        int cc = (int) (n % 16);
        ts.writeBytes(packet(0x0000, cc, psi(new byte[]{0x00, (byte) 0xB0, 13, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, 0x00, 0x01, (byte) 0xF0, 0x00}), null));
        ts.writeBytes(packet(0x1000, cc, psi(new byte[]{0x02, (byte) 0xB0, 18, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00, (byte) 0xE1, 0x01, (byte) 0xF0, 0x00,
                0x0F, (byte) 0xE1, 0x01, (byte) 0xF0, 0x00}), null));
        long base = pts - 63000;
        byte[] pcr = {0x10, (byte) (base >> 25), (byte) (base >> 17), (byte) (base >> 9), (byte) (base >> 1), (byte) (((base & 1) << 7) | 0x7E), 0};
        int packets = 1 + (payload.length - 176 + 183) / 184;
        int audioCc = (int) ((n * packets) % 16);
        for (int at = 0; at < payload.length; audioCc = (audioCc + 1) % 16) {
            int take = Math.min(at == 0 ? 176 : 184, payload.length - at);
            byte[] chunk = new byte[take];
            System.arraycopy(payload, at, chunk, 0, take);
            ts.writeBytes(packet(0x101, audioCc, chunk, at == 0 ? pcr : new byte[]{0x00}));
            at += take;
        }
        return ts.toByteArray();
    }

    /** A PSI section with pointer field and CRC-32/MPEG-2. */
    static byte[] psi(byte[] section) {
        int crc = 0xFFFFFFFF;
        for (byte b : section) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        byte[] out = new byte[section.length + 5];
        System.arraycopy(section, 0, out, 1, section.length);
        for (int i = 0; i < 4; i++) out[section.length + 1 + i] = (byte) (crc >>> (24 - 8 * i));
        return out;
    }

    /**
     * One 188-byte packet, starting a unit unless it continues a PES. PSI (adaptation null) is
     * padded with 0xFF after the payload; a PES payload shorter than 184 bytes gets an adaptation
     * field (flags and PCR from adaptation, then 0xFF stuffing) in front of it.
     */
    static byte[] packet(int pid, int cc, byte[] payload, byte[] adaptation) {
        byte[] p = new byte[188];
        Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        p[1] = (byte) ((adaptation == null || adaptation.length > 1 ? 0x40 : 0) | (pid >> 8));
        p[2] = (byte) pid;
        p[3] = (byte) (0x10 | cc);
        int at = 4;
        if (adaptation != null && payload.length < 184) {
            int length = 183 - payload.length;
            p[3] = (byte) (0x30 | cc);
            p[4] = (byte) length;
            System.arraycopy(adaptation, 0, p, 5, Math.min(length, adaptation.length));
            at = 5 + length;
        }
        System.arraycopy(payload, 0, p, at, payload.length);
        return p;
    }

    /** A solid colour PNG: the entry's info.colorPallet, or a colour made from the path. */
    private Bytes image(String path, Map<String, String> q) throws IOException {
        Matcher w = Pattern.compile("/width/(\\d+)").matcher(path);
        Matcher h = Pattern.compile("/height/(\\d+)").matcher(path);
        int width = Math.min(1920, Math.max(1, w.find() ? Integer.parseInt(w.group(1)) : Integer.parseInt(q.getOrDefault("width", "320"))));
        int height = Math.min(1920, Math.max(1, h.find() ? Integer.parseInt(h.group(1)) : Integer.parseInt(q.getOrDefault("height", "180"))));
        Matcher id = Pattern.compile("/(?:entry|entry_id)/([^/]+)").matcher(path);
        String key = id.find() ? id.group(1) : path;
        Color color = Color.getHSBColor((key.hashCode() & 0xFFFF) / 65535f, 0.45f, 0.55f);
        try {
            String pallet = entry(key).path("info").path("colorPallet").asText("");
            if (pallet.matches("#[0-9a-fA-F]{6}")) color = Color.decode(pallet);
        } catch (Fail notAnEntry) {
            // images of categories, logos and posters get the colour made from the path
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Bytes("image/png", out.toByteArray());
    }
}
