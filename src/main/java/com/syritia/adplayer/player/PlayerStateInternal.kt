/*
 * Lists the player's states as stateless singletons, and toPlayerState turns one into a full
 * PlayerState linked to the state being replaced. The mapping is one to one, except that Initial
 * and Stopped have no counterpart here, so they arise only as previous states. Ad states also
 * receive a wasPlayingContent flag derived from the previous state.
 */
package com.syritia.adplayer.player

sealed class PlayerStateInternal private constructor() {
    sealed class Playing private constructor() : PlayerStateInternal() {
        sealed class Ad private constructor() : Playing() {
            object Native : Ad() {
                override fun toString(): String {
                    return Playing::class.simpleName + "." + Ad::class.simpleName + "." + this::class.simpleName
                }
            }

            object Js : Ad() {
                override fun toString(): String {
                    return Playing::class.simpleName + "." + Ad::class.simpleName + "." + this::class.simpleName
                }
            }
        }

        object Content : Playing() {
            override fun toString(): String {
                return Playing::class.simpleName + "." + this::class.simpleName
            }
        }
    }

    sealed class Paused private constructor() : PlayerStateInternal() {
        sealed class Ad private constructor() : Paused() {
            object Native : Ad() {
                override fun toString(): String {
                    return Paused::class.simpleName + "." + Ad::class.simpleName + "." + this::class.simpleName
                }
            }

            object Js : Ad() {
                override fun toString(): String {
                    return Paused::class.simpleName + "." + Ad::class.simpleName + "." + this::class.simpleName
                }
            }
        }

        object Content : Paused() {
            override fun toString(): String {
                return Paused::class.simpleName + "." + this::class.simpleName
            }
        }
    }

    object InBetweenAds : PlayerStateInternal()
    object Detached : PlayerStateInternal()

    override fun toString(): String {
        return this::class.simpleName.toString()
    }

    /**
     * Pass the current state as prevState. Content that was playing gives true, and an Ad state
     * passes its own flag on. So Playing.Content, then Playing.Ad.Js, then Paused.Ad.Js yields
     * true for both ad states. An ad begun from Paused.Content, Initial, Detached, Stopped or
     * InBetweenAds gets false.
     */
    fun toPlayerState(prevState: PlayerState): PlayerState {
        // Whether content was playing before the new state
        val wasPlayingContent = when (prevState) {
            is PlayerState.Detached, is PlayerState.Initial -> false
            is PlayerState.Paused.Ad -> prevState.wasPlayingContent
            is PlayerState.Paused.Content -> false
            is PlayerState.Playing.Ad -> prevState.wasPlayingContent
            is PlayerState.Playing.Content -> true
            is PlayerState.Stopped, is PlayerState.InBetweenAds -> false
        }

        // Both when expressions are exhaustive over sealed types, so a new state class without a
        // branch here fails to compile. Only the four Ad cases take the flag.
        return when (this) {
            is PlayerStateInternal.Detached ->
                PlayerState.Detached(prevState)

            is PlayerStateInternal.InBetweenAds ->
                PlayerState.InBetweenAds(prevState)

            is PlayerStateInternal.Playing.Ad.Js ->
                PlayerState.Playing.Ad.Js(prevState, wasPlayingContent)

            is PlayerStateInternal.Playing.Ad.Native ->
                PlayerState.Playing.Ad.Native(prevState, wasPlayingContent)

            is PlayerStateInternal.Playing.Content ->
                PlayerState.Playing.Content(prevState)

            is PlayerStateInternal.Paused.Ad.Js ->
                PlayerState.Paused.Ad.Js(prevState, wasPlayingContent)

            is PlayerStateInternal.Paused.Ad.Native ->
                PlayerState.Paused.Ad.Native(prevState, wasPlayingContent)

            is PlayerStateInternal.Paused.Content ->
                PlayerState.Paused.Content(prevState)
        }
    }
}
