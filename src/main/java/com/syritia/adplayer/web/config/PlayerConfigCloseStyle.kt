/*
 * Close-button styling: outside flag, overlay margin, position, left and right margins.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigCloseStyle(val outside: Boolean = false, val overlayMargin: Int = 0, val position: Position, val left: Int = 0, val right: Int = 0);
