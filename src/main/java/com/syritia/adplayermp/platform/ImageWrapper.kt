package com.syritia.adplayermp.platform

// Holds image data either as raw bytes or as an already decoded drawable.
internal sealed class ImageWrapper {
    /**
     * The undecoded state, which is replaced by BitmapDrawable after the first decode.
     */
    class Bytes(val bytes: ByteArray) : ImageWrapper()
    class BitmapDrawable(val bitmap: android.graphics.drawable.BitmapDrawable) : ImageWrapper()
}
