/*
 * Keeps one process-wide instance that, once init runs, stores a persisted user id and a session
 * id, fetches the advertising id on a background thread and then loads a remote config, retrying
 * every 10 seconds until a non-null one arrives. When that config is active it builds the video
 * player and the parser, links them to each other, notifies registered listeners, and starts two
 * main-thread loops: a 5-second visibility poll that pauses the parser once the view has stayed
 * hidden for the configured minutes, and a 20-minute config refresh that can deactivate it.
 * getInstance rebinds the view and context on every call, and init must come after it because the
 * user id lookup reads that context. initPlayCycle and pause reach the player only while the
 * loaded config is active.
 */
package ai.vfr.monetizationsdk.vastsdk;

import a.a.a.a.AdIdTask;
import a.a.a.a.AdIdGetter;
import a.a.a.a.TaskCallback;
import a.a.a.c.c;
import a.a.a.f.SdkSettings;
import a.a.a.h.VastVideoPlayer;

import ai.vfr.monetizationsdk.common.AsyncReqSlimV2;
import ai.vfr.monetizationsdk.vastconf.LogObjJson;
import ai.vfr.monetizationsdk.vastconf.VastConfCallback;
import ai.vfr.monetizationsdk.vastconf.VastConfJson;
import ai.vfr.monetizationsdk.vastconf.VastConfManager;
import ai.vfr.monetizationsdk.videocontroller.SdkMonView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import retrofit2.Response;

public class VastManager {
    private static final String TAG = "VastManager";
    /**
     * Polling interval for the visibility check; each hidden tick adds these 5 seconds to
     * appInBackgroundSecsCounter.
     */
    private static final long CHECK_FOREGROUND_DELAY_MILLIS = 5 * 1000;
    private static final long CHECK_CONFIG_DELAY_MILLIS = 20 * 60 * 1000; //every 20 minutes
    /**
     * Created lazily by getInstance under the class lock and reused for the life of the process.
     */
    private static VastManager instance;

    private String userUid;
    /**
     * init keeps a non-empty value already held here and generates a random UUID only when it is
     * null or empty.
     */
    private String sessionUid;

    private String publisher;
    private String channel;

    /**
     * Created only after an active config loads and null until then, which is why the pause and
     * resume paths check it first.
     */
    private a.a.a.f.VastParser vastParser;

    /**
     * Empty until the AdIdTask callback replaces it; that callback runs before the first config
     * request, and both config requests and the parser receive this value.
     */
    private String adId = "";
    private VastVideoPlayer vastVideoPlayer;
    private SdkMonView sdkMonView;
    private Context context;

    /**
     * Set in initInner before the ad id or config arrive, so a second init is refused even while
     * config loading is still retrying; resetForChange does nothing until it is set.
     */
    private boolean isInitialized;

    /**
     * Seconds the view has been seen hidden, counted in 5-second steps and reset to 0 on any tick
     * where the view is visible.
     */
    private int appInBackgroundSecsCounter = 0;
    private List<MonetizeSdkEvents> listeners = new ArrayList<>();

    private c vastLogger = c.getInstance();
    private String platform;
    /**
     * Null until the first non-null config; a refresh never replaces it and only flips is_active
     * from true to false.
     */
    private VastConfJson vastConf;

    /**
     * Sent with every config request, passed to the parser and given to each new LogSender.
     */
    private String sdkVersion = "128";

    private VastManager() {
    }


    /**
     * Runs on each visibility tick where the view is visible. The parser is resumed only while the
     * config is still active, so a refresh that turned is_active off is not undone when the view
     * comes back.
     */
    private void clearCounterAndResumeVastParser() {
        appInBackgroundSecsCounter = 0;
        if (vastParser != null && vastConf.is_active) {
            vastParser.paused = false;
        }
    }

