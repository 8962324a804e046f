package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerError
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.PlayerResult
import kotlinx.coroutines.flow.StateFlow
import kotlin.concurrent.withLock

/**
 * Downloads are shared per tag: callers asking for a tag that is already downloading attach their
 * completion to the pending request instead of starting a second one.
 */
interface TagsProvider: DiProvidable {

    /**
     * [StateFlow] of available [PlayerTag]-s.
     * Updates (and emits) every time a new [PlayerTag] is added to the local cache
     */
    val localTags: StateFlow<Map<TagId, PlayerTag>>

    /**
     * Provides the [PlayerTag] for a given [tagInitData.tagId] immediately if available in local cache
     * or triggers a New tag download request
     * Suspends until the loading/downloading is finished (success or failure) but always calls [callback]
     */
    suspend fun getOrDownloadTag(
        tagInitData: TagInitData,
        callback: (result: PlayerResult<PlayerTag, AdPlayerError>) -> Unit
    )

    /**
     * Observe existing [PlayerTag] download for a given [tagId]. If the download is over
     * immediately call [completion]
     * @param [tagId] - The tag id to be observed for completion
     * @param [completion] - The block of code to be executed when this download completes
     * (successful - a [PlayerTag] is passed, or unsuccessful - [AdPlayerError] passed)
     */
    fun observeTagDownload(
        tagId: TagId,
        completion: (result: PlayerResult<PlayerTag, AdPlayerError>) -> Unit
    )

    /**
     * Start a new download request for a given [initData] if no other requests are pending for
     * the same [initData].
     * If another request is pending the completion should be called right after the other request finishes
     * @param [initData] - tagId to download the configuration for
     * @param [completion] - completion to call when this download finishes (successfully or not)
     */
    fun downloadTagConfiguration(
        initData: TagInitData,
        completion: ((result: PlayerResult<PlayerTag, AdPlayerError>) -> Unit)?
    )

    companion object {
        fun init() {
            // Holding the shared di lock keeps calls to init from several threads from registering
            // at the same time.
            lock.lock.withLock {
                // Registered as a singleton, so everything resolving TagsProvider from di should
                // share one TagsProviderImpl and its local tag cache.
                di.registerSingleton(TagsProvider::class, null) {
                    TagsProviderImpl()
                }
            }
        }
    }

}
