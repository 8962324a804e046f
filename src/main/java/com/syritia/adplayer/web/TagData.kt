/*
 * Pairs a player configuration with the provider of its HTML script.
 */
package com.syritia.adplayer.web

import com.syritia.adplayer.web.config.PlayerConfig

data class TagData(val config: PlayerConfig, val scriptSource: HtmlProvider);
