/*
 * Builds a PlayerConfig from the raw player JSON and wraps it in a PlayerResult. Scalar settings
 * are read directly with opt* calls that fall back to false, 0 or an empty string. Nested objects
 * are handed to per-section parsers; the floating and label parsers catch their own errors and
 * return null, so a broken section of those kinds leaves its field null instead of failing the
 * whole result. Playlist settings have no top-level key: they come from the config object of the
 * first plugin entry named "Playlist". Any throwable raised while building becomes a failure
 * result rather than escaping.
 */
package com.syritia.adplayer.web.config

import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.PlayerResult

import org.json.JSONObject

object PlayerConfigParser {

    /**
     * simpleName is nullable, and toString() turns a null into the text "null" instead of failing.
     */
    private val TAG = PlayerConfigParser::class.simpleName.toString()

    /** Arrays **/
    private const val ARRAY_PLUGINS = "plugins"

    /** Plugins **/
    private const val PLUGIN_PLAYLIST = "Playlist"
    /**
     * Plugin entries are matched by comparing this key's value with PLUGIN_PLAYLIST; the
     * comparison is case-sensitive.
     */
    private const val STRING_PLUGIN_NAME = "name"

    /** Objects **/
    private const val OBJ_CONTENT = "content"
    private const val OBJ_LABEL = "adLabel"
    private const val OBJ_STICKY = "sticky"
    private const val OBJ_FLOATING = "floating"
    private const val OBJ_PRELOADER = "preloader"
    private const val OBJ_CUSTOM_LOGO = "customLogo"
    private const val OBJ_CLOSE_BTN_STYLE = "closeButtonStyle"

    private const val OBJ_PASSBACK_URL = "passbackUrl"
    private const val OBJ_PLUGIN_CONFIG = "config"

    /** Strings **/
    private const val STRING_POSITION = "position"
    private const val STRING_SCRIPT_ID = "scriptId"
    private const val STRING_CHANNEL_ID = "channelId"
    private const val STRING_PUBLISHER_ID = "publisherId"
    private const val STRING_TIMELINE_MODE = "timelineMode"
    private const val STRING_TEMPLATE_TYPE = "templateType"
    private const val STRING_BASE_JS_URL = "baseJsUrl"
    private const val STRING_TRACK_DOMAIN = "trackDomain"
    private const val STRING_AD_SERVER_DOMAIN = "adServerDomain"
    private const val STRING_PASSBACK_URL = "passbackUrl"
    private const val STRING_SKIP_TEXT = "skipText"

    /** Booleans **/
    private const val BOOL_SHOW_PLAYER = "showPlayer"
    private const val BOOL_IN_FEED = "InFeed"
    private const val BOOL_IN_ARTICLE = "InArticle"
    private const val BOOL_REQ_ON_VIEW = "reqOnView"
    private const val BOOL_PLAY_ON_VIEW = "playOnView"
    private const val BOOL_START_ON_VIEW = "startOnView"
    private const val BOOL_PAUSE_ON_UNSEEN = "pauseOnUnseen"
    private const val BOOL_LOGO = "logo"
    private const val BOOL_LOOP = "loop"
    private const val BOOL_AUTO_PLAY = "autoPlay"
    private const val BOOL_PAUSE_BTN = "pauseButton"
    private const val BOOL_CLOSE_BTN = "closeButton"
    private const val BOOL_SOUND_BTN = "soundButton"
    private const val BOOL_OPEN_ANIM = "openAnim"
    private const val BOOL_POS_DFP = "posDfp1x1"
    private const val BOOL_SKIP_1 = "skip"
    private const val BOOL_SKIP_2 = "Skip"
    private const val BOOL_WAIT_CONSENT = "waitForConsent"
    private const val BOOL_CLOSE_EVENT = "closeevent"
    private const val BOOL_PAUSE_ON_BLUR = "pauseOnBlur"
    private const val BOOL_HIDE_INIT_PRELOADER = "hideInitPreloader"

    /** Integers **/
    private const val INT_WIDTH = "width"
    private const val INT_HEIGHT = "height"
    private const val INT_MAX_IMP = "maxImp"
    private const val INT_MAX_RUN = "maxRun"
    private const val INT_VAST_RETRY = "vastRetry"
    private const val INT_SKIP_TIMER = "skipTimer"
    private const val INT_ERROR_LIMIT = "errorLimit"
    private const val INT_PLAYER_TYPE = "playerType"
    private const val INT_MIDROLL_TIME = "midrolltime"
    private const val INT_PLAY_ON_VIEW_PERC = "playOnViewPerc"

