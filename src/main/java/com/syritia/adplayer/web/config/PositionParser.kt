/*
 * Maps a hyphenated position string onto a Position, returning the caller's default for anything
 * it does not recognise.
 */
package com.syritia.adplayer.web.config

object PositionParser {
    private const val TOP = "Top"
    private const val BOTTOM = "Bottom"
    private const val LEFT = "Left"
    private const val RIGHT = "Right"

    fun parsePosition(jsonStr: String, default: Position): Position {
        var position: Position = default
        try {
            // Matching is exact and case-sensitive: "Top-Left" gives TOP_LEFT, but "top-left" or
            // "Left" falls through to default.
            position = when (jsonStr) {
                "$TOP-$LEFT" -> Position.TOP_LEFT
                "$BOTTOM-$LEFT" -> Position.BOTTOM_LEFT
                "$TOP-$RIGHT" -> Position.TOP_RIGHT
                "$BOTTOM-$RIGHT" -> Position.BOTTOM_RIGHT
                // A single word with no hyphen selects an edge rather than a corner.
                TOP -> Position.TOP
                BOTTOM -> Position.BOTTOM
                else -> default
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return position
    }
}
