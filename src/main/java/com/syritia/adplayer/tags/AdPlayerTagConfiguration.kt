/*
 * Builds the start-up data for one ad player tag: the tag id, plus an optional lambda that fills
 * in a TagConfigurationBuilder. build runs the lambda on the class's single builder, then copies
 * the converted publisher and tag ids and the builder's fields into a TagInitData.
 */
package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerMacro
import com.syritia.adplayermp.getPublisherId
import com.syritia.adplayermp.getTagId

class AdPlayerTagConfiguration(
    val tagId: String, private val configuration: ((TagConfigurationBuilder) -> Unit)? = null
) {
    internal constructor(tagId: String) : this(tagId, null)

    private val configurationBuilder = TagConfigurationBuilder()

    var label = configurationBuilder.label
    var backgroundColor = configurationBuilder.backgroundColor
    var eventsListener = configurationBuilder.eventsListener
    var macros: List<AdPlayerMacro>? = configurationBuilder.macros

    /**
     * Each call runs the lambda again on the same builder, so values it set in an earlier call
     * carry over. The result is read from the builder rather than from the label, backgroundColor,
     * eventsListener and macros properties above.
     */
    internal fun build(publisherId: String): TagInitData {
        configuration?.invoke(configurationBuilder)
        return TagInitData(
            publisherId = publisherId.getPublisherId(),
            tagId = tagId.getTagId(),
            label = configurationBuilder.label,
            backgroundColor = configurationBuilder.backgroundColor,
            macros = configurationBuilder.macros,
            eventsListener = configurationBuilder.eventsListener,
            playlistConfiguration = configurationBuilder.playlistConfiguration
        )
    }

    override fun toString(): String {
        return "AdPlayerTagConfiguration(tagId='$tagId', configuration=$configuration, " +
                "configurationBuilder=$configurationBuilder, label=$label, " +
                "backgroundColor=$backgroundColor, eventsListener=$eventsListener, macros=$macros, playlistConfiguration=${configurationBuilder.playlistConfiguration})"
    }
}