    /**
     * A missing user or session id only logs a warning; initialization continues. The ad id lookup
     * runs on a new thread, and its callback stores the id and starts the config load, so the
     * first config request is made only after that task reports back.
     */
    private void initInner(String userUid, String sessionUid, String apiKey){
        this.sessionUid = sessionUid;
        this.isInitialized = true;
        AsyncReqSlimV2.getInstance().init(apiKey, 10, 3);

        if (userUid == null || userUid.length() == 0 || sessionUid == null || sessionUid.length() == 0) {
            vastLogger.log(TAG, "", "Missing userUid or sessionUid", "warn");
        }

        AdIdGetter adGetter = new AdIdGetter();
        Runnable taskRunnable = new AdIdTask(adGetter, context, new TaskCallback() {
            public void onResult(Object obj) {
                adId = (String)obj;
                vastLogger.log(TAG, "", "AdId loaded", "verbose");
                startVastConfLoad();
            }
        });

        Thread thread = new Thread(taskRunnable);
        thread.start();
    }

    /**
     * Example with background_stop_requests_mins = 2: after 23 hidden ticks the counter is 115 and
     * 115 / 60 = 1, so it returns early; at tick 24 it is 120 and 120 / 60 = 2, so the parser is
     * paused. Integer division drops partial minutes, and every later hidden tick logs and pauses
     * again.
     */
    private void stopVastParserIfInBgTooLong() {
        appInBackgroundSecsCounter += (CHECK_FOREGROUND_DELAY_MILLIS / 1000);
        int minutesElapsed = appInBackgroundSecsCounter / 60;
        if (minutesElapsed < vastConf.background_stop_requests_mins) {
            return;
        }

        //pause vast parsing
        if (vastParser != null) {
            vastLogger.log(TAG, "APP_IN_BG_DETECTED", "View not visible for over " + vastConf.background_stop_requests_mins + " minutes. Pausing vastParser", "warn");
            vastParser.paused = true;
        }
    }

    /**
     * getInstance must have set the context first, since getOrCreateUserUid and SdkSettings read
     * it. Exceptions are logged, not thrown; if one occurs before initInner, isInitialized stays
     * false and init can be called again.
     */
    public void init(String publisher, String channel) {
        try {
            if (isInitialized) {
                vastLogger.log(TAG, "", "VastManager already initialized", "warn");
                Log.w(TAG, "SDK was already initialized");
                return;
            }

            this.userUid = getOrCreateUserUid();

            if (this.sessionUid == null || this.sessionUid.length() == 0) {
                //keep a session uid that was already set
                this.sessionUid = UUID.randomUUID().toString();
            }

            String apiKey = SdkSettings.getApiKey(this.context);
            // The platform comes from the context and api key and is sent with every config
            // request.
            this.platform = SdkSettings.getPlatform(this.context, apiKey);
            this.publisher = publisher;
            this.channel = channel;

            initInner(this.userUid, this.sessionUid, apiKey);
        } catch (Exception ex) {
            vastLogger.log(TAG, "", "Error in init " + ex.getMessage(), "error");
        }
    }


    /**
     * Returns early while no config or an inactive one is loaded, so a parser paused by a refresh
     * is not resumed here; otherwise it unpauses the parser, including one paused by the
     * background check, and starts the player's cycle.
     */
    public void initPlayCycle() {
        try {
            if (this.vastConf == null || !this.vastConf.is_active) {
                Log.w(TAG, "Calling vast InitPlayCycle but vast is inactive or missing config");
                return;
            }

            if (vastParser != null) {
                vastParser.paused = false;
            }

            vastVideoPlayer.playCycle();
        } catch (Exception ex) {
            vastLogger.log(TAG, "", "Error in initPlayCycle " + ex.getMessage(), "error");
        }
    }


