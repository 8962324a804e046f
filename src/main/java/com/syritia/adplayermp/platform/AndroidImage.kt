/*
 * Extension functions that read and replace the mutable wrapper of a PlatformImage, so getDrawable
 * and getBitmapDrawable share one cached decode per image.
 */
package com.syritia.adplayermp.platform

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

// Decodes the raw bytes on first use and keeps the decoded drawable in the wrapper.
fun PlatformImage.getBitmapDrawable(context: Context): BitmapDrawable {
    return when (val wrapperValue = wrapper) {
        is ImageWrapper.Bytes -> {
            // The context's resources are used only on this first decode, and later calls ignore
            // whatever context they are given.
            val drawable = ImageWrapper.BitmapDrawable(
                BitmapDrawable(
                    context.resources,
                    BitmapFactory.decodeByteArray(
                        wrapperValue.bytes,
                        0,
                        wrapperValue.bytes.size
                    )
                )
            )
            // Swapping the wrapper sends every later call down the BitmapDrawable branch, which
            // returns this same drawable instance.
            wrapper = drawable
            drawable.bitmap
        }

        is ImageWrapper.BitmapDrawable -> wrapperValue.bitmap
    }
}

fun PlatformImage.getDrawable(context: Context): Drawable {
    return getBitmapDrawable(context)
}
