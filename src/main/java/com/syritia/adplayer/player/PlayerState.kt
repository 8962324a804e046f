/*
 * Models the player's states as a sealed hierarchy in which each new state is built from the one
 * it replaces and keeps a back-link to it. Playing and Paused each split into Content and Ad, and
 * the Ad cases split again into Native and Js. Ad states carry whether content was playing before
 * the ad and whether it was skipped. Equality and hashing look only at the concrete class, so
 * back-links and flags never make two states differ.
 */
package com.syritia.adplayer.player

import com.syritia.adplayermp.platform.loge

/**
 * The constructor is private, so only the nested classes here can be created, and Initial is the
 * one case built with no previous state.
 */
sealed class PlayerState private constructor(prevStateIn: PlayerState?) {
    // Clear the previous state's own link before keeping it
    private var _prevState: PlayerState? = prevStateIn.also { it?._prevState = null }
        set(value) {
            field = value
        }

    /**
     * Each subclass overrides this with its own field filled from the same constructor argument,
     * so it keeps the state given at creation; the clearing applied to _prevState does not reach
     * it.
     */
    open val prevState: PlayerState? = prevStateIn
        get() = field

    class Initial : PlayerState(null)

    sealed class Playing private constructor(prevState: PlayerState?) : PlayerState(prevState) {
        override val prevState: PlayerState? = prevState
            get() = field

        override fun toString(): String {
            return Playing::class.simpleName + "." + this::class.simpleName
        }

        class Content(override val prevState: PlayerState) : Playing(prevState)

        sealed class Ad private constructor(prevState: PlayerState?, wasPlayingContent: Boolean) : Playing(prevState) {
            override val prevState: PlayerState? = prevState
                get() = field

            /**
             * Records whether content was playing before the ad run began; toPlayerState copies it
             * from one Ad state to the next, so pausing and resuming an ad keeps it.
             */
            var wasPlayingContent: Boolean = wasPlayingContent
                get() = field
            /**
             * Starts false for every new Ad state and changes only by assignment after creation;
             * no code here passes it on to a following state, and equals ignores it.
             */
            var wasSkipped: Boolean = false
                get() = field
                set(value) {
                    field = value
                }

            class Native(override val prevState: PlayerState, wasPlaying: Boolean) : Ad(prevState, wasPlaying) {
                /**
                 * Prints, for example, Playing.Ad.Native(wasSkipped=false,
                 * wasPlayingContent=true), naming the outer classes explicitly because simpleName
                 * gives only the innermost name.
                 */
                override fun toString(): String {
                    return Playing::class.simpleName + "." + Ad::class.simpleName + "." + this::class.simpleName +
                        "(wasSkipped=" + wasSkipped + ", wasPlayingContent=" + wasPlayingContent + ")"
                }
            }

            class Js(override val prevState: PlayerState, wasPlayingContent: Boolean) : Ad(prevState, wasPlayingContent) {
                override fun toString(): String {
                    return Playing::class.simpleName + "." + Ad::class.simpleName + "." + this::class.simpleName +
                        "(wasSkipped=" + wasSkipped + ", wasPlayingContent=" + wasPlayingContent + ")"
                }
            }
        }
    }

    sealed class Paused private constructor(prevState: PlayerState?) : PlayerState(prevState) {
        override val prevState: PlayerState? = prevState
            get() = field

        override fun toString(): String {
            return Paused::class.simpleName + "." + this::class.simpleName
        }

        class Content(override val prevState: PlayerState) : Paused(prevState)

        sealed class Ad private constructor(prevState: PlayerState?, wasPlayingContent: Boolean) : Paused(prevState) {
            override val prevState: PlayerState? = prevState
                get() = field

            var wasPlayingContent: Boolean = wasPlayingContent
                get() = field
            var wasSkipped: Boolean = false
                get() = field
                set(value) {
                    field = value
                }

            class Native(override val prevState: PlayerState, wasPlayingContent: Boolean) :
                Ad(prevState, wasPlayingContent) {
                override fun toString(): String {
                    return Paused::class.simpleName + "." + Ad::class.simpleName + "." + this::class.simpleName +
                        "(wasSkipped=" + wasSkipped + ", wasPlayingContent=" + wasPlayingContent + ")"
                }
            }

            class Js(override val prevState: PlayerState, wasPlayingContent: Boolean) :
                Ad(prevState, wasPlayingContent) {
                override fun toString(): String {
                    return Paused::class.simpleName + "." + Ad::class.simpleName + "." + this::class.simpleName +
                        "(wasSkipped=" + wasSkipped + ", wasPlayingContent=" + wasPlayingContent + ")"
                }
            }
        }
    }

    class InBetweenAds(override val prevState: PlayerState) : PlayerState(prevState) {
        override fun toString(): String {
            return InBetweenAds::class.simpleName + "." + this::class.simpleName
        }
    }

    class Detached(override val prevState: PlayerState) : PlayerState(prevState) {
        init {
            // This only logs; the Detached state is still created.
            if (prevState is PlayerState.Detached) {
                loge(
                    PlayerState::class.simpleName.toString(),
                    "Creating a detached state with previous state detached as well!!!"
                )
            }
        }
    }

    class Stopped(override val prevState: PlayerState) : PlayerState(prevState)

    override fun toString(): String {
        return this::class.simpleName.toString()
    }

    /**
     * Any two states of the same concrete class are equal, e.g. Playing.Content(Initial) equals
     * Playing.Content(Stopped(...)), and Ad states compare equal whatever their flags.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    /**
     * Hashes by class alone, matching equals.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
