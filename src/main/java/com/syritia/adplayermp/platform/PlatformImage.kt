/*
 * Holds image data that starts as raw bytes and is decoded on demand.
 */
package com.syritia.adplayermp.platform

class PlatformImage internal constructor(bytes: ByteArray) {
    internal var wrapper: ImageWrapper = ImageWrapper.Bytes(bytes)
}
