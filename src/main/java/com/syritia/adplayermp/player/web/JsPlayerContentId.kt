/*
 * Wraps a content id string in its own type, compared by the string value.
 */
package com.syritia.adplayermp.player.web

@JvmInline
value class JsPlayerContentId(val value: String)
