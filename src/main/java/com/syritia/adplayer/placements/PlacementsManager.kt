package com.syritia.adplayer.placements

import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.player.PlaybackManager
import com.syritia.adplayer.player.PlayerWrapperImpl
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.PlayerTagImpl
import com.syritia.adplayer.tags.PlayerViewProvider
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.get
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.debugbridge.performance.TagEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Puts each tag's player in its place: of the placements in a window that want the tag, the one
 * of the highest priority (fullscreen, then floating, then the host's own), the most exposed among
 * equals. It runs again whenever placements or tags come and go and on every layout change; then
 * the floating placements are brought or taken away first and the playing tag chosen last.
 */
internal class PlacementsManager {
    companion object {
        private const val TAG = "PlacementsManager"

        fun init() = lock.withLock {
            di.registerSingleton(PlacementsManager::class, null) { PlacementsManager() }
        }
    }

    private val placementsProvider: PlacementsProvider by di.inject(PlacementsProvider::class)
    private val tagsProvider: TagsProvider by di.inject(TagsProvider::class)
    private val playerViewProvider: PlayerViewProvider by di.inject(PlayerViewProvider::class)
    private val floatingManager: FloatingManager by di.inject(FloatingManager::class)
    private val playbackManager: PlaybackManager by di.inject(PlaybackManager::class)
    private val analytics: Analytics by di.inject(Analytics::class)
    private val coroutineScope = CoroutineScope(SupervisorJob() + get<CoroutineContextProvider>().main)

    fun start() {
        coroutineScope.launch {
            combine(placementsProvider.placements, tagsProvider.localTags) { _, _ -> }.collect { update() }
        }
    }

    /**
     * Callable from any thread: the update runs on the main thread.
     */
    fun onLayoutChanged() {
        coroutineScope.launch { update() }
    }

    /**
     * Players move from one placement to the next at once, so no tag is ever between two.
     */
    fun isTagInTransition(playerTag: PlayerTag): Boolean = false

    private fun update() {
        floatingManager.update()
        val placements = placementsProvider.placements.value
        tagsProvider.localTags.value.values.forEach { tag -> (tag as? PlayerTagImpl)?.let { place(it, placements) } }
        playbackManager.update()
    }

    private fun place(tag: PlayerTagImpl, placements: List<AdPlayerPlacementView>) {
        val target = if (tag.isClosed) null else placements
            .filter { it.logic.tagId == tag.tagId && it.isAttachedToWindow }
            .maxWithOrNull(compareBy({ it.priority }, { it.exposurePercent }))
        val current = tag.attachedToPlacement.value as? AdPlayerPlacementView
        if (target == current) return
        log(TAG, "place: ${tag.who} moves from ${current?.type} to ${target?.type}")

        val player = if (target != null) playerViewProvider.getPlayer(tag) else playerViewProvider.getPlayerOrNull(tag.tagId)
        if (current != null && player != null) {
            player.detachFromParent()
            current.onPlayerDetached(player)
            analytics.onAnalyticsEvent(
                AnalyticsEvent.PlayerDetachedFromPlacement(current.placementId, tag.id, current.type, current.displayDuration)
            )
        }
        if (target == null || player == null) {
            tag.attachedToPlacement.value = null
            (player as? PlayerWrapperImpl)?.onDetached()
            playerViewProvider.onPlayerDetached(tag)
            return
        }
        player.detachFromParent()
        target.addPlayerView(player)
        if (current == null) (player as? PlayerWrapperImpl)?.onAttached()
        tag.attachedToPlacement.value = target
        get<PerformanceRecorder>().traceTag(tag.tagId).event(TagEvent.AttachedToPlacement(target.placementId, target.type.name))
        analytics.onAnalyticsEvent(
            AnalyticsEvent.PlayerAttachedToPlacement(target.placementId, tag.id, target.type, target.displayDuration)
        )
    }
}
