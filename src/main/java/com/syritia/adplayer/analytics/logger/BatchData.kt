/*
 * Immutable record of one stored batch, holding its payload along with the retry, charging and
 * network conditions for sending it.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayermp.utils.SessionId

data class BatchData(
    val sessionId: SessionId,
    val url: String,
    val data: Map<String, Any?>,
    val timeUtc: Long,
    val retries: Int,
    val requireCharger: Boolean,
    val allowMeteredNetworks: Boolean,
)
