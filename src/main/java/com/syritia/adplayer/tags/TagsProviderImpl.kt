/*
 * Downloads tag configurations on an IO coroutine scope, caches finished tags in a state flow
 * keyed by tag id, and passes each result to every callback waiting on that tag.
 * downloadTagConfiguration records an in-flight request in tagDownloadRequests. Later calls with a
 * callback, and observeTagDownload, attach to that request instead of fetching again.
 * finishRequest removes the request and hands back its callbacks. getOrDownloadTag answers from
 * the cache first and only falls back to a download.
 */
package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerError
import com.syritia.adplayer.AdPlayerParameters
import com.syritia.adplayer.utils.put
import com.syritia.adplayer.web.PlayerDataProvider
import com.syritia.adplayer.web.Ref1
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess

import kotlin.concurrent.withLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class TagsProviderImpl() : TagsProvider {

    private val TAG = TagsProvider::class.simpleName.toString()

    override val localTags = MutableStateFlow<Map<TagId, PlayerTagImpl>>(mutableMapOf())

    private val scriptFetcher: PlayerDataProvider by lock.lock.withLock { di.inject(PlayerDataProvider::class) }
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock { di.inject(CoroutineContextProvider::class) }
    private val networkScope = CoroutineScope(coroutineContextProvider.io)
    private val deviceInformationResolver: DeviceInformationResolver by lock.lock.withLock { di.inject(DeviceInformationResolver::class) }
    private val debugBridge: DebugBridge by lock.lock.withLock { di.inject(DebugBridge::class) }

    /**
     * In-flight downloads keyed by tag id, guarded by synchronizing on the map itself; an entry
     * lives from the start of a fetch until finishRequest.
     */
    private val tagDownloadRequests = mutableMapOf<TagId, TagDownloadRequest>()


    override fun downloadTagConfiguration(
        initData: TagInitData,
        completion: ((PlayerResult<PlayerTag, AdPlayerError>) -> Unit)?,
    ) {

        log(TAG, "downloadTagConfiguration() called with: tagId = ${initData.who}")

        synchronized(tagDownloadRequests) {

            val previousRequest = tagDownloadRequests[initData.tagId]

            // Only a caller with a callback joins the running download and returns; with a null
            // completion it does not return, so a second request is created and replaces the
            // stored one.
            if (previousRequest != null) {

                log(TAG, "downloadTagConfiguration: download already in progress")

                if (completion != null) {

                    previousRequest.completions?.add(completion)

                    return

                }

            }

        }

        TagDownloadRequest(
            null,
            initData.publisherId,
            if (completion == null) mutableSetOf() else mutableSetOf(
                completion
            )
        ).also { request ->

            log(TAG, "downloadTagConfiguration: starting download of ${initData.tagId}")

            // Registered before the fetch is launched, so callbacks added by later calls or
            // observeTagDownload land on this request.
            synchronized(tagDownloadRequests) { tagDownloadRequests[initData.tagId] = request }

            request.request = networkScope.launch {

                // The background colour loses its alpha byte and is written as six hex digits:
                // null becomes -1, masked to 0xFFFFFF, giving "#FFFFFF"; 0xFF336699 gives
                // "#336699".
                scriptFetcher.fetch(
                    AdPlayerParameters(
                        publisherId = initData.publisherId,
                        tagId = initData.tagId,
                        backgroundColor = String.format(
                            "#%06X",
                            0xFFFFFF and (initData.backgroundColor ?: -1)
                        ),
                        ref = Ref1(),
                        ),
                    initData.macros,
                    // caching is skipped when disabled via the debug bridge or for debug builds of syritia apps
                    debugBridge.noTagCaching
                            || (deviceInformationResolver.bundleId?.startsWith("com.syritia") == true
                            && deviceInformationResolver.appDebug),
                ) { result ->

                    log(TAG, "downloadTagConfiguration: $result")

                    result.onSuccess { tagData ->

                        val tag = PlayerTagImpl(
                            initData,
                            tagData.config,
                            tagData.scriptSource
                        )

                        tagData.config.objContent?.cmsId?.let { cmsId ->

                            log(TAG, "downloadTagConfiguration: registering playlist data manager for $cmsId")

                            PlaylistDataManager.registerToDi(cmsId)

                        }

                        debugBridge.onTagDownloaded(tag.tagId.value)
                        // The tag is cached before any callback runs, so a getOrDownloadTag call
                        // made from inside a callback finds it without fetching.
                        localTags.put(initData.tagId, tag)

                        val completions = finishRequest(initData.tagId, request)

                        log(TAG, "downloadTagConfiguration: download request of ${initData.tagId}: ${completions.size}")

                        completions.forEach { completion ->

                            completion.invoke(PlayerResult.success(tag))

                        }

                    }.onFailure {

                        // Failures are not cached, so the next call for this tag starts a fresh
                        // download.
                        finishRequest(initData.tagId, request).forEach { completion ->

                            completion.invoke(
                                PlayerResult.failure(
                                    AdPlayerError.Internal("Initialization of tag ${initData.who} failed")
                                )
                            )

                        }

                    }

                }

            }

        }

    }

    override fun observeTagDownload(tagId: TagId, completion: (PlayerResult<PlayerTag, AdPlayerError>) -> Unit) {

        // Only attaches to a download still in flight; after finishRequest has run, this callback
        // is never invoked and only the log below records the call.
        synchronized(tagDownloadRequests) { tagDownloadRequests[tagId]?.completions?.add(completion) }
            ?: run {

                log(TAG, "observeTagDownload called for tag $tagId but download wasn't requested")

            }

    }

    /**
     * Removes the entry only if it is still this exact request, so a newer request that replaced
     * it stays registered; completions are copied under the lock and invoked outside it.
     */
    private fun finishRequest(tagId: TagId, request: TagDownloadRequest) =
        synchronized(tagDownloadRequests) {
            if (tagDownloadRequests[tagId] === request) tagDownloadRequests.remove(tagId)
            request.completions?.toList().orEmpty()
        }

    override suspend fun getOrDownloadTag(initData: TagInitData, completion: (PlayerResult<PlayerTag, AdPlayerError>) -> Unit) {

        // A cached tag is delivered at once on the caller's thread; otherwise
        // downloadTagConfiguration decides whether to join a running fetch or start one.
        localTags.value[initData.tagId]?.let {

            completion(PlayerResult.success(it))

        } ?: run {

            downloadTagConfiguration(initData, completion)

        }

    }

}
