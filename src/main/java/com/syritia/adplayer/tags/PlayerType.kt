package com.syritia.adplayer.tags

/**
 * The tag config's playerType: an outstream player shows ads only, an instream one plays content
 * with ads between.
 */
enum class PlayerType {
    OUTSTREAM,
    INSTREAM,
    UNKNOWN;

    companion object {
        fun fromConfig(playerType: Int): PlayerType = when (playerType) {
            0 -> OUTSTREAM
            1 -> INSTREAM
            else -> UNKNOWN
        }
    }
}
