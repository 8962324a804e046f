package a.a.a.h;

import a.a.a.c.c;

import ai.vfr.monetizationsdk.common.AsyncReqSlimV2;
import ai.vfr.monetizationsdk.vastconf.VastConfJson;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The SDK's ad video player on SdkMonView's player view. Each play cycle (playCycle) asks its parsers
 * (parsers) for ads; a filled VAST they hand over (onVastFilled(tagId, vast)) plays its linear ad's media file
 * with ExoPlayer in the view, which shows while the ad plays. The ad's progress (impression,
 * start, quartiles, complete, or an error with its VAST error code) goes to the URLs the VAST
 * names and to the logger, and each impression to the parsers' event counters. A VAST that comes
 * while an ad plays is dropped.
 */
public class VastVideoPlayer implements Player.Listener {
    private static final String TAG = "VastVideoPlayer";
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    public final List<a.a.a.f.VastParser> parsers = new ArrayList<>();
    private AdPlayerView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final c logger = c.getInstance();

    private ExoPlayer player;
    private String tagId;
    private final List<String> impressions = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final Map<String, List<String>> tracking = new HashMap<>();
    private boolean started;
    private int quartiles;

    /** Reports the quartiles the playback has passed, four times a second while an ad plays. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            long duration = player.getDuration();
            while (duration > 0 && quartiles < QUARTILES.length && player.getCurrentPosition() * 4 >= duration * (quartiles + 1)) {
                track(QUARTILES[quartiles++]);
            }
            main.postDelayed(this, 250);
        }
    };

    public VastVideoPlayer(AdPlayerView view, VastConfJson conf) {
        this.view = view;
    }

    /** Moves the player onto another view (the app changed its SdkMonView). */
    public void setView(AdPlayerView view) {
        this.view = view;
    }

    public void playCycle() {
        for (a.a.a.f.VastParser parser : parsers) {
            parser.playCycle();
        }
    }

    /** Stops the ad (if one plays) and hides the view. */
    public void stop() {
        main.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
            view.setPlayer(null);
        }
        view.setVisibility(View.GONE);
    }

    /** Pauses the flow-mode cycle, which stops it the same way. */
    public void pause() {
        stop();
    }

    /** A filled VAST for a tag (from a parser's request thread): played on the main thread. */
    public void onVastFilled(String tagId, String vast) {
        main.post(() -> playVast(tagId, vast));
    }

    private void playVast(String tagId, String vast) {
        if (player != null) {
            logger.log(TAG, "", "An ad plays: the VAST of " + tagId + " is dropped", "verbose");
            return;
        }
        this.tagId = tagId;
        impressions.clear();
        errors.clear();
        tracking.clear();
        started = false;
        quartiles = 0;
        String media;
        try {
            media = parse(vast);
        } catch (Exception ex) {
            error(100, "VAST of " + tagId + " could not be parsed: " + ex.getMessage());
            return;
        }
        if (media == null) {
            error(403, "VAST of " + tagId + " has no linear media file");
            return;
        }
        player = new ExoPlayer.Builder(view.getContext()).build();
        player.addListener(this);
        view.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(media));
        player.prepare();
        player.play();
    }

    /** Reads the VAST's impression, error and tracking URLs; answers its first media file's URL. */
    private String parse(String vast) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(vast)));
        texts(doc.getElementsByTagName("Impression"), impressions);
        texts(doc.getElementsByTagName("Error"), errors);
        NodeList events = doc.getElementsByTagName("Tracking");
        for (int i = 0; i < events.getLength(); i++) {
            Element event = (Element) events.item(i);
            if (!tracking.containsKey(event.getAttribute("event"))) {
                tracking.put(event.getAttribute("event"), new ArrayList<>());
            }
            tracking.get(event.getAttribute("event")).add(event.getTextContent().trim());
        }
        List<String> media = new ArrayList<>();
        texts(doc.getElementsByTagName("MediaFile"), media);
        return media.isEmpty() ? null : media.get(0);
    }

    private static void texts(NodeList nodes, List<String> into) {
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            if (!text.isEmpty()) {
                into.add(text);
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying && !started) {
            started = true;
            view.setVisibility(View.VISIBLE);
            send(impressions, "");
            for (a.a.a.f.VastParser parser : parsers) {
                parser.countImpression(tagId);
            }
            logger.log(TAG, "VAST_impression", "tag " + tagId, "info");
            track("start");
            main.postDelayed(progress, 250);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_ENDED) {
            track("complete");
            stop();
        }
    }

    @Override
    public void onPlayerError(PlaybackException ex) {
        error(405, "ad of " + tagId + " failed to play: " + ex.getMessage());
        stop();
    }

    private void track(String event) {
        send(tracking.get(event), "");
        logger.log(TAG, "VAST_" + event, "tag " + tagId, "info");
    }

    private void error(int code, String message) {
        send(errors, String.valueOf(code));
        logger.log(TAG, "VAST_error", message, "error");
    }

    /** Calls each URL, its [ERRORCODE] the given code and its [CACHEBUSTER] a fresh number. */
    private static void send(List<String> urls, String errorCode) {
        for (String url : urls == null ? new ArrayList<String>() : urls) {
            AsyncReqSlimV2.getInstance().SendWebRequest(url.replace("[ERRORCODE]", errorCode)
                    .replace("[CACHEBUSTER]", String.valueOf(System.currentTimeMillis())), null, response -> {
            });
        }
    }
}
