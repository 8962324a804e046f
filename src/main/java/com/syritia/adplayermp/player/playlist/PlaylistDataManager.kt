/*
 * loadPlaylistData launches a job on the manager's own IO scope. The job fetches one content id's
 * JSON with retries, publishes the parsed items, then fetches each thumbnail and publishes the
 * list again. onContentPlaying sets the playing id, which playingContentIndex matches against
 * whichever list is current.
 */
package com.syritia.adplayermp.player.playlist

import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.get
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.PlatformImage
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.web.JsPlayerContentId
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.RetryStrategy
import com.syritia.adplayermp.utils.onSuccess
import com.syritia.adplayermp.utils.retryOperation
import com.syritia.adplayermp.utils.successValueOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * The items of one playlist.
 */
class PlaylistData(val playlistItems: List<PlaylistItem>) {
    override fun toString(): String = "PlaylistData($playlistItems)"
}

/**
 * Downloads the playlist of one content id (the tag config's content.cmsId) from the config's
 * playlistDataDownloadUrl followed by "/cmsId", then the items' thumbnails, and tells which item
 * is playing. The answer is {"items": [{"id", "title", "description", "thumbnailUrl"}, …]}.
 */
class PlaylistDataManager(private val cmsId: String) : DiProvidable {
    companion object {
        private const val TAG = "PlaylistDataManager"

        /**
         * One manager per content id: a second registration keeps the first manager.
         */
        fun registerToDi(cmsId: String) = lock.withLock {
            // getOrNull builds a registered manager on the spot. The check keeps a later call's
            // registerSingleton from dropping the first manager and its loaded state.
            if (di.getOrNull(PlaylistDataManager::class, cmsId) == null) {
                di.registerSingleton(PlaylistDataManager::class, cmsId) { PlaylistDataManager(cmsId) }
            }
        }
    }

    private val networkProvider: NetworkProvider by di.inject(NetworkProvider::class)
    private val sdkConfigProvider: SdkConfigProvider by di.inject(SdkConfigProvider::class)
    /**
     * Looked up when the manager is built, unlike the lazy fields above, so
     * CoroutineContextProvider must be registered by then.
     */
    private val coroutineScope = CoroutineScope(get<CoroutineContextProvider>().io)
    private var loadJob: Job? = null

    private val _playlistData = MutableStateFlow<PlaylistData?>(null)
    val playlistData: StateFlow<PlaylistData?> = _playlistData

    private val playingContentId = MutableStateFlow<JsPlayerContentId?>(null)

    /**
     * The index in [playlistData] of the content the player says is playing.
     */
    val playingContentIndex: Flow<Int> = combine(playlistData, playingContentId) { data, id ->
        data?.playlistItems?.indexOfFirst { it.id == id } ?: -1
    }.filter { it >= 0 }.distinctUntilChanged()

    fun onContentPlaying(contentId: JsPlayerContentId) {
        playingContentId.value = contentId
    }

    /**
     * Without [force], a playlist that is loaded or loading is kept.
     */
    fun loadPlaylistData(force: Boolean) {
        if (!force && (playlistData.value != null || loadJob?.isActive == true)) return
        // A forced reload cancels the job that is still running, so the new one takes its place.
        loadJob?.cancel()
        loadJob = coroutineScope.launch {
            val config = sdkConfigProvider.config.value
            val url = config.playlistDataDownloadUrl.trimEnd('/') + "/" + cmsId
            // The number of attempts comes from playlistDownloadRetries, the base delay from
            // playerScriptDownloadRetryBaseMilli.
            retryOperation(
                config.playlistDownloadRetries,
                0L,
                config.playerScriptDownloadRetryBaseMilli,
                RetryStrategy.EXPONENTIAL,
                true
            ) {
                // Any JSON answer ends the retries, so an answer without items publishes an empty
                // playlist.
                var loaded = false
                networkProvider.get<PlatformJson>(url).onSuccess { json ->
                    loaded = true
                    // Entries that are not objects or lack an id are skipped; the rest keep their
                    // order.
                    val items = json.getJsonArrayOrNull("items")?.let { array ->
                        (0 until array.size()).mapNotNull { array.getJsonOrNull(it)?.toPlaylistItem() }
                    } ?: emptyList()
                    // Published before the thumbnails load, so observers first see the items
                    // without them.
                    _playlistData.value = PlaylistData(items)
                }
                loaded
            }
            // After failed attempts this is the earlier value: null on a first load, or the
            // previous list on a forced reload. Thumbnails load one by one; a failed one, such as
            // an empty thumbnailUrl, leaves its item as it was.
            _playlistData.value?.let { data ->
                val withThumbnails = data.playlistItems.map { item ->
                    networkProvider.get<PlatformImage>(item.thumbnailUrl).successValueOrNull()
                        ?.let { item.toItemWithThumbnail(it) } ?: item
                }
                _playlistData.value = PlaylistData(withThumbnails)
            }
            log(TAG, "loadPlaylistData: $cmsId loaded ${_playlistData.value}")
        }
    }

    private fun PlatformJson.toPlaylistItem(): PlaylistItem? {
        val id = getString("id", "")
        if (id.isEmpty()) return null
        // Empty title and description become null; thumbnailUrl is kept even when it is empty.
        return PlaylistItem(
            JsPlayerContentId(id),
            getString("title", "").ifEmpty { null },
            getString("description", "").ifEmpty { null },
            getString("thumbnailUrl", "")
        )
    }
}
