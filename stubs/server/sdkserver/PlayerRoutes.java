package sdkserver;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad server of the ad-player SDK's tags, served by SdkServer: a tag's player
 * config, its player page with a small stand-in web player, and the ad the page asks for, a VAST
 * without an ad (an ad server with nothing to serve).
 *
 *   GET /tag/{publisherId}/{tagId}?bg&ref1&api&{macros}      the tag's PlayerConfig JSON (SdkServer.tag(tagId))
 *   GET /player/{publisherId}/{tagId}?bg&ref1&api&{macros}   the tag's player page (HTML)
 *   GET /vast/empty                                          a VAST with no ad
 *
 * The page's player speaks the SDK's bridges: it reports its events through
 * window.playerBridge.onEvent(name, json), takes the SDK's calls as window.adPlayer.{call}(...),
 * asks the native side for its ad (window.nativeBridge.initAd, the VAST above) and hears the native
 * ad's events through window.eventDispatcher.dispatch(contextId, name, json). With no ad it reports
 * AdError and AdFetchingCompleted, then plays its content, the items of the tag's playlist
 * ({cmsId}-1, -2, -3), as ContentPlaying/ContentPaused events.
 */
final class PlayerRoutes {
    private PlayerRoutes() {
    }

    static boolean handles(String path) {
        return path.startsWith("/tag/") || path.startsWith("/player/") || path.equals("/vast/empty");
    }

    static void answer(HttpExchange exchange, String path, SdkServer server) throws IOException {
        String[] parts = path.split("/");
        if (path.equals("/vast/empty")) {
            send(exchange, "application/xml", "<VAST version=\"3.0\"/>");
        } else if (parts.length != 4) {
            send(exchange, 404, "text/plain", "no tag " + path);
        } else if (parts[1].equals("tag")) {
            send(exchange, "application/json",
                    SdkServer.JSON.writeValueAsString(server.tag(parts[3]).deepCopy().put("publisherId", parts[2])));
        } else {
            send(exchange, "text/html", page(parts[3]));
        }
    }

    /** A tag's data to begin with: an outstream 16:9 player that floats at the bottom right, with a playlist. */
    static ObjectNode config(String tagId) {
        ObjectNode config = SdkServer.JSON.createObjectNode()
                .put("playerType", 0).put("width", 640).put("height", 360)
                .put("autoPlay", true).put("pauseButton", true).put("soundButton", true)
                .put("adServerDomain", "127.0.0.1");
        config.putObject("adLabel").put("text", "Advertisement");
        config.putObject("floating").put("size", 0.4).put("position", "Bottom-Right").put("closeButton", true)
                .put("bottom", 8).put("right", 8);
        config.putObject("sticky").put("position", "Bottom").put("size", 0.3);
        config.putObject("closeButtonStyle").put("position", "Top-Left");
        config.putObject("content").put("cmsId", cmsId(tagId)).put("cmsType", "playlist");
        config.putArray("plugins").addObject().put("name", "Playlist").putObject("config")
                .put("src", SdkServer.BASE + "/playlist/" + cmsId(tagId))
                .putObject("settings").put("showEntryTitles", true);
        return config;
    }

    private static String cmsId(String tagId) {
        return "cms-" + tagId;
    }

    private static String page(String tagId) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">\n"
                + "<style>html,body{margin:0;height:100%;background:#000;color:#fff;font:14px sans-serif}"
                + "#status{padding:8px}</style></head><body><div id=\"status\">Loading</div><script>\n"
                + "(function () {\n"
                + "  var vast = '" + SdkServer.BASE + "/vast/empty', cms = '" + cmsId(tagId) + "';\n"
                + "  var index = 0, playing = false, volume = 0;\n"
                + "  function emit(name, data) {\n"
                + "    if (window.playerBridge) window.playerBridge.onEvent(name, data ? JSON.stringify(data) : null);\n"
                + "  }\n"
                + "  function show(text) { document.getElementById('status').textContent = text; }\n"
                + "  function play(i) {\n"
                + "    index = (i + 3) % 3; playing = true;\n"
                + "    emit('ContentPlaying', {id: cms + '-' + (index + 1)}); show('Playing ' + cms + '-' + (index + 1));\n"
                + "  }\n"
                + "  function pause() { if (playing) { playing = false; emit('ContentPaused'); show('Paused'); } }\n"
                + "  window.eventDispatcher = {dispatch: function (contextId, name, payload) {\n"
                + "    if (name !== 'AdError') return;\n"
                + "    emit('AdError', {message: JSON.parse(payload).error});\n"
                + "    emit('AdFetchingCompleted');\n"
                + "    emit('ContentStarted'); play(0);\n"
                + "  }};\n"
                + "  window.adPlayer = {\n"
                + "    pause: pause, resume: function () { if (!playing) play(index); },\n"
                + "    nextContent: function () { play(index + 1); }, prevContent: function () { play(index - 1); },\n"
                + "    setContentByIndex: function (i) { play(i); },\n"
                + "    mute: function () { volume = 0; emit('Mute'); },\n"
                + "    unmute: function () { volume = 1; emit('Unmute', {volume: volume}); },\n"
                + "    setVolume: function (v) { volume = v; emit('ContentVolumeChanged', {level: v}); },\n"
                + "    close: function () { pause(); emit('Close'); },\n"
                + "    skipAd: function () {}, startAd: function () {}, resize: function () {}, setSize: function () {},\n"
                + "    pauseWaterfall: function () {}, resumeWaterfall: function () {}, setViewability: function () {},\n"
                + "    onExternalDetach: function () {}, onExternalAttach: function () {}, changeGui: function () {},\n"
                + "    showPlaylist: function () {}, hidePlaylist: function () {}, setFullscreenState: function () {},\n"
                + "    setMoveXSec: function () {}, addXSec: function () {}, reduceXSec: function () {}\n"
                + "  };\n"
                + "  document.body.onclick = function () { emit('PlayerClicked'); };\n"
                + "  emit('Inventory');\n"
                + "  if (window.nativeBridge) window.nativeBridge.initAd('ad-1', 'GAM', JSON.stringify({tagUrl: vast, loadTimeout: 5000}));\n"
                + "  else window.eventDispatcher.dispatch('ad-1', 'AdError', JSON.stringify({error: 'no native ads'}));\n"
                + "})();\n"
                + "</script></body></html>\n";
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
