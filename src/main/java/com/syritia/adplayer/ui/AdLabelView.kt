/*
 * A text view styled as a centered, single-line, all-caps gray label on white, whose text size is
 * reset from the view's size each time the size changes.
 */
package com.syritia.adplayer.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * <p>
 * Single-line label whose text size follows the view size</p>
 */
class AdLabelView : AppCompatTextView {

    /**
     * A null context throws at the !! before the view is built.
     */
    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Half the shorter side in pixels, e.g. a 40 by 100 view gets 20 px text.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, w.coerceAtMost(h) * .5f)
    }

    private fun init() {
        this.setBackgroundColor(Color.WHITE)
        this.setTextColor(Color.GRAY)
        this.includeFontPadding = false
        this.textSize = (width.coerceAtMost(height)).toFloat()
        this.gravity = Gravity.CENTER
        maxLines = 1
        isAllCaps = true
    }
}
