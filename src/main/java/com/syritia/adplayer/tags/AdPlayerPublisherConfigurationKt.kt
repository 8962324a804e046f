package com.syritia.adplayer.tags

import com.syritia.adplayer.tags.implicit.InternalAdPlayerClass

/**
 * Receiver of the Kotlin publisher DSL, "pubId".initializePublisher { addTag("tagId") { … } }: its
 * last expression is an addTag, so a publisher always has a tag.
 */
class PublisherConfigurationBuilder {
    private val tagsConfigurations = mutableListOf<AdPlayerTagConfiguration>()

    fun addTag(tagId: String, configuration: (TagConfigurationBuilder.() -> Unit)? = null): InternalAdPlayerClass {
        tagsConfigurations.add(AdPlayerTagConfiguration(tagId, configuration))
        return InternalAdPlayerClass()
    }

    internal fun build(publisherId: String): AdPlayerPublisherConfiguration {
        require(tagsConfigurations.isNotEmpty()) { "publisher $publisherId has no tag" }
        return AdPlayerPublisherConfiguration(
            publisherId, tagsConfigurations.first(), *tagsConfigurations.drop(1).toTypedArray()
        )
    }
}
