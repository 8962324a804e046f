/*
 * Wraps a tag id string in its own type so it is not mixed up with other strings.
 */
package com.syritia.adplayermp

@JvmInline
value class TagId(val value: String)