    /**
     * Expects a non-null object. The SdkConfig is only passed through to the floating parser,
     * where it supplies the default size.
     */
    fun process(obj: JSONObject, config: SdkConfig): PlayerResult<PlayerConfig, Throwable> {
        return try {
            // The whole raw object is logged before any parsing starts.
            log(TAG, "rawConfig: $obj")

            // Playlist settings are read from the config of the "Playlist" plugin
            val pluginConfig = run {
                // When plugins is missing or is not an array, optJSONArray returns null and
                // execution falls through to the null below.
                obj.optJSONArray(ARRAY_PLUGINS)?.let {
                    // return@run leaves the run block with the first matching plugin, or with null
                    // if none matches. Entries that are not JSONObject instances, or that have no
                    // name, never match. For example, plugins
                    // [{"name":"Ads"},{"name":"Playlist","config":{}}] selects the second entry.
                    return@run it.firstOrNull<JSONObject>(
                        predicate = { it.optString(STRING_PLUGIN_NAME, "") == PLUGIN_PLAYLIST }
                    )
                }
                // Reached only when there is no plugins array. A null here, or a Playlist plugin
                // without an object-valued config, leaves pluginConfig null, and therefore
                // objPlaylist is null too.
                null
            }?.let { it.optJSONObject(OBJ_PLUGIN_CONFIG) }

            val rawConfig = obj
            // Each opt* call below returns its fallback when the key is absent or its value cannot
            // be coerced. For example, "width":"300" is coerced to 300, while "width":"abc" gives
            // 0. Sections are parsed only when they are present as JSON objects, so a missing
            // section stays null.
            val playerConfig = PlayerConfig(
                reqOnView = rawConfig.optBoolean(BOOL_REQ_ON_VIEW, false),
                playOnView = rawConfig.optBoolean(BOOL_PLAY_ON_VIEW, false),
                startOnView = rawConfig.optBoolean(BOOL_START_ON_VIEW, false),
                pauseOnUnseen = rawConfig.optBoolean(BOOL_PAUSE_ON_UNSEEN, false),
                logo = rawConfig.optBoolean(BOOL_LOGO, false),
                loop = rawConfig.optBoolean(BOOL_LOOP, false),
                autoPlay = rawConfig.optBoolean(BOOL_AUTO_PLAY, false),
                pauseBtn = rawConfig.optBoolean(BOOL_PAUSE_BTN, false),
                closeBtn = rawConfig.optBoolean(BOOL_CLOSE_BTN, false),
                soundBtn = rawConfig.optBoolean(BOOL_SOUND_BTN, false),

                posDfp = rawConfig.optBoolean(BOOL_POS_DFP, false),
                waitForConsent = rawConfig.optBoolean(BOOL_WAIT_CONSENT, false),
                hideInitPreloader = rawConfig.optBoolean(BOOL_HIDE_INIT_PRELOADER, false),

                width = rawConfig.optInt(INT_WIDTH, 0),
                height = rawConfig.optInt(INT_HEIGHT, 0),
                maxImp = rawConfig.optInt(INT_MAX_IMP, 0),
                maxRun = rawConfig.optInt(INT_MAX_RUN, 0),
                vastRetry = rawConfig.optInt(INT_VAST_RETRY, 0),
                errorLimit = rawConfig.optInt(INT_ERROR_LIMIT, 0),
                midrollTime = rawConfig.optInt(INT_MIDROLL_TIME, 0),

                position = rawConfig.optString(STRING_POSITION, ""),
                scriptId = rawConfig.optString(STRING_SCRIPT_ID, ""),
                channelId = rawConfig.optString(STRING_CHANNEL_ID, ""),
                publisherId = rawConfig.optString(STRING_PUBLISHER_ID, ""),
                timelineMode = rawConfig.optString(STRING_TIMELINE_MODE, ""),
                templateType = rawConfig.optString(STRING_TEMPLATE_TYPE, ""),
                playerType = rawConfig.optInt(INT_PLAYER_TYPE, 0),
                baseJSUrl = rawConfig.optString(STRING_BASE_JS_URL, ""),
                trackDomain = rawConfig.optString(STRING_TRACK_DOMAIN, ""),
                adServerDomain = rawConfig.optString(STRING_AD_SERVER_DOMAIN, ""),

                objLabel = rawConfig.optJSONObject(OBJ_LABEL)
                    ?.let { PlayerConfigLabelParser.process(it) },
                objSticky = rawConfig.optJSONObject(OBJ_STICKY)
                    ?.let { PlayerConfigStickyParser.process(it) },
                objFloating = rawConfig.optJSONObject(OBJ_FLOATING)
                    ?.let { PlayerConfigFloatingParser.process(it, config) },
                objPreloader = rawConfig.optJSONObject(OBJ_PRELOADER)
                    ?.let { PlayerConfigPreloaderParser.process(it) },
                objCustomLogo = rawConfig.optJSONObject(OBJ_CUSTOM_LOGO)
                    ?.let { PlayerConfigCustomLogoParser.process(it) },
                objCloseStyle = rawConfig.optJSONObject(OBJ_CLOSE_BTN_STYLE)
                    ?.let { PlayerConfigCloseStyleParser.process(it) },

                objPlaylist = pluginConfig?.let { PlayerConfigPlaylistParser.process(it) },
                objContent = rawConfig.optJSONObject(OBJ_CONTENT)
                    ?.let { PlayerConfigContentParser.process(it) }
            )

            // Reached only once every field, including every section parser, has been evaluated
            // without throwing.
            return PlayerResult.success(playerConfig)
        } catch (ex: Throwable) {
            // Any throwable raised while building, including one escaping a section parser,
            // becomes a failure that holds that throwable.
            PlayerResult.failure(ex)
        }
    }
}
