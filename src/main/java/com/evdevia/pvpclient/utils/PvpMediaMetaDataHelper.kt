package com.evdevia.pvpclient.utils

import com.evdevia.pvpclient.objects.PvpChannel
import com.evdevia.pvpclient.objects.PvpEntry
import com.evdevia.pvpclient.objects.PvpLiveEntry

/**
 * The content metadata that ad tags carry ([GENRE], [CONTENT_SEASON], ...), read from the
 * media's tags written as "key:value" (e.g. "genre:drama,season:2,producer:Acme,rating:PG").
 */
class PvpMediaMetaDataHelper {
    companion object {
        /**
         * Keys genre, season, producer, rating and channel (strings, "" when not tagged) and
         * livestream (1 for live entries and channels, else 0).
         */
        fun generateTagComponents(media: Any?): Map<String, Any> {
            val components = HashMap<String, Any>()
            var tags: String? = null
            var channelName = ""
            var liveStream = 0
            when (media) {
                is PvpEntry -> tags = media.tags
                is PvpLiveEntry -> {
                    tags = media.tags
                    liveStream = 1
                }
                is PvpChannel -> {
                    tags = media.entry?.tags
                    channelName = media.name ?: ""
                    liveStream = 1
                }
            }
            for (key in listOf("genre", "season", "producer", "rating")) components[key] = ""
            tags?.split(",")?.forEach { tag ->
                val parts = tag.split(":", limit = 2)
                val key = parts[0].trim().lowercase()
                if (parts.size == 2 && components.containsKey(key)) components[key] = parts[1].trim()
            }
            components["channel"] = channelName
            components["livestream"] = liveStream
            return components
        }
    }
}
