package sdkserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad-player SDK's servers (com.syritia.*): its config server (the SDK posts its
 * device data to /config/sdk; the debug bridge's echo posts a config to /echo and gets it back),
 * and the endpoints that config names: the analytics batches (/analytics), the crash reports
 * (/crash), the ad server's tracking (/track) and the playlists (/playlist/{cmsId}, thumbnails
 * /thumb/{id}.png). One server on 127.0.0.1:8093; the SDK reaches it through the debug bridge's
 * config URL override (AdPlayerDebugBridge.overrideConfigUrlPost/Get), and the config it serves
 * points every URL back here. What the SDK sends is kept, in arrival order, for tests to read.
 * Tests call start() and stop(); main() runs it alone.
 */
public final class SdkServer {
    public static final int PORT = 8093;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    static final ObjectMapper JSON = new ObjectMapper();

    private static SdkServer running;

    private final HttpServer http;
    private final ObjectNode config = JSON.createObjectNode();
    private final Map<String, ObjectNode> tags = new ConcurrentHashMap<>();
    private final List<JsonNode> configRequests = new CopyOnWriteArrayList<>();
    private final List<JsonNode> analyticsBatches = new CopyOnWriteArrayList<>();
    private final List<JsonNode> crashReports = new CopyOnWriteArrayList<>();
    private final List<String> trackingRequests = new CopyOnWriteArrayList<>();

    private SdkServer() throws IOException {
        config.put("analyticsUrl", BASE + "/analytics");
        config.put("crashReportUrl", BASE + "/crash");
        config.put("adServerTrackingUrl", BASE + "/track");
        config.put("playlistDataDownloadUrl", BASE + "/playlist");
        // reports go out within seconds instead of waiting for the scheduled work
        config.put("analyticsSendRealtimeAfterSec", 1);
        config.put("crashReportSendRealtimeAfterSec", 1);
        config.put("sendCrashReports", true);
        config.put("sendTrackingEvents", false);
        config.put("useSentry", false);
        config.put("sendAnrReportsAd", false);
        config.put("sendAnrReportsAwd", false);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server (once per JVM until stop()) and returns it. */
    public static synchronized SdkServer start() throws IOException {
        if (running == null) {
            System.setProperty("java.awt.headless", "true");
            running = new SdkServer();
            running.http.start();
        }
        return running;
    }

    /** Stops the server; the next start() begins with the initial config and nothing received. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("SDK stand-in server on " + BASE + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /** The config the server answers with; tests may change it. */
    public ObjectNode config() {
        return config;
    }

    /**
     * A tag's player config as its ad server answers it (PlayerRoutes, with the requested publisher id); a host or
     * test may change it, e.g. tag(id).with("floating").put("position", "Bottom") for the split player.
     */
    public ObjectNode tag(String tagId) {
        return tags.computeIfAbsent(tagId, PlayerRoutes::config);
    }

    /** The device data of each config request. */
    public List<JsonNode> configRequests() {
        return configRequests;
    }

    public List<JsonNode> analyticsBatches() {
        return analyticsBatches;
    }

    public List<JsonNode> crashReports() {
        return crashReports;
    }

    /** The query of each tracking request. */
    public List<String> trackingRequests() {
        return trackingRequests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            if (path.equals("/config/sdk")) {
                if (method.equals("POST")) configRequests.add(JSON.readTree(body));
                send(exchange, 200, "application/json", JSON.writeValueAsBytes(config));
            } else if (path.equals("/echo") && method.equals("POST")) {
                send(exchange, 200, "application/json", body);
            } else if (path.equals("/analytics") && method.equals("POST")) {
                analyticsBatches.add(JSON.readTree(body));
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/crash") && method.equals("POST")) {
                crashReports.add(JSON.readTree(body));
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/track")) {
                trackingRequests.add(String.valueOf(exchange.getRequestURI().getQuery()));
                send(exchange, 200, "image/gif", new byte[0]);
            } else if (path.startsWith("/playlist/")) {
                send(exchange, 200, "application/json", playlist(path.substring("/playlist/".length())));
            } else if (path.startsWith("/thumb/")) {
                send(exchange, 200, "image/png", thumbnail(path));
            // --- tag and player routes (sdkplayer) ---
            } else if (PlayerRoutes.handles(path)) {
                PlayerRoutes.answer(exchange, path, this);
            // --- end of tag and player routes ---
            } else {
                send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Three items, their ids made of the content id. */
    private byte[] playlist(String cmsId) throws IOException {
        ObjectNode answer = JSON.createObjectNode();
        for (int i = 1; i <= 3; i++) {
            String id = cmsId + "-" + i;
            answer.withArray("items").addObject()
                    .put("id", id)
                    .put("title", "Video " + i)
                    .put("description", "Video " + i + " of " + cmsId)
                    .put("thumbnailUrl", BASE + "/thumb/" + id + ".png");
        }
        return JSON.writeValueAsBytes(answer);
    }

    /** A solid 160x90 PNG, its colour taken from the path. */
    private static byte[] thumbnail(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
