/*
 * Holds an immutable set of player settings: boolean switches, integer sizes and limits, string
 * identifiers and domains, and optional nested setting groups.
 */
package com.syritia.adplayer.web.config

/**
 * Every parameter has a default of false, 0, an empty string or null, so PlayerConfig() yields a
 * config with all switches off and no nested groups. Since every property is val, changing one
 * setting means building a new instance, for example config.copy(loop = true). The data class also
 * supplies value-based equals, hashCode and toString.
 */
data class PlayerConfig (
    val reqOnView: Boolean = false,
    val playOnView: Boolean = false,
    val startOnView: Boolean = false,
    val pauseOnUnseen: Boolean = false,
    val logo: Boolean = false,
    val loop: Boolean = false,
    val autoPlay: Boolean = false,
    val pauseBtn: Boolean = false,
    val closeBtn: Boolean = false,
    val soundBtn: Boolean = false,
    val posDfp: Boolean = false,
    val waitForConsent: Boolean = false,
    val hideInitPreloader: Boolean = false,
    val width: Int = 0,
    val height: Int = 0,
    val maxImp: Int = 0,
    val maxRun: Int = 0,
    val vastRetry: Int = 0,
    val errorLimit: Int = 0,
    val midrollTime: Int = 0,
    val position: String = "",
    val scriptId: String = "",
    val channelId: String = "",
    val publisherId: String = "",
    val timelineMode: String = "",
    val templateType: String = "",
    val playerType: Int = 0,
    val baseJSUrl: String = "",
    val trackDomain: String = "",
    val adServerDomain: String = "",
    val objLabel: PlayerConfigLabel? = null,
    val objSticky: PlayerConfigSticky? = null,
    val objFloating: PlayerConfigFloating? = null,
    val objPreloader: PlayerConfigPreloader? = null,
    val objCustomLogo: PlayerConfigCustomLogo? = null,
    val objCloseStyle: PlayerConfigCloseStyle? = null,
    val objPlaylist: PlayerConfigPlaylist? = null,
    val objContent: PlayerConfigContent? = null
)
