package com.syritia.adplayer.player.web

import android.graphics.Bitmap
import android.webkit.WebChromeClient

/**
 * Only the default video poster is overridden; other callbacks keep WebChromeClient behaviour.
 */
internal class PlayerChromeClient : WebChromeClient() {
    // 1x1 transparent poster hides the default play-icon placeholder
    override fun getDefaultVideoPoster(): Bitmap =
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { setPixel(0, 0, 0) }
}
