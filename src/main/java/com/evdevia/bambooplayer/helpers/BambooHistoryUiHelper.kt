/*
 * Controls a resume-info bar inside a given root view, with a localized message and a Start Over
 * button. showPlaybackHistoryInfo slides the bar in, focuses the button and schedules an automatic
 * hide after DURATION milliseconds. A click forwards to the callback and hides the bar at once.
 * The shared hideRunnable and hideHandler let each new show restart the countdown.
 */
package com.evdevia.bambooplayer.helpers

import android.content.Context
import android.graphics.Paint
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evdevia.bambooplayer.R
import com.evdevia.pvpclient.models.PvpHelper
import com.evdevia.pvpclient.models.PvpHelper_
import com.evdevia.pvpclient.utils.PvpLocalizationHelper
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_

/**
 * The view lookups run in init, so the root view must already contain the bar, message and button
 * ids.
 */
class BambooHistoryUiHelper(context: Context, view: View, callback: OnStartOverClickListener) {
    var mContext: Context? = null
    var mCallback: OnStartOverClickListener? = null

    lateinit var rootView: View
    lateinit var btnStartOver: TextView
    lateinit var tvInfo: TextView
    lateinit var wrapper: LinearLayout

    var pvpHelper: PvpHelper? = null

    var pvpLocalizationHelper: PvpLocalizationHelper? = null

    /**
     * Auto-hide delay in milliseconds, read each time the bar is shown.
     */
    var DURATION: Long = 5000

    private val hideRunnable = Runnable { hidePlaybackHistoryInfo() }
    private var hideHandler: Handler? = null

    init {
        this.mContext = context
        rootView = view
        this.mCallback = callback
        pvpHelper = PvpHelper_.getInstance_(mContext)
        pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(mContext)
        initViews()
    }

    private fun initViews() {
        tvInfo = rootView.findViewById(R.id.tv_playback_history_info)
        tvInfo.text = pvpLocalizationHelper?.localizedString(mContext?.getString(R.string.text_history_resume_info))
        wrapper = rootView.findViewById(R.id.container_history_resume)
        btnStartOver = rootView.findViewById(R.id.btn_playback_restart)
        btnStartOver.text = pvpLocalizationHelper?.localizedString(mContext?.getString(R.string.text_start_over))
        btnStartOver.setOnClickListener {
            mCallback?.onStartFromBeginingClicked()
            hidePlaybackHistoryInfo()
        }
        // Focus is enabled explicitly only on TV screens, where the button is reached by focus.
        if (pvpHelper?.isTvScreen == true) {
            btnStartOver.isFocusable = true
            btnStartOver.isFocusableInTouchMode = true
        }
        btnStartOver.isEnabled = true
        // On focus the button grows to 105% and gets an underline. On blur the underline bit is
        // cleared with a mask, which keeps the other paint flags intact.
        btnStartOver.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                val scale: Float
                if (hasFocus) {
                    scale = 1.05f
                    btnStartOver.paintFlags = btnStartOver.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                } else {
                    btnStartOver.paintFlags = btnStartOver.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                    scale = 1.0f
                }
                btnStartOver.scaleX = scale
                btnStartOver.scaleY = scale
            }
        }
        setupTheme()
    }

    private fun setupTheme() {
        if (pvpHelper?.isCustomFontsEnabled() == true) {
            tvInfo.typeface = pvpHelper?.getCustomFont("400")
            btnStartOver.typeface = pvpHelper?.getCustomFont("700")
        }
    }

    fun isVisible(): Boolean {
        return wrapper.visibility == View.VISIBLE
    }

    fun showPlaybackHistoryInfo() {
        if (wrapper.visibility == View.VISIBLE) {
            wrapper.visibility = View.GONE
        }

        wrapper.visibility = View.VISIBLE
        // The context is force-unwrapped here; it is set from the constructor argument in init.
        BambooPlayerUiUtils.slideRight(mContext!!, wrapper)

        btnStartOver.requestFocus()

        // Removing the runnable from the previous handler cancels an earlier pending hide, so
        // repeated shows restart the full countdown. Handler() binds to the calling thread's
        // Looper.
        hideHandler?.removeCallbacks(hideRunnable)
        hideHandler = Handler()
        hideHandler?.postDelayed(hideRunnable, DURATION)

    }

    fun hidePlaybackHistoryInfo() {
        // The early return makes a second hide a no-op, for example when the timer fires after a
        // click has already hidden the bar.
        if (wrapper.visibility == View.GONE) {
            return
        }

        BambooPlayerUiUtils.slideLeft(mContext!!, wrapper)
        wrapper.visibility = View.GONE

    }
}
