package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerMacro

/**
 * Builder class for creating AdPlayerTag configuration
 */
class TagConfigurationBuilder(

    /**
     * Optional [label] string.
     */
    var label: String? = null,

    /**
     * Optional background color
     */
    var backgroundColor: Int? = null,

    /**
     * Object conforming to the [AdPlayerTagEventsListener] interface.
     * Use this to receive and handle [AdPlayerEvent]-s posted by this [AdPlayerTag]
     */
    var eventsListener: AdPlayerTagEventsListener? = null,

    /**
     * List of [AdPlayerMacro]-s for this [AdPlayerTag]
     */
    var macros: MutableList<AdPlayerMacro> = mutableListOf(),

    /**
     * Optional playlist configuration
     */
    internal var playlistConfiguration: AdPlayerPlaylistConfiguration? = null
) {

    /**
     * Sets the [eventsListener] for this [AdPlayerTag]
     * @param [listener] A lambda that receives the [AdPlayerEvent]-s posted by this [AdPlayerTag]
     */
    fun eventsListener(listener: (event: AdPlayerEvent) -> Unit) {
        // Wraps the lambda in a listener object and replaces any listener set earlier.
        eventsListener = object : AdPlayerTagEventsListener {
            override fun onAdPlayerEvent(event: AdPlayerEvent) {
                listener(event)
            }
        }
    }

    /**
     * Configure playlist behavior for this [AdPlayerTag]
     * The configuration starts with this builder's [backgroundColor]
     */
    fun playlist(playlistConfiguration: (AdPlayerPlaylistConfiguration.() -> Unit)? = null) {
        // The playlist configuration copies backgroundColor as it is now, so setting
        // backgroundColor after this call does not reach the playlist.
        val configurationBuilder = AdPlayerPlaylistConfiguration(backgroundColor)
        // With a null block, the configuration keeps only the copied color and is still stored.
        playlistConfiguration?.invoke(configurationBuilder)
        this.playlistConfiguration = configurationBuilder
    }

}
