/*
 * Content metadata for the player: an optional CMS id and type.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigContent(val cmsId: String? = null, val cmsType: String? = null);
