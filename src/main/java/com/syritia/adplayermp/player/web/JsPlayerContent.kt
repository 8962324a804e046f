/*
 * Holds one content id; as a data class it gets equality, hashing and copy.
 */
package com.syritia.adplayermp.player.web

data class JsPlayerContent(val id: JsPlayerContentId)
