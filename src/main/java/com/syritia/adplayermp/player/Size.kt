package com.syritia.adplayermp.player

/** A width in pixels. */
@JvmInline
value class Width(val value: Int)

/** A height in pixels. */
@JvmInline
value class Height(val value: Int)
