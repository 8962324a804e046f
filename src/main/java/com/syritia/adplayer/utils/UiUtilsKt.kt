/*
 * Helpers that map a view's drawing rectangle into an ancestor's coordinates, tint a button by
 * color multiplication, and name visibility constants.
 */
@file:JvmName("UiUtilsKt")

package com.syritia.adplayer.utils

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button

internal fun View.getDrawingRectRelative(rect: Rect, viewGroup: ViewGroup) {
    getDrawingRect(rect)
    // Throws IllegalArgumentException when this view is not a descendant of viewGroup.
    viewGroup.offsetDescendantRectToMyCoords(this, rect)
}

@Suppress("DEPRECATION")
internal fun setButtonColor(btn: Button, color: Int) {
    // BlendModeColorFilter exists only from API 29, so older devices use the deprecated PorterDuff
    // overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        btn.background.colorFilter = BlendModeColorFilter(color, BlendMode.MULTIPLY)
    } else {
        btn.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }
}

// :nodoc:
fun View.getVisibilityDescription(visibility: Int): String = when(visibility) {
    View.VISIBLE -> "VISIBLE"
    View.INVISIBLE -> "INVISIBLE"
    View.GONE -> "GONE"
    else -> "UNKNOWN"
}
