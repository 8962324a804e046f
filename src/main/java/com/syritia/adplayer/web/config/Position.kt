/*
 * Six anchor points: four corners plus the top and bottom edges.
 */
package com.syritia.adplayer.web.config

enum class Position {
    TOP_LEFT,
    BOTTOM_RIGHT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    TOP, BOTTOM
}
