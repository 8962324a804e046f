/*
 * Maps position names from configuration text to Android Gravity flags, which split into vertical
 * and horizontal parts for layout.
 */
package com.syritia.adplayer.web.config

import android.view.Gravity

enum class AVGravity(val nativeGravity: Int)
{
    UnknownDefault(Gravity.BOTTOM or Gravity.RIGHT),
    TopLeft(Gravity.TOP or Gravity.LEFT),
    TopRight(Gravity.TOP or Gravity.RIGHT),
    BottomLeft(Gravity.BOTTOM or Gravity.LEFT),
    BottomRight(Gravity.BOTTOM or Gravity.RIGHT),
    /**
     * BeforeLabel and AfterLabel share the native gravity of TopLeft and TopRight, so only the
     * enum constant tells them apart.
     */
    BeforeLabel(Gravity.TOP or Gravity.LEFT),
    AfterLabel(Gravity.TOP or Gravity.RIGHT);

    val nativeVertical: Int get()
    {
        // For TopRight this yields Gravity.TOP, and nativeHorizontal yields Gravity.RIGHT.
        return nativeGravity and Gravity.VERTICAL_GRAVITY_MASK; // & 0x70
    }

    val nativeHorizontal: Int get()
    {
        return nativeGravity and Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    companion object
    {
        fun parseFromString(value: String?): AVGravity
        {
            // A null value throws at the non-null assertion; matching ignores case, so "TOP-LEFT"
            // gives TopLeft, and any unlisted text falls to UnknownDefault.
            if ("top-left".equals(value!!, true))
            {
                return TopLeft;
            }
            else if ("top-right".equals(value, true))
            {
                return TopRight;
            }
            else if ("bottom-left".equals(value, true))
            {
                return BottomLeft;
            }
            else if ("bottom-right".equals(value, true))
            {
                return BottomRight;
            }
            else if ("before-label".equals(value, true))
            {
                return BeforeLabel;
            }
            else if ("after-label".equals(value, true))
            {
                return AfterLabel;
            }
            return UnknownDefault;
        }

    }
}
