package com.syritia.adplayer.player.web

import com.syritia.adplayermp.platform.log
import java.io.IOException
import java.io.InputStream

/**
 * The body of a response AdServerWebClient fetched natively, handed to the WebView: reads pass
 * through, and a failing read or the close is logged under [tag].
 */
internal class MyInputStream(private val tag: String, private val inputStream: InputStream) : InputStream() {
    override fun read(): Int = logged { inputStream.read() }

    override fun read(b: ByteArray, off: Int, len: Int): Int = logged { inputStream.read(b, off, len) }

    override fun available(): Int = inputStream.available()

    override fun close() {
        log(tag, "close() called")
        inputStream.close()
    }

    private inline fun logged(read: () -> Int): Int = try {
        read()
    } catch (e: IOException) {
        log(tag, "read failed: ${e.message}")
        throw e
    }
}