    /**
     * Like initPlayCycle, it only logs a warning until an active config has loaded; exceptions
     * thrown by the player are logged.
     */
    public void pause() {
        try {
            if (this.vastConf == null || !this.vastConf.is_active) {
                Log.w(TAG, "Calling vast pause but vast is inactive or missing config");
                return;
            }

            // Flow mode picks pause() instead of stop(); stop() is also the call resetForChange makes before
            // rebinding the view.
            if (!this.vastConf.is_flow_mode_on) {
                vastVideoPlayer.stop();
            } else {
                vastVideoPlayer.pause();
            }
        } catch (Exception ex) {
            vastLogger.log(TAG, "", "Error in pause " + ex.getMessage(), "error");
        }
    }


    /**
     * The first check runs 5 seconds after this call, and each run posts itself again on the same
     * main-thread handler, so checks keep repeating every 5 seconds.
     */
    private void checkAppIsInForeground() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Boolean viewIsVisible = checkViewIsVisible();
                if (!viewIsVisible) {
                    stopVastParserIfInBgTooLong();
                } else {
                    clearCounterAndResumeVastParser();
                }
                handler.postDelayed(this, CHECK_FOREGROUND_DELAY_MILLIS);
            }
        }, CHECK_FOREGROUND_DELAY_MILLIS);
    }

    /**
     * Sends the same parameters as the first load. Failure, a null model and success each schedule
     * the next check 20 minutes later. On success only deactivation is applied: vastConf is kept,
     * and the new model's other fields reach only the log settings through setLoggerParams.
     */
    private void checkConfigChanges() {
        final Handler handler = new Handler(Looper.getMainLooper());
        VastConfManager.LoadConfRequest(platform, this.publisher, this.channel, adId,
                context.getPackageName(),sdkVersion, new VastConfCallback() {
                    @Override
                    public void onVastConfFailed(Throwable t) {
                        try {
                            vastLogger.log(TAG, "VAST_CONFIG_FAILED_TO_LOAD", "failed to load vast config (for changes) with error " + t.getMessage(), "error");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkConfigChanges();
                                }
                            }, CHECK_CONFIG_DELAY_MILLIS);
                        } catch (Exception ex) {
                            vastLogger.log(TAG, "", "Error in checkConfigChanges, onVastConfFailed " + ex.getMessage() + " " + Log.getStackTraceString(ex), "error");
                        }
                    }

                    @Override
                    public void onVastConfLoaded(VastConfJson model, Response<VastConfJson> response) {
                        try {
                            if (model == null) {
                                vastLogger.log(TAG, "VAST_CONFIG_FAILED_TO_LOAD", "failed to load vast config (for changes) with status code: " + response.code() + " FailureReason: " + response.message(), "error");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkConfigChanges();
                                    }
                                }, CHECK_CONFIG_DELAY_MILLIS);
                                return;
                            }

                            // The change goes one way only: a model that turns active again does
                            // not reactivate the parser or the config here.
                            if (vastConf.is_active && model.is_active == false) {
                                vastConf.is_active = false;
                                if (vastParser != null) {
                                    vastParser.paused = true;
                                }
                            }
                            setLoggerParams(model);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkConfigChanges();
                                }
                            }, CHECK_CONFIG_DELAY_MILLIS);
                        } catch (Exception ex) {
                            vastLogger.log(TAG, "", "Error in checkConfigChanges, onVastConfLoaded " + ex.getMessage() + " " + Log.getStackTraceString(ex), "error");
                        }
                    }
                });
    }


    /**
     * Copies the model's throttle, per-level flags and local_log into vastLogger and gives it a
     * new LogSender built from the context, sdkVersion and platform. It runs on the first load and
     * on each refresh, so each call replaces the sender.
     */
    private void setLoggerParams(VastConfJson model) {
        vastLogger.throttle = model.getLogObj().throttle;
        // nextInt(100) returns 0..99, so a throttle of 30 sets sendLogs with about a 30% chance, 0 never
        // sets it and 100 or more always does. sendLogs is only ever set to true, so every 20-minute
        // refresh is another draw.
        if (new Random().nextInt(100) < vastLogger.throttle) {
            vastLogger.sendLogs = true;
        }

        LogObjJson loObj = model.getLogObj();
        vastLogger.levels.put("warn", loObj.warn);
        vastLogger.levels.put("info", loObj.info);
        vastLogger.levels.put("verbose", loObj.verbose);
        vastLogger.levels.put("error", loObj.error);
        vastLogger.localLog = loObj.local_log;

        vastLogger.sender = new a.a.a.c.LogSender(context, sdkVersion, platform);
    }

    /**
     * Visible means the view reports isShown and its on-screen rectangle overlaps the full-screen
     * rectangle from ScreenSize. Example on a 1080x1920 screen: a view at (0,1900)-(1080,2500)
     * overlaps in the strip from 1900 to 1920 and counts as visible; one starting at y 1920 or
     * lower does not.
     */
    private Boolean checkViewIsVisible() {
        Boolean isShown = sdkMonView != null && sdkMonView.isShown();
        Rect visibleScreen = new Rect(0, 0, a.a.a.f.ScreenSize.getWidth(), a.a.a.f.ScreenSize.getHeight());
        Rect globalView = new Rect();
        sdkMonView.getGlobalVisibleRect(globalView);
        Boolean isVisible = globalView.intersect(visibleScreen) && isShown;
        return isVisible;
    }


    /**
     * Called only from the successful active load in startVastConfLoad, so listeners registered
     * after that point never receive this event.
     */
    private void fireOnSdkInitialized() {
        for (MonetizeSdkEvents event : listeners) {
            event.onSdkInitialized();
        }
    }


    /**
     * Every call, the first included, replaces the view and context and calls resetForChange,
     * which does nothing before init. The class lock keeps concurrent first calls from creating
     * two instances.
     */
    public static synchronized VastManager getInstance(SdkMonView sdkMonView, Context context) {
        if (instance == null) {
            instance = new VastManager();
        }

        instance.sdkMonView = sdkMonView;
        instance.context = context;
        instance.resetForChange();
        return instance;
    }


    /**
     * After init, it stops the current player, initializes the new view with the current config
     * and points the player at that view's player view; then it gives the new context to the
     * parser, its adIdGetter and its sdkSettings. Before an active config loads, both the player
     * and the parser are null and only the checks run.
     */
    private void resetForChange() {
        try {
            if (!isInitialized) {
                return;
            }

            if (vastVideoPlayer != null) {
                vastVideoPlayer.stop();
                sdkMonView.init(vastConf);
                a.a.a.h.AdPlayerView playerView = sdkMonView.getCurrentPlayerView();
                vastVideoPlayer.setView(playerView);
            }

            if (vastParser != null) {
                vastParser.hostContext = context;

                if (vastParser.adIdGetter != null) {
                    vastParser.adIdGetter.setContext(context);
                }

                if (vastParser.sdkSettings != null) {
                    vastParser.sdkSettings.context = context;
                }
            }
        } catch (Exception ex) {
            vastLogger.log(TAG, "", "Error in resetForChange " + ex.getMessage(), "error");
        }
    }

    /**
     * Reads "userUid" from the private "myPrefs" file; an empty value means none is stored yet, so
     * a random UUID is generated and saved with apply, which writes asynchronously. Later launches
     * get the same id back.
     */
    private String getOrCreateUserUid() {
        SharedPreferences settings = this.context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        String storedUId = settings.getString("userUid", "");

        if (storedUId.isEmpty()) {
            storedUId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("userUid", storedUId);
            editor.apply();
        }
        return storedUId;
    }


    /**
     * The view must be initialized with the config before getCurrentPlayerView, since the player
     * is built on the view it returns.
     */
    private void initializeVideoPlayer() {
        sdkMonView.init(vastConf);

        a.a.a.h.AdPlayerView playerView = sdkMonView.getCurrentPlayerView();
        vastVideoPlayer = new VastVideoPlayer(playerView, vastConf);
    }


    /**
     * Needs initializeVideoPlayer to have run first, because the parser and the player are added
     * to each other's lists before the parser's own init starts.
     */
    private void initializeVastParser() {
        vastParser = new a.a.a.f.VastParser(context);
        vastVideoPlayer.parsers.add(vastParser);
        vastParser.players.add(vastVideoPlayer);

        // The parser's init(...) call runs on its own thread; its exceptions are logged here, not
        // thrown to the caller.
        Runnable taskRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    vastParser.init(vastConf, vastConf.vast_inventory_url,
                            vastConf.inventory_channel_id, vastConf.inventory_publisher_id,
                            sdkVersion,
                            userUid, sessionUid, publisher, adId);
                } catch (Exception ex) {
                    vastLogger.log(TAG, "", "Error initializeVastParser " + ex.getMessage(), "error");
                }

            }
        };

        Thread thread = new Thread(taskRunnable);
        thread.start();
    }

    /**
     * The response callbacks post their retries through a main-looper handler. On success vastConf
     * is set and the log settings applied even when the config is inactive. In the active case the
     * player is built before the parser that attaches to it, listeners are told once both exist,
     * and then both loops start. An inactive config stops here: no refresh is scheduled, so
     * nothing later activates it.
     */
    private void startVastConfLoad() {

        final Handler handler = new Handler(Looper.getMainLooper());
        VastConfManager.LoadConfRequest(platform, this.publisher, this.channel, adId,
                context.getPackageName(),sdkVersion, new VastConfCallback() {
                    @Override
                    public void onVastConfFailed(Throwable t) {
                        try {
                            vastLogger.log(TAG, "VAST_CONFIG_FAILED_TO_LOAD", "failed to load vast config with error " + t.getMessage(), "error");

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startVastConfLoad();
                                }
                            }, 10000); //check again in 10 seconds
                        } catch (Exception ex) {
                            vastLogger.log(TAG, "", "Error in startVastConfLoad, onVastConfFailed " + ex.getMessage() + " " + Log.getStackTraceString(ex), "error");
                        }
                    }

                    @Override
                    public void onVastConfLoaded(VastConfJson model, Response<VastConfJson> response) {
                        try {
                            if (model == null) {
                                vastLogger.log(TAG, "VAST_CONFIG_FAILED_TO_LOAD", "failed to load vast config with status code: " + response.code() + " FailureReason: " + response.message(), "error");

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startVastConfLoad();
                                    }
                                }, 10000); //check again in 10 seconds
                                return;
                            }

                            vastConf = model;
                            setLoggerParams(vastConf);

                            vastLogger.log(TAG, "", "vast config loaded successfully " + vastConf.is_active, "verbose");

                            //if vast is inactive no need to init anything
                            if (vastConf.is_active) {
                                initializeVideoPlayer();
                                initializeVastParser();
                                fireOnSdkInitialized();
                                checkAppIsInForeground();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkConfigChanges();
                                    }
                                }, CHECK_CONFIG_DELAY_MILLIS);
                            }

                        } catch (Exception ex) {
                            vastLogger.log(TAG, "", "Error in startVastConfLoad, onVastConfLoaded " + ex.getMessage() + " " + Log.getStackTraceString(ex), "error");
                        }
                    }
                });
    }

    public void clearListeners() {
        // Assigns a new empty list rather than clearing the old one.
        this.listeners = new ArrayList<>();
    }

    public void overrideBaseHost(String baseHost) {
        // Writes a static field on SdkSettings, so the value belongs to that class rather than to
        // this instance.
        SdkSettings.baseHost = baseHost;
    }

    public void registerListener(MonetizeSdkEvents listener) {
        listeners.add(listener);
    }

    public void removeListener(MonetizeSdkEvents listener) {
        // List.remove drops only the first equal entry, so a listener registered twice stays
        // registered once.
        listeners.remove(listener);
    }
}
