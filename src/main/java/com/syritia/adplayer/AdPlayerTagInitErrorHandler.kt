/*
 * Reports a tag initialization failure to each callback returned by AdPlayer.processTagInitResult,
 * passing the error and tag id.
 */
package com.syritia.adplayer

internal class AdPlayerTagInitErrorHandler(private val initRequest: AdPlayer.TagInitRequest) : (AdPlayerError) -> Unit {
    override fun invoke(error: AdPlayerError) {
        AdPlayer.processTagInitResult(initRequest, AdPlayer.TagInitRequestStatus.Failure(error)).forEach {
            it.onError(error, initRequest.initData.tagId.value)
        }
    }
}
