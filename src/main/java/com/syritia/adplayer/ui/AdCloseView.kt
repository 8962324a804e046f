/*
 * Draws a close control: a translucent black background, either filling the view or as a circle,
 * with a two-line cross and a border on top. The cross and border turn red while the view is
 * pressed or focused. Size changes fix the circle bounds that onDraw later uses.
 */
package com.syritia.adplayer.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * <p>
 * Close button drawn as a cross over a translucent background</p>
 */
class AdCloseView : View {
    companion object {
        private const val DEFAULT_FOREGROUND = Color.WHITE

        private val PRESSED_FOREGROUND = Color.argb(255, 252, 13, 27)

        private val FOCUSED_FOREGROUND = Color.argb(255, 252, 13, 27)

        /**
         * Stroke width in dp; init and onSizeChanged multiply it by display density, so at density
         * 2 it is 4 px.
         */
        private const val STROKE_WIDTH = 2
    }

    /**
     * When true and mCircleRect is set, onDraw paints a circle background and circle border
     * instead of filling the view and outlining its edges.
     */
    private var mDrawCircle = false
    private var mCircleRect: RectF? = null
    private val mBackground = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mForeground = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        mBackground.color = Color.argb(135, 0, 0, 0)
        mForeground.color = DEFAULT_FOREGROUND
        mForeground.strokeWidth = (STROKE_WIDTH * context.resources.displayMetrics.density)
        mForeground.style = Paint.Style.STROKE
        isClickable = true
        isFocusable = true
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Pressed wins over focus, and the old color is kept so the view redraws only when the
        // state change actually alters it.
        val fg = mForeground.color

        if (isPressed) {
            mForeground.color = PRESSED_FOREGROUND
        } else if (hasFocus()) {
            mForeground.color = FOCUSED_FOREGROUND
        } else {
            mForeground.color = DEFAULT_FOREGROUND
        }
        if (fg != mForeground.color) {
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // inset the circle by the stroke width so it fits inside the view
        val margin = (STROKE_WIDTH * context.resources.displayMetrics.density)
        // Example: a 48 px view at density 2 gets a rect from 4 to 44 on each axis.
        mCircleRect = RectF(margin, margin, w - margin, h - margin)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = this.width
        val height = this.height
        val widthF = width.toFloat()
        val heightF = height.toFloat()
        // The cross spans 32% to 68% of each side: in a 100 px square its lines run from (32,32)
        // to (68,68) and from (32,68) to (68,32).
        val widthI = width * .32f
        val heightI = height * .32f

        val cr = mCircleRect
        if (mDrawCircle && cr != null) {
            // draw background circle
            canvas.drawArc(cr, 0f, 360f, true, mBackground)
        } else {
            // draw background rect
            canvas.drawPaint(mBackground)
        }
        canvas.drawLine(widthI, heightI, widthF - widthI, heightF - heightI, mForeground)
        canvas.drawLine(widthI, heightF - heightI, widthF - widthI, heightI, mForeground)
        if (!mDrawCircle || mCircleRect == null) {
            canvas.drawLine(0f, 0f, widthF, 0f, mForeground) // T
            canvas.drawLine(widthF, 0f, widthF, heightF, mForeground) // R
            canvas.drawLine(0f, heightF, widthF, heightF, mForeground) // B
            canvas.drawLine(0f, heightF, 0f, 0f, mForeground) // L
        } else {
            // draw circle border
            canvas.drawArc(mCircleRect!!, 0f, 360f, true, mForeground)
        }
    }
}
