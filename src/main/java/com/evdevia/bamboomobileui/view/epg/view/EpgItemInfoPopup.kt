/*
 * Shows a centred modal dialog for one programme guide entry, with its thumbnail, title, time
 * range, an optional live badge and an optional description. The constructor inflates the layout
 * once, styles it from configured colours and fonts, and builds the single Dialog that every later
 * show reuses. The two public show methods each dismiss any open dialog, collect display strings
 * from their own input type, and pass them to showPopup. showPopup fills the shared views and
 * shows the dialog.
 */
package com.evdevia.bamboomobileui.view.epg.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.kaltura.client.utils.LogUtils
import com.evdevia.bamboomobileui.R
import com.evdevia.bamboomobileui.util.BambooDateUtils
import com.evdevia.bamboomobileui.view.epg.model.EPGEvent
import com.evdevia.pvpclient.models.PvpColors
import com.evdevia.pvpclient.models.PvpColors_
import com.evdevia.pvpclient.models.PvpHelper
import com.evdevia.pvpclient.models.PvpHelper_
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem
import com.evdevia.pvpclient.utils.PvpLocalizationHelper
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_
import com.squareup.picasso.Picasso

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EpgItemInfoPopup(context: Context) {

    var timer = Runnable { }

    private lateinit var mContext: Context

    private lateinit var wrapperView: CardView

    private lateinit var tvEpgTitle: TextView
    private lateinit var tvEpgDescription: TextView
    private lateinit var tvEpgTimeStart: TextView
    private lateinit var ivThumbnail: ImageView
    private lateinit var ivClose: ImageView
    private lateinit var icTime: ImageView
    private lateinit var tvLiveText: TextView
    private lateinit var ivLiveButton: ImageView
    private lateinit var liveContainer: LinearLayout

    private lateinit var containerView: View
    private lateinit var mDialog: Dialog
    private lateinit var dateFormat: DateFormat

    /**
     * Set by showEpgDialog to the event it was given and read there to build the title, times and
     * live flag.
     */
    private var epgItem: EPGEvent? = null

    private lateinit var pvpHelper: PvpHelper
    private lateinit var pvpColor: PvpColors
    private lateinit var pvpLocalizationHelper: PvpLocalizationHelper

    /**
     * The colour, helper and localization singletons are fetched before initViews because
     * initViews reads them to style the views.
     */
    init {
        mContext = context
        pvpColor = PvpColors_.getInstance_(mContext)
        pvpHelper = PvpHelper_.getInstance_(mContext)
        pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(context)

        initViews()
    }

    /**
     * Both show methods call this first, so the one shared dialog is closed before its views are
     * refilled and it is shown again.
     */
    fun dismissIfShowing() {
        if (mDialog.isShowing)
            mDialog.dismiss()
    }

    fun isShowing(): Boolean {
        return mDialog.isShowing
    }

    @SuppressLint("SetTextI18n")
    fun showEpgDialog(eventItem: EPGEvent, selectedProgram: Int, parentView: View) {
        dismissIfShowing()
        LogUtils.logDebug("DIALOG-->", "show")

        this.epgItem = eventItem

        // Formats 12-hour times with a marker in the device locale, for example 14:05 becomes
        // 02:05 PM in an English locale.
        dateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

        val title = this.epgItem?.title ?: ""
        // A null start or end falls back to 0, which still formats to a time instead of failing.
        val startDate = Date(this.epgItem?.start ?: 0)
        val endDate = Date(this.epgItem?.end ?: 0)
        val stDateValue = dateFormat.format(startDate)
        val endDateValue = dateFormat.format(endDate)
        val isCurrent = this.epgItem?.isCurrent ?: false
        var thumbnailUrl = ""
        var description = ""

        // A missing thumbnail leaves the URL empty, so the app logo is shown instead
        try {
            // An index outside scheduleItems, or any failure along this chain, lands in the catch.
            // The catch shows the popup at once with an empty thumbnail and an empty description,
            // and the description lookup is skipped.
            thumbnailUrl = eventItem.channel.pvpChannel
                .scheduleItems[selectedProgram]
                .entry
                .thumbnailUrl ?: ""
        } catch (e: Exception) {
            showPopup(thumbnailUrl, title, isCurrent, stDateValue, endDateValue, description)
            return
        }

        try {
            // This is reached only when the same index already worked above. A null anywhere in
            // the chain gives an empty description, and an exception also leaves it empty.
            description = this.epgItem?.channel?.pvpChannel?.scheduleItems?.let {
                it[selectedProgram]?.entry?.description
            } ?: run {
                ""
            }
        } catch (e: Exception) {
        }

        showPopup(thumbnailUrl, title, isCurrent, stDateValue, endDateValue, description)
    }

    /**
     * Every view is rewritten on each call, so nothing from a previous entry stays visible in the
     * reused dialog.
     */
    private fun showPopup(
        thumbnailUrl: String,
        title: String,
        isCurrent: Boolean,
        stDateValue: String,
        endDateValue: String,
        description: String
    ) {
        if (thumbnailUrl.length > 0) {
            val circularProgressDrawable = CircularProgressDrawable(mContext)
            circularProgressDrawable.setColorSchemeColors(
                    pvpColor.getParsingColorFromConfig("primaryHighlightColor")
            )
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.start()

            // The size values are appended as extra path segments on the thumbnail URL. The tinted
            // spinner shows until the image loads.
            Picasso.with(mContext)
                    .load("${thumbnailUrl}/height=500/width=240")
                    .placeholder(circularProgressDrawable)
                    .into(ivThumbnail)
        } else {
            Glide.with(mContext)
                    .load(R.drawable.app_logo)
                    .into(ivThumbnail)
        }

        tvEpgTitle.text = title
        // Joins the two preformatted times, for example 02:05 PM - 03:00 PM.
        tvEpgTimeStart.text = "$stDateValue - $endDateValue"

        // The live row is shown only for the current entry, with its label from the string
        // resource passed through the localization helper.
        if (isCurrent) {
            liveContainer.visibility = View.VISIBLE
            ivLiveButton.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.live_indicator))
            tvLiveText.text =
                    pvpLocalizationHelper.localizedString(mContext.getString(R.string.live))
        } else {
            liveContainer.visibility = View.GONE
        }

        if (description.isNotEmpty()) {
            tvEpgDescription.visibility = View.VISIBLE
            tvEpgDescription.text = description
        } else {
            tvEpgDescription.visibility = View.GONE
        }

        // The dim amount darkens what lies behind the dialog. The changed attributes are assigned
        // back to the window so that they take effect.
        val window = mDialog.window
        val windowParams = window?.attributes
        windowParams?.dimAmount = 0.7f
        windowParams?.gravity = Gravity.CENTER
        if (window != null) {
            window.attributes = windowParams
        }
        mDialog.show()
    }

    /**
     * Runs once from the constructor. Any exception is printed, and the fields after the failing
     * step stay unassigned.
     */
    private fun initViews() {
        try {
            val inflater = mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            this.containerView = inflater.inflate(R.layout.popup_epg_item, null)

            this.tvEpgTimeStart =
                    this.containerView.findViewById(R.id.tv_popup_epg_time_start)
            this.icTime =
                    this.containerView.findViewById(R.id.ic_timer_popup_epg_info)
            this.tvEpgTitle =
                    this.containerView.findViewById(R.id.tv_popup_epg_title)
            this.tvEpgDescription =
                    this.containerView.findViewById(R.id.tv_popup_epg_description)
            this.ivThumbnail =
                    this.containerView.findViewById(R.id.iv_popup_epg_item)
            this.ivClose =
                    this.containerView.findViewById(R.id.iv_popupepg_close)

            this.wrapperView =
                    this.containerView.findViewById(R.id.wrapper_popup_epg_info)

            this.liveContainer = this.containerView.findViewById(R.id.container_live)
            this.tvLiveText = this.containerView.findViewById(R.id.tv_epgpopup_live_text)
            this.ivLiveButton = this.containerView.findViewById(R.id.iv_epgpopup_live)

            // Title, time and live label use the primary text colour, and the description uses the
            // secondary one.
            this.tvEpgTitle.setTextColor(pvpColor.getParsingColorFromConfig("primaryTextColor"))
            this.tvEpgTimeStart.setTextColor(pvpColor.getParsingColorFromConfig("primaryTextColor"))
            this.tvEpgDescription.setTextColor(pvpColor.getParsingColorFromConfig("secondaryTextColor"))
            this.tvLiveText.setTextColor(pvpColor.getParsingColorFromConfig("primaryTextColor"))

            // The custom fonts apply only when the helper enables them. Otherwise the layout's own
            // typefaces remain.
            if (pvpHelper.isCustomFontsEnabled) {
                this.tvEpgTitle.typeface = pvpHelper.getCustomFont("700")
                this.tvEpgTimeStart.typeface = pvpHelper.getCustomFont("400")
                this.tvEpgDescription.typeface = pvpHelper.getCustomFont("400")
                this.tvLiveText.typeface = pvpHelper.getCustomFont("400")

            }

            // Both icons are tinted red whatever the configured colours are.
            this.icTime.imageTintList = ColorStateList.valueOf(Color.RED)
            this.ivLiveButton.imageTintList = ColorStateList.valueOf(Color.RED)

            // The card takes the configured background colour, with 90 passed as the transparency
            // argument.
            this.wrapperView.setCardBackgroundColor(
                    pvpColor.getParsingColorTransparencyFromConfig("backgroundColor", 90)
            )

            // mDialog is assigned only below, but this is fine because the lambda reads it on
            // click, after initViews has finished.
            this.ivClose.setOnClickListener {
                mDialog.dismiss()
            }

            mDialog = Dialog(mContext)
            // A transparent window background lets the card's own translucent background show
            // without a default frame.
            mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Tapping outside the card dismisses the dialog, just as the close icon does.
            mDialog.setCanceledOnTouchOutside(true)
            mDialog.setContentView(containerView)
        } catch (e: Exception) {
            println(e)
        }
    }

    /**
     * Start and end arrive already formatted from the caller. Only the end string may be extended
     * here, with the date.
     */
    fun showScheduleItemPopup(
        scheduleItem: PvpChannelScheduleItem,
        isCurrent: Boolean,
        startTime: String,
        endTime: String,
        date: Date
    ) {
        dismissIfShowing()
        dateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

        var title = ""
        var thumbnailUrl = ""
        var description = ""
        var endDateValue = ""

        try {
            title = scheduleItem.entry.getName(mContext)
            thumbnailUrl = scheduleItem.entry.thumbnailUrl ?: ""
            description = scheduleItem.entry.description ?: ""

            // For a date other than today, the date is appended to the end time, so 03:00 PM
            // becomes 03:00 PM, followed by the yyyy-MM-dd date.
            if (!BambooDateUtils.isToday(date)) {
                endDateValue =
                        "${endTime}, ${BambooDateUtils.formatDate("yyyy-MM-dd",
                                                                  date)}"
            } else {
                endDateValue = endTime
            }
        } catch (e: Exception) {
            LogUtils.logError("EPGITEMINFOPOPUP-->SHOWSCHEDULEITEMPOPUP",e.toString())
            endDateValue = endTime
        }

        showPopup(thumbnailUrl, title, isCurrent, startTime, endDateValue, description)
    }
}
