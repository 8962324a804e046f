/*
 * Shows a one-time custom dialog that invites the user to rate the app, and on confirm hands off
 * to the Play In-App Review flow. displayReviewDialog checks and sets a stored flag and skips TV
 * screens. It then starts an asynchronous review-info request and builds the dialog and its views.
 * The request's listener fills reviewInfo, which the confirm button uses only if it has arrived by
 * the time of the click; cancel just dismisses.
 */
package com.evdevia.bamboomobileui.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.kaltura.client.utils.LogUtils
import com.evdevia.bamboomobileui.R
import com.evdevia.pvpclient.models.PvpColors
import com.evdevia.pvpclient.models.PvpColors_
import com.evdevia.pvpclient.models.PvpHelper
import com.evdevia.pvpclient.models.PvpHelper_
import com.evdevia.pvpclient.models.SharedPreferences_
import com.evdevia.pvpclient.utils.PvpLocalizationHelper
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_

class BambooReviewHelper(var activity: Activity){

    private var mActivity: Activity = activity

    private var pvpHelper: PvpHelper = PvpHelper_.getInstance_(mActivity)

    private var localizationHelper: PvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(mActivity)

    private var pvpColors: PvpColors = PvpColors_.getInstance_(mActivity)

    private var sharedPrefs: SharedPreferences_ = SharedPreferences_(mActivity)

    private lateinit var mReviewManager:ReviewManager
    /**
     * Assigned only in the completion listener of requestReviewFlow, so it may still be
     * uninitialized when the dialog's buttons are pressed.
     */
    private lateinit var reviewInfo:ReviewInfo

    private lateinit var dialog: Dialog
    private lateinit var container: LinearLayout
    private lateinit var tvTitle : TextView
    private lateinit var tvSubTitle : TextView
    private lateinit var btnConfirm : Button
    private lateinit var btnCancel : Button
    private lateinit var rateView: RatingBar

    init {
        mReviewManager = ReviewManagerFactory.create(mActivity)
        // The session count is read here only to log it.
        val appSessionCount: Int = sharedPrefs.appSessionCount().get()
        LogUtils.logDebug("SESSIONCOUNT-->", "count-->$appSessionCount")
    }

    fun displayReviewDialog(){
        val isReviewRequested = sharedPrefs.appReviewRequested().get()
        if(isReviewRequested)
            return
        // The flag is stored before the TV check and before the dialog is built, so a TV screen
        // also uses up the one request and the dialog never appears twice.
        sharedPrefs.appReviewRequested().put(true)
        if(pvpHelper.isTvScreen)
            return
        // Starting the request before the dialog gives it time to complete while the user reads
        // the prompt.
        initReviewRequest()
        dialog = Dialog(mActivity)
        dialog.setContentView(R.layout.layout_dialog_rateview)
        // The dialog is not cancelable, so it closes only through one of the two buttons.
        dialog.setCancelable(false)

        // This must follow setContentView, because initViews looks up every view inside the
        // dialog's layout.
        initViews()

        tvTitle.text = mActivity.getString(R.string.text_reviewdialog_title)
        tvSubTitle.text = mActivity.getString(R.string.text_reviewdialog_subtitle)
        dialog.show()
    }

    private fun initReviewRequest(){
        val request: Task<ReviewInfo> = mReviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            LogUtils.logDebug("REVIEWREQUESTINIT--", "IsComplete-->${task.isComplete} ---- IsSuccessfull--->${task.isSuccessful}")
            // On failure reviewInfo stays uninitialized, and confirm then only dismisses.
            if(task.isSuccessful) {
                reviewInfo = task.result
            }else{
                (task.exception as ReviewException).errorCode
            }
        }
    }

    private fun initViews(){
        container = dialog.findViewById(R.id.container_dialog_ratingview)
        tvTitle = dialog.findViewById(R.id.tv_rateview_title)
        tvSubTitle = dialog.findViewById(R.id.tv_rateview_subtitle)
        btnConfirm = dialog.findViewById(R.id.btn_ratingview_ok)
        btnCancel = dialog.findViewById(R.id.btn_ratingview_cancel)
        rateView = dialog.findViewById(R.id.rateview_review)
        // These settings make the bar a fixed display of 5 out of 5 stars that the user cannot
        // change.
        rateView.stepSize = 1.0F
        rateView.setIsIndicator(true)
        rateView.numStars = 5
        rateView.max = 5
        rateView.rating = 5.0F
        val stars = rateView.progressDrawable
        // SRC_ATOP tints the star drawable with the rating colour while keeping its shape.
        stars.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(mActivity, R.color.rating_bar_color), BlendModeCompat.SRC_ATOP)


        container.setBackgroundColor(pvpColors.getParsingColorFromConfig("backgroundColor"))
        tvTitle.setTextColor(pvpColors.getParsingColorFromConfig("primaryTextColor"))
        tvSubTitle.setTextColor(pvpColors.getParsingColorFromConfig("secondaryTextColor"))
        if(pvpHelper.isCustomFontsEnabled) {
            tvTitle.typeface = pvpHelper.getCustomFont("700")
            tvSubTitle.typeface = pvpHelper.getCustomFont("400")
        }
        val colorPrimary = pvpColors.getParsingColorFromConfig("buttonPrimaryColor")
        // Both buttons take their colour from one configured primary colour, passed to
        // lightenColor with different factors.
        btnConfirm.setBackgroundColor(pvpColors.lightenColor(colorPrimary, 0.4f))
        btnCancel.setBackgroundColor(pvpColors.lightenColor(colorPrimary, 0.9f))

        btnConfirm.setTextColor(pvpColors.getParsingColorFromConfig("buttonTextPrimaryColor"))
        btnCancel.setTextColor(Color.BLACK)

        btnConfirm.setOnClickListener {
            dialog.dismiss()
            // The guard keeps the review flow from launching before the asynchronous request has
            // supplied reviewInfo.
            if(::reviewInfo.isInitialized) mReviewManager.launchReviewFlow(mActivity, reviewInfo)
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

    }
}
