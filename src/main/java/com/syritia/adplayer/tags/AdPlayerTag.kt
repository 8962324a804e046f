package com.syritia.adplayer.tags

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Handle to one tag's player. State is read through displayMode, playingState, eventsFlow and the
 * listeners, and the player is driven through the control methods.
 */
interface AdPlayerTag {
    /**
     * Publisher identifier of the tag.
     */
    val publisherId: String

    /**
     * Tag identifier.
     */
    val id: String
    var label: String

    /**
     * Allows to track player display mode changes.
     * Combine this value with PlayingState to determine whether it is playing or not.
     */
    val displayMode: AdPlayerDisplayMode

    /**
     * Efficient way for listening playing state changes.
     *
     * The preferred way to use playing state is through listener. Use this method only to watch simultaneously
     * several players states
     *
     * @return An instance of [StateFlow] that manages the current [AdPlayerPlayingState].
     * Use functions like [StateFlow.collect] to asynchronously observe changes in [AdPlayerPlayingState]
     */
    val playingState: StateFlow<AdPlayerPlayingState>

    /**
     * Efficient way for listening player events.
     *
     * The preferred way to use player events is through listener. Use this method only to watch simultaneously
     * several players events
     *
     * @return An instance of [SharedFlow] that emits [AdPlayerEvent]s.
     * Use functions like [SharedFlow.collect] to asynchronously observe [AdPlayerEvent]s
     */
    val eventsFlow: SharedFlow<AdPlayerEvent>

    /**
     * Read without collecting playingState. Among the state classes, only
     * AdPlayerPlayingState.Playing has isPlaying true.
     */
    val isPlaying: Boolean

    /**
     * Each listener property holds one listener at a time. Assigning another one replaces it, so
     * several observers should collect playingState or eventsFlow instead.
     */
    var playingStateListener: AdPlayerPlayingStateListener?

    var eventsListener: AdPlayerTagEventsListener?

    /**
     * Background color for overlaid tag.
     */
    fun getBackgroundColor(): Int?

    /**
     * Requests tag player to enter to full screen
     */
    fun enterFullScreen()

    /**
     * Requests tag player to exit from full screen mode
     */
    fun exitFullScreen()

    /**
     * Requests tag player to enter or exit full screen, depending on current state
     */
    fun toggleFullScreen()

    /**
     * Triggers player play action
     */
    fun resume()

    /**
     * Triggers player pause action
     */
    fun pause()

    /**
     * Triggers skip ad action.
     */
    fun skipAd()

    /**
     * Moves to the next content
     */
    fun nextContent()

    /**
     * Moves to the previous content
     */
    fun previousContent()

    /**
     * Updates the playlist's current video index with the given index.
     */
    fun setContentByIndex(index: Int)
}
