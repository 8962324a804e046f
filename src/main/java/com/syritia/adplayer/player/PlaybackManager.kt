/*
 * Recomputes, on each update() call, one selected tag among the tags attached to a placement, and
 * sets every tag's shouldPlay. update() runs when CommonPlacementsManager's picked placement
 * changes, when PlacementsManager calls it after placing players, and after each external play or
 * pause. pausedExternally and playedExternally keep the host's and the user's choices between
 * updates. externalPlay and externalPause change them before calling update(), so the new
 * shouldPlay values are already set when the player is commanded.
 */
package com.syritia.adplayer.player

import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.placements.AdPlayerPlacementView
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.PlayerTagImpl
import com.syritia.adplayer.tags.PlayerViewProvider
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayermp.CommonPlacementsManager
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.get
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Decides which tag's player plays, one at a time: the tag last played from outside while a
 * placement shows it, else the tag of the most exposed placement (CommonPlacementsManager's pick).
 * It plays while its placement is at least the SDK config's playPauseViewabilityPercent in view
 * and nobody paused it from outside; every other tag's player pauses. The tags hear it through
 * PlayerTag.shouldPlay.
 */
internal class PlaybackManager {
    companion object {
        private const val TAG = "PlaybackManager"

        fun init() = lock.withLock {
            di.registerSingleton(PlaybackManager::class, null) { PlaybackManager() }
        }
    }

    private val tagsProvider: TagsProvider by di.inject(TagsProvider::class)
    private val playerViewProvider: PlayerViewProvider by di.inject(PlayerViewProvider::class)
    private val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    private val debugBridge: DebugBridge by di.inject(DebugBridge::class)
    private val analytics: Analytics by di.inject(Analytics::class)
    private val coroutineScope = CoroutineScope(SupervisorJob() + get<CoroutineContextProvider>().main)

    /**
     * Tags paused from outside. Such a tag keeps shouldPlay false until an external play removes
     * it from this set.
     */
    private val pausedExternally = mutableSetOf<TagId>()
    /**
     * Holds only the latest external play. It wins the selection while its tag is shown, and it is
     * not cleared when the tag leaves its placement.
     */
    private var playedExternally: TagId? = null
    /**
     * The last selection, compared so that the debug bridge and analytics hear only changes.
     */
    private var selectedTag: PlayerTag? = null

    fun start() {
        // Collecting the StateFlow runs update() once at start with the current pick.
        coroutineScope.launch { CommonPlacementsManager.pickedPlacement.collect { update() } }
    }

    fun update() {
        val shownTags = tagsProvider.localTags.value.values.filter { it.attachedToPlacement.value != null }
        val picked = CommonPlacementsManager.pickedPlacement.value
        // Example: tags A and B are shown, B's placement is picked, and A was played by the user,
        // so A is selected. If A is not shown, B is selected. If neither rule matches, nothing is
        // selected and every tag gets shouldPlay false.
        val selected = shownTags.firstOrNull { it.tagId == playedExternally }
            ?: shownTags.firstOrNull { it.attachedToPlacement.value?.placementId == picked }
        if (selected != selectedTag) {
            log(TAG, "update: selected $selected")
            selectedTag = selected
            debugBridge.onPlayingTag(selected?.id)
            analytics.onAnalyticsEvent(AnalyticsEvent.PlayerSelectedToPlay(selected))
        }
        val viewability = sdkConfigProvider.config.value.playPauseViewabilityPercent
        tagsProvider.localTags.value.values.forEach { tag ->
            val exposure = (tag.attachedToPlacement.value as? AdPlayerPlacementView)?.exposurePercent ?: 0
            (tag as? PlayerTagImpl)?.shouldPlay?.value = tag == selected && tag.tagId !in pausedExternally &&
                exposure >= viewability && !tag.isClosed
        }
    }

    fun externalPlay(playerTag: PlayerTag, source: ExternalSource) {
        log(TAG, "externalPlay: $playerTag by $source")
        // remove returns whether the tag was paused, so the debug bridge hears of the removal
        // once, and only for a user play.
        if (pausedExternally.remove(playerTag.tagId) && source == ExternalSource.USER) {
            debugBridge.onPausedByUserRemoved(playerTag.id)
        }
        if (source == ExternalSource.USER) debugBridge.onPlayedByUser(playerTag.id)
        // Set before update(), so this tag wins the selection at once if a placement shows it.
        playedExternally = playerTag.tagId
        update()
        // An API play also resumes the player directly, but only when update() let the tag play. A
        // user play sends no command here.
        if (source == ExternalSource.API && playerTag.shouldPlay.value) {
            playerViewProvider.getPlayerOrNull(playerTag.tagId)?.resume()
        }
    }

    fun externalPause(playerTag: PlayerTag, source: ExternalSource) {
        log(TAG, "externalPause: $playerTag by $source")
        // add returns false for a tag that is already paused, so the debug bridge hears of it
        // once.
        if (pausedExternally.add(playerTag.tagId) && source == ExternalSource.USER) {
            debugBridge.onPausedByUserAdded(playerTag.id)
        }
        update()
        // the page's own controls paused it already; the host's pause goes to the player
        if (source == ExternalSource.API) playerViewProvider.getPlayerOrNull(playerTag.tagId)?.pause()
    }
}
