/*
 * Holds process-wide debug state for an ad player as plain fields and state flows that other code
 * reads and writes. Crash and config-refresh requests go to listeners set from outside, and do
 * nothing while no listener is set. Each added tag gets its own event flow, published by replacing
 * the whole map.
 */
package com.syritia.debugbridge

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

object AdPlayerDebugBridge {

    var crashListener: ((e: Exception) -> Unit)? = null
    var refreshConfigListener: (() -> Unit)? = null

    var config: MutableStateFlow<String> = MutableStateFlow("undefined")
    var installationId: MutableStateFlow<String> = MutableStateFlow("undefined")
    var sessionId: MutableStateFlow<String> = MutableStateFlow("undefined")
    var fullVersion: String = "undefined"
    var noTagCaching: Boolean = false
    var forceDefaultConfig: Boolean = false

    var overrideConfigUrlGet: String? = null
    var overrideConfigUrlPost: String? = null
    var echoConfig: JSONObject? = null

    val playingTag = MutableStateFlow<String?>(null)
    val playedByUser = MutableStateFlow<String?>(null)
    val pausedByUser = MutableStateFlow<List<String>>(emptyList())

    val events = MutableStateFlow<Map<String, MutableSharedFlow<String>>>(LinkedHashMap())
    fun onTagAdded(tagId: String) {
        // The map is copied rather than changed in place so the state flow gets a new value and
        // emits it; adding an existing tag id replaces its flow.
        events.value = LinkedHashMap(events.value)
          .apply {
              put(tagId, MutableSharedFlow(
                  replay = 0,
                  extraBufferCapacity = 10,
                  onBufferOverflow = BufferOverflow.SUSPEND
              ))
          }
    }

    const val TAG = "AdPlayerDebug"
    fun crash(e: Exception) {
        crashListener?.invoke(e)
    }

    fun refreshConfig() {
        refreshConfigListener?.invoke()
    }
}
