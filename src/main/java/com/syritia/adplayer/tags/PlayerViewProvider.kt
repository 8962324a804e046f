/*
 * Keeps one player per tag and delays its release. getPlayer cancels any release pending for the
 * tag, then returns the existing player or builds one; only a new player triggers the creation
 * callbacks, the trace and the analytics. onPlayerDetached schedules a release coroutine on the
 * scope's main context, and the coroutine removes the player after the retention delay. The two
 * maps are plain mutable maps shared by those calls and by the coroutines.
 */
package com.syritia.adplayer.tags

import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.player.PlayerWrapperImpl
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.get
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.debugbridge.performance.TagEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Makes each tag's player when a placement first shows the tag, one per tag, on the application
 * context so it can move between activities. A player no placement shows is kept the SDK config's
 * playerViewRetentionTimeMilli, then released.
 */
internal class PlayerViewProvider {
    companion object {
        private const val TAG = "PlayerViewProvider"

        fun init() = lock.withLock {
            di.registerSingleton(PlayerViewProvider::class, null) { PlayerViewProvider() }
        }
    }

    private val contextProvider: ContextProvider by di.inject(ContextProvider::class)
    private val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    private val analytics: Analytics by di.inject(Analytics::class)
    /**
     * SupervisorJob keeps one failing release from cancelling the others.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + get<CoroutineContextProvider>().main)

    private val players = mutableMapOf<TagId, PlayerWrapperImpl>()
    private val releasing = mutableMapOf<TagId, Job>()

    fun getPlayer(tag: PlayerTagImpl): PlayerWrapperImpl {
        // A tag shown again within the retention time keeps its player, because its pending
        // release is cancelled here.
        releasing.remove(tag.tagId)?.cancel()
        return players.getOrPut(tag.tagId) {
            log(TAG, "creating the player of ${tag.who}")
            PlayerWrapperImpl(contextProvider.context, tag).also { player ->
                tag.onPlayerCreated(player)
                get<PerformanceRecorder>().traceTag(tag.tagId).event(TagEvent.PlayerCreated())
                // The delay is measured from the tag's creation; for example, a tag created at
                // 1000 with a player created at 1250 reports 250.
                analytics.onAnalyticsEvent(
                    AnalyticsEvent.PlayerCreated(tag, player.getCreatedRealTimeMilli() - tag.createdRealTimeMilli)
                )
            }
        }
    }

    fun getPlayerOrNull(tagId: TagId): PlayerWrapper? = players[tagId]

    /**
     * No placement shows the tag any more: its player goes after the retention time, unless a
     * placement takes it before.
     */
    fun onPlayerDetached(tag: PlayerTagImpl) {
        // The retention time is read at detach time, so a later change to the config does not
        // affect a release already scheduled.
        val retention = sdkConfigProvider.config.value.playerViewRetentionTimeMilli
        val detachedAt = System.currentTimeMillis()
        // A second detach replaces the earlier job, so the delay counts from the latest detach.
        releasing.remove(tag.tagId)?.cancel()
        releasing[tag.tagId] = coroutineScope.launch {
            delay(retention)
            // The job removes its own entry before the release; if the player has already been
            // removed, nothing else happens.
            releasing.remove(tag.tagId)
            players.remove(tag.tagId)?.let { player ->
                log(TAG, "releasing the player of ${tag.who}")
                player.releasePlayer()
                tag.onPlayerReleased()
                analytics.onAnalyticsEvent(
                    AnalyticsEvent.PlayerReleased(tag, retention, System.currentTimeMillis() - detachedAt)
                )
            }
        }
    }
}
