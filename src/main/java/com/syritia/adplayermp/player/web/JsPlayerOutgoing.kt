/*
 * Describes the commands native code sends to the web player, each subclass fixing the JavaScript
 * call text in apiCall when it is constructed. Arguments are baked in with string templates, so
 * every instance already holds a complete call expression and needs no further state.
 */
package com.syritia.adplayermp.player.web

import com.syritia.adplayermp.player.Height
import com.syritia.adplayermp.player.Width

sealed class JsPlayerOutgoing(
    val apiCall: String,
) {
    override fun toString(): String = this::class.simpleName.toString()

    class Resize : JsPlayerOutgoing("resize()")
    class Mute : JsPlayerOutgoing("mute()")
    class Unmute : JsPlayerOutgoing("unmute()")
    /**
     * The level is formatted by Kotlin's Float toString, e.g. SetVolume(0.5f) gives
     * "setVolume(0.5)" and SetVolume(1f) gives "setVolume(1.0)".
     */
    data class SetVolume(val level: Float) : JsPlayerOutgoing("setVolume($level)")
    class Pause : JsPlayerOutgoing("pause()")
    class Resume : JsPlayerOutgoing("resume()")
    class StartAd : JsPlayerOutgoing("startAd()")
    class SkipAd : JsPlayerOutgoing("skipAd()")
    class PauseWaterfall : JsPlayerOutgoing("pauseWaterfall()")
    class ResumeWaterfall : JsPlayerOutgoing("resumeWaterfall()")
    class Close : JsPlayerOutgoing("close()")
    class OnExternalDetach : JsPlayerOutgoing("onExternalDetach()")
    class OnExternalAttach : JsPlayerOutgoing("onExternalAttach()")
    data class SetViewability(val percent: Int) : JsPlayerOutgoing("setViewability($percent)")
    class NextContent : JsPlayerOutgoing("nextContent()")
    class PrevContent : JsPlayerOutgoing("prevContent()")

    class ShowPlaylist : JsPlayerOutgoing("showPlaylist()")
    class HidePlaylist : JsPlayerOutgoing("hidePlaylist()")

    // The call passes the raw pixel values, not the wrappers' toString()
    data class SetSize(val width: Width, val height: Height) :
        JsPlayerOutgoing("setSize(${width.value},${height.value})")
    class SetContentByIndex(val index: Int) : JsPlayerOutgoing("setContentByIndex($index)")
    /**
     * The four flags are not kept as properties and survive only inside apiCall, e.g.
     * ChangeGui(true, false, true, false) gives "changeGui(true,false,true,false)".
     */
    class ChangeGui(
        showSkip: Boolean,
        showSound: Boolean,
        showPlay: Boolean,
        showFullscreen: Boolean,
    ) : JsPlayerOutgoing("changeGui($showSkip,$showSound,$showPlay,$showFullscreen)")

    class SetFullscreenState(isFullscreen: Boolean) : JsPlayerOutgoing("setFullscreenState($isFullscreen)")
    /**
     * The called function's name differs from the class name: EnableMoveXSec(true) produces
     * "setMoveXSec(true)".
     */
    class EnableMoveXSec(enable: Boolean) : JsPlayerOutgoing("setMoveXSec($enable)")
    class AddXSec() : JsPlayerOutgoing("addXSec()")
    class ReduceXSec() : JsPlayerOutgoing("reduceXSec()")
}
