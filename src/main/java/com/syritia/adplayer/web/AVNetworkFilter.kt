package com.syritia.adplayer.web

import org.json.JSONArray
import org.json.JSONObject

/**
 * Which of the player page's requests AdServerWebClient fetches natively, as the page's player
 * sends it (its NetFilter event): {"enabled", "domainsToHandle", "domainsToIgnore",
 * "mimesToHandle", "mimesToIgnore"}, the lists of strings matched as substrings.
 */
class AVNetworkFilter(
    val isEnabled: Boolean,
    val domainsToHandle: List<String>,
    val domainsToIgnore: List<String>,
    val mimesToHandle: List<String>,
    val mimesToIgnore: List<String>,
) {
    override fun toString(): String =
        "AVNetworkFilter(isEnabled=$isEnabled, domainsToHandle=$domainsToHandle, domainsToIgnore=$domainsToIgnore, " +
            "mimesToHandle=$mimesToHandle, mimesToIgnore=$mimesToIgnore)"

    companion object {
        val DEFAULT_DISABLED = AVNetworkFilter(false, emptyList(), emptyList(), emptyList(), emptyList())

        /**
         * A missing or malformed filter gives [DEFAULT_DISABLED].
         */
        fun fromJson(json: String?): AVNetworkFilter = try {
            val obj = JSONObject(json ?: "")
            AVNetworkFilter(
                obj.optBoolean("enabled", false),
                obj.optJSONArray("domainsToHandle").strings(),
                obj.optJSONArray("domainsToIgnore").strings(),
                obj.optJSONArray("mimesToHandle").strings(),
                obj.optJSONArray("mimesToIgnore").strings(),
            )
        } catch (e: Exception) {
            DEFAULT_DISABLED
        }

        private fun JSONArray?.strings(): List<String> =
            if (this == null) emptyList() else (0 until length()).map { getString(it) }
    }
}
