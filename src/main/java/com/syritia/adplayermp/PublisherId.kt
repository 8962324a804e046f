/*
 * Wraps a publisher id string in its own type so it is not mixed up with other strings.
 */
package com.syritia.adplayermp

@JvmInline
value class PublisherId(val value: String)
