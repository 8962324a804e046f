package com.syritia.adplayer.tags

/**
 * Configures the publisher's settings, including the identifier and tag configurations.
 *
 * @property publisherId Publisher identifier.
 */
@Suppress("CanBePrimaryConstructorProperty")
class AdPlayerPublisherConfiguration(
    val publisherId: String,
    tagConfiguration: AdPlayerTagConfiguration,
    vararg moreTagsConfigurations: AdPlayerTagConfiguration
) {
    /**
     * Keyed by tagId, so a later configuration with an existing id replaces the earlier one.
     * Iteration keeps first-insertion order.
     */
    internal val tagsConfigurations = mutableMapOf<String, AdPlayerTagConfiguration>()

    /**
     * The first configuration goes in before the varargs, so a vararg entry with the same tagId
     * wins over it.
     */
    init {
        tagsConfigurations[tagConfiguration.tagId] = tagConfiguration
        for (adPlayerTagConfiguration in moreTagsConfigurations) {
            tagsConfigurations[adPlayerTagConfiguration.tagId] = adPlayerTagConfiguration
        }
    }

    /**
     * Adds a tag configuration to manage, replacing any configuration with the same tag id.
     *
     * @param tagId The identifier of the tag to configure.
     * @param configuration Optional lambda to configure the tag using the provided builder.
     */
    fun addTag(tagId: String, configuration: (TagConfigurationBuilder.() -> Unit)? = null) {
        // The builder lambda may be null. The new entry then replaces any existing one for tagId.
        val adPlayerTagConfiguration = AdPlayerTagConfiguration(tagId, configuration)
        tagsConfigurations[tagId] = adPlayerTagConfiguration
    }

    override fun toString(): String {
        return "AdPlayerPublisherConfiguration(id='$publisherId', publisherInitRequests=$tagsConfigurations)"
    }
}
