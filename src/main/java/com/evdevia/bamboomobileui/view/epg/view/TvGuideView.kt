/*
 * Shows one channel's program guide as a horizontal strip of dates above a vertical timeline of
 * programs for the selected date. The constructor reads a guide offset setting, and only when it
 * is non-empty does it build the adapters, the date list, the views and the theme, and mark the
 * guide available. Setting the playing channel, picking a date or showing the view calls
 * fetchEpgData. fetchEpgData serves a per-date cache, or it requests the schedule, trims it to the
 * day's range, aligns the program edges, and caches and rebinds on the main thread.
 * setTimelineAdapter then highlights and scrolls to the program airing now, while program clicks
 * and close go to the supplied listener.
 */
package com.evdevia.bamboomobileui.view.epg.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.kaltura.client.utils.LogUtils
import com.evdevia.bamboomobileui.R
import com.evdevia.bamboomobileui.util.BambooDateUtils
import com.evdevia.bamboomobileui.util.BambooUiHelper
import com.evdevia.bamboomobileui.view.adapter.tvguide.TvGuideDateAdapter
import com.evdevia.bamboomobileui.view.adapter.tvguide.TvGuideTimeLineAdapter
import com.evdevia.bamboomobileui.view.adapter.tvguide.programClickListener
import com.evdevia.bamboomobileui.view.adapter.tvguide.tvGuideDateInterface
import com.evdevia.pvpclient.models.PvpChannelModel
import com.evdevia.pvpclient.models.PvpChannelModelCallback
import com.evdevia.pvpclient.models.PvpChannelModel_
import com.evdevia.pvpclient.models.PvpColors
import com.evdevia.pvpclient.models.PvpColors_
import com.evdevia.pvpclient.models.PvpHelper
import com.evdevia.pvpclient.models.PvpHelper_
import com.evdevia.pvpclient.objects.PvpChannel
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem
import com.evdevia.pvpclient.utils.PvpLocalizationHelper
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class TvGuideView(
    context: Context,
    guideViewClickListener: onGuideViewClickListener
) : RelativeLayout(context) {
    private lateinit var parentView: View
    private lateinit var pvpHelper: PvpHelper
    private lateinit var uiHelper: BambooUiHelper
    private lateinit var localizationHelper: PvpLocalizationHelper
    private lateinit var pvpColors: PvpColors
    private lateinit var rvDate: RecyclerView
    private lateinit var rvTimeLine: RecyclerView
    private lateinit var ivTimer: ImageView
    private lateinit var tvTextGuide: TextView
    private lateinit var ivTvGuideClose: ImageButton
    private lateinit var containerTvGuide: LinearLayout
    private var skeletonLayout: SkeletonLayout? = null
    private lateinit var divider1: View
    private lateinit var divider2: View
    private var pvpChannelModel: PvpChannelModel? = null

    /**
     * Last schedule response; its items are replaced by the trimmed list when any program survives
     * trimming.
     */
    private var channelScheduledata: PvpChannel? = null
    private var tvGuideDateAdapter: TvGuideDateAdapter? = null
    private var tvGuideTimelineAdapter: TvGuideTimeLineAdapter? = null
    /**
     * Becomes true only at the end of a successful init, so fetchEpgData never touches views or
     * adapters that were not set up.
     */
    private var tvGuideAvailable = false

    /**
     * Dates shown in the strip in ascending order; dateSelectionIndex indexes into it. Starts
     * empty and is filled once by initializeDateFilters.
     */
    private var dateFilter: Array<Date>? = arrayOf()
    /**
     * Trimmed schedules keyed by the millisecond value of the exact Date held in dateFilter, not
     * by a day start; cleared whenever the playing channel changes.
     */
    private lateinit var scheduleMap: HashMap<Long, List<PvpChannelScheduleItem>>

    /**
     * Either "back:forward" day counts or a single forward day count; an empty value leaves the
     * guide disabled.
     */
    private lateinit var timeOffset: String
    var tvGuideViewShowing = false
    /**
     * Must be set before a date is picked or showHideView shows the view, because both dereference
     * it with !!.
     */
    private var currentlyPlayingItem: PvpChannel? = null

    /**
     * Index of the program airing now within the bound timeline list, or -1 when none covers the
     * current time.
     */
    private var selectedChannelIndex = -1
    private var dateSelectionIndex = 0

    private var mGuideViewClickListener : onGuideViewClickListener? = null

    init {

        scheduleMap = HashMap()
        val inflater = LayoutInflater.from(context)
        mGuideViewClickListener = guideViewClickListener
        parentView = inflater.inflate(R.layout.view_tv_guide, this, true)

        pvpHelper = PvpHelper_.getInstance_(context)
        pvpColors = PvpColors_.getInstance_(context)
        uiHelper = BambooUiHelper(context)
        pvpChannelModel = PvpChannelModel_.getInstance_(context)
        localizationHelper = PvpLocalizationHelper_.getInstance_(context)
        timeOffset = pvpHelper.getTvGuideOffset()


        if (timeOffset.isNotEmpty()) {


            tvGuideDateAdapter = TvGuideDateAdapter(object : tvGuideDateInterface {
                override fun onDateSelectionChanged(selectedDate: Int) {
                    dateSelectionIndex = selectedDate
                    // Refetches for the newly chosen date, served from the cache when that date
                    // was already loaded for this channel.
                    fetchEpgData(currentlyPlayingItem!!)

                }

                override fun onFocusChangeRequested() {
                    // Timeline focus is turned off on every rebind in setTimelineAdapter and only
                    // comes back through this request.
                    tvGuideTimelineAdapter?.setEnableFocus(true)
                    tvGuideTimelineAdapter?.notifyDataSetChanged()
                }
            })
            tvGuideTimelineAdapter = TvGuideTimeLineAdapter(context,object : programClickListener {
                override fun onProgramClicked(channelId: Long, scheduleItem: PvpChannelScheduleItem) {
                    mGuideViewClickListener?.onProgramClicked(channelId,scheduleItem)
                }


            })

            // The order matters: initViews hands dateFilter and dateSelectionIndex to the date
            // adapter, so the dates must exist first, and setupTheme needs the views found by
            // initViews.
            initializeDateFilters()
            initViews()
            setupTheme()
            tvGuideAvailable = true
        }
    }

    /**
     * Returns the index of the first date on the same calendar day as now. It falls back to 0 when
     * nothing matches or when any exception is raised while scanning.
     */
    fun getCurrentDateIndex():Int{
        try {
            for (s in 0..(dateFilter?.size?: 0)) {
                val date = dateFilter?.get(s) ?: Date()
                val currentDate = Date()
                if (BambooDateUtils.isSameDate(currentDate, date)) {
                    return s
                }
            }
        }catch (e:Exception){

        }
        return 0
    }

    /**
     * Example with "2:3" and catch-up on: today goes in first, then +1..+3 days are appended.
     * Next, s=1 inserts yesterday at index 0 and s=2 inserts two days ago at index 0, giving
     * [-2,-1,today,+1,+2,+3] with today at index 2.
     */
    private fun initializeDateFilters() {
        val dates = dateFilter?.toMutableList()
        if (timeOffset.contains(":")) {
            val timeOffsetArray = timeOffset.split(":")
            val timeOffsetBackwards = timeOffsetArray[0].toInt()
            val timeOffsetForward = timeOffsetArray[1].toInt()
            // Today and the future dates keep the current time of day, and that value becomes
            // their cache key.
            dates?.add(Calendar.getInstance().time)
            for (s in 1..timeOffsetForward) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, s)
                dates?.add(calendar.time)
            }

            // With catch-up disabled the backward count is ignored and the strip starts at today.
            val catchupEnabled = pvpHelper.getCatchUpEnabled()
            if (catchupEnabled) {
                for (s in 1..timeOffsetBackwards) {
                    val calendar = Calendar.getInstance()
                    // Past dates are normalised to 1:00:00.000 AM of their day before shifting
                    // back s days.
                    calendar.set(Calendar.HOUR, 1)
                    calendar.set(Calendar.AM_PM, Calendar.AM)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    calendar.set(Calendar.MILLISECOND, 0)
                    calendar.add(Calendar.DATE, -s)
                    dates?.add(0, calendar.time)
                }
            }
        } else {
            dates?.add(Calendar.getInstance().time)
            // A single value such as "3" gives today plus three following days.
            val upcomingDate = timeOffset.toInt()
            for (s in 1..upcomingDate) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, s)
                dates?.add(calendar.time)
            }
        }

        dateFilter = dates?.toTypedArray()
        dateSelectionIndex = getCurrentDateIndex()
    }

    /**
     * If the guide is disabled, tvTextGuide was never initialised, so this throws and the
     * exception is swallowed before the channel is stored.
     */
    fun setCurrentlyPlayingItem(pvpChannel: PvpChannel) {
        try {
            tvTextGuide.text = pvpChannel.name
            Glide.with(context).load(pvpChannel.entry.thumbnailUrl).into(ivTimer)
            // The cache is cleared when the ids differ (case-sensitive), which includes the first
            // call, when no channel is stored yet.
            if (!currentlyPlayingItem?.getId().equals(pvpChannel.getId(), false)) {
                scheduleMap.clear()
            }
            currentlyPlayingItem = pvpChannel
            fetchEpgData(pvpChannel)
        }catch (error:Exception){}
    }

    private fun fetchEpgData(channelData: PvpChannel) {
        if (!tvGuideAvailable) return
        val startDate = dateFilter?.get(dateSelectionIndex)
        // A cache hit only rebinds the timeline and never shows the loading state.
        if (scheduleMap.containsKey(startDate?.time)) {
            setTimelineAdapter()
            return
        }
        val initialDateRange = BambooDateUtils.getStartingDateRange(startDate!!)
        val endDate = BambooDateUtils.getEndDateRange(startDate)
        // Range bounds are turned into epoch seconds, the unit the schedule items' start and end
        // times are compared in throughout this method.
        val rangeStart = initialDateRange.time / 1000L
        val rangeEnd = endDate.time / 1000L
        LogUtils.logDebug("STARTRANGE-->DATE","Range---${rangeStart}--end---$rangeEnd")

        // The loading state is cleared on failure or in the posted success block. If processing
        // the success result throws, the error is only logged and the loading state stays on.
        showLoadingState(true)
        pvpChannelModel?.getScheduleForChannel(
            channelData,
            rangeStart,
            rangeEnd,
            object : PvpChannelModelCallback {
                override fun channelRequestSuccess(result: PvpChannel?) {}
                override fun channelRequestSuccess(result: ArrayList<PvpChannel>?) {}
                override fun channelEpgRequestSuccess(result: ArrayList<PvpChannel>?, total: Int) {}
                override fun channelRequestFail() {
                    // The state change is posted to the main looper so the view update runs on the
                    // UI thread.
                    Handler(Looper.getMainLooper()).post { showLoadingState(false) }
                }
                override fun channelScheduleRequestSuccess(result: PvpChannel?) {
                    try {

                        // The configured slot is in seconds. A value of 0 defaults to 30 minutes
                        // on TV and 15 minutes otherwise, and it is then scaled to milliseconds:
                        // on a phone 0 becomes 900 and then 900000.
                        var slotWidthMs = pvpHelper.getEpgTimeSlot().toInt()
                        if(slotWidthMs==0){
                            slotWidthMs = if(pvpHelper.isTvScreen()){
                                30*60
                            }else{
                                15*60
                            }
                        }
                        slotWidthMs *= 1000

                        LogUtils.logDebug("CHANNELSCHEDULEREQUESTSUCCESS:","result found")
                        channelScheduledata = result
                        val startTimestamp = (initialDateRange.time/1000L)
                        val endTimestamp = (endDate.time/1000L)
                        var updatedPrograms = ArrayList<PvpChannelScheduleItem>()
                        val startTimeFormatted = BambooDateUtils.formatDate("hh:mm aa", Date((startTimestamp * 1000L)))
                        val endTimeFormatted = BambooDateUtils.formatDate("hh:mm aa", Date((endTimestamp * 1000L)))
                        val programsList = channelScheduledata?.getScheduleItems()?:ArrayList()

                        programsList.forEachIndexed { index, pvpChannelScheduleItem ->

                            var programStartTime = pvpChannelScheduleItem.getStartTimeFromSchedule()
                            val programEndTime = pvpChannelScheduleItem.getEndTimeFromSchedule()
                            val programStartTimeFormatted = BambooDateUtils.formatDate("hh:mm aa dd/MMMM/yyyy", Date((programStartTime * 1000L)), true)
                            val programEndTimeFormatted = BambooDateUtils.formatDate("hh:mm aa dd/MMMM/yyyy", Date((programEndTime * 1000L)), true)
                            // Every item first gets a full "start-end" text with dates; items
                            // lying wholly inside the range later have it cut to the start time.
                            pvpChannelScheduleItem.time = "$programStartTimeFormatted-$programEndTimeFormatted"

                            // A program running over the range start is kept only if the part
                            // after the start reaches half a slot. With a 15-minute slot, a
                            // program ending 10 minutes after the start gives 600000 ms, which is
                            // at least 450000, so it is kept; one ending 5 minutes after gives
                            // 300000, so it is dropped. Programs that end at or before the range
                            // start, or start after its end, match no branch and are dropped.
                            if(programStartTime<=startTimestamp && programEndTime>startTimestamp){

                                val timePlayed = (programEndTime - startTimestamp)*1000L
                                if(timePlayed>=(slotWidthMs/2)){
                                    LogUtils.logDebug("TVGUIDEVIEW_ADDED_TIME_1","starttime-->$programStartTimeFormatted--endtime->$programEndTimeFormatted")
                                    updatedPrograms.add(pvpChannelScheduleItem)
                                }

                            }else if(programStartTime>=startTimestamp) {
                                // A program that lies wholly inside the range starts visually
                                // where the previous kept program ends, so the row has no gaps or
                                // overlaps. Its time text is cut to the start time only. A program
                                // that starts inside the range but ends after it is kept only if
                                // at least half a slot of it falls inside the range.
                                if (programStartTime <= endTimestamp && programEndTime <= endTimestamp) {

                                    if(updatedPrograms.size>0){
                                        // The program is stretched back to meet the previous kept
                                        // program, so a gap in the source schedule does not show
                                        // as a gap in the row.
                                        pvpChannelScheduleItem.alignedStartTime = updatedPrograms[updatedPrograms.size-1].getEndTimeFromSchedule()
                                    }
                                    LogUtils.logDebug("TVGUIDEVIEW_ADDED_TIME_2","starttime-->$programStartTimeFormatted--endtime->$programEndTimeFormatted")

                                    pvpChannelScheduleItem.time = programStartTimeFormatted
                                    updatedPrograms.add(pvpChannelScheduleItem)

                                } else if (programStartTime <= endTimestamp && programEndTime >= endTimestamp) {

                                    // Example with a 15-minute slot: a program starting 7 minutes
                                    // before the range end gives 420000 ms, below 450000, so it is
                                    // dropped.
                                    val timePlayed = (endTimestamp-programStartTime)*1000L
                                    if(timePlayed>=(slotWidthMs/2)) {
                                        if(updatedPrograms.size>0){
                                            pvpChannelScheduleItem.alignedStartTime = updatedPrograms[updatedPrograms.size-1].getEndTimeFromSchedule()
                                        }
                                        LogUtils.logDebug("TVGUIDEVIEW_ADDED_TIME_3","starttime-->$programStartTimeFormatted--endtime->$programEndTimeFormatted")
                                        updatedPrograms.add(pvpChannelScheduleItem)
                                    }

                                }
                            }

                        }

                        // The first kept program is pinned to the range start and the last to the
                        // range end so the row spans the whole day. If nothing was kept, the
                        // response's untrimmed items stay in place and are the ones cached.
                        if(updatedPrograms.size>0){
                            updatedPrograms[0].alignedStartTime = startTimestamp.toInt()
                            updatedPrograms[updatedPrograms.size-1].alignedEndTime = endTimestamp.toInt()
                            channelScheduledata?.setScheduleItems(updatedPrograms)
                        }


                        // A null result makes this throw, which the catch only logs.
                        val scheduleItems = channelScheduledata?.getScheduleItems()!!
                        val handler = Handler(Looper.getMainLooper())
                        // The cache write is skipped when the channel changed while the request
                        // was in flight, so a late response is not stored. The timeline still
                        // rebinds, but it reads only the cache for the current selection. The key
                        // is the date captured when the request started.
                        handler.postDelayed({
                            if (currentlyPlayingItem?.getId() == channelData.getId()) {
                                scheduleMap.put(
                                    startDate.time,
                                    scheduleItems
                                )
                            }
                            showLoadingState(false)
                            setTimelineAdapter()
                        }, 20)

                    }catch (e:Exception){
                        LogUtils.logError("TVGUIDE_CHANNELREQUESTSUCESS",e.toString())
                    }
                }
            })
    }

    /**
     * Binds the cached schedule for the selected date, or an empty list when none is cached, and
     * finds the first program whose start-to-end range, inclusive at both ends, contains the
     * current time.
     */
    private fun setTimelineAdapter() {
        val startDate = dateFilter?.get(dateSelectionIndex)
        var updatedSchedules: List<PvpChannelScheduleItem> = scheduleMap[startDate?.time] ?: emptyList()
        val currentTime =  (System.currentTimeMillis() / 1000L)

        // The helper's server time offset is subtracted from the device clock in seconds before
        // matching against program times.
        val localTime = currentTime - pvpHelper.getServerTimeOffset()
        selectedChannelIndex = -1
        for (s in 0 until updatedSchedules.size) {
            val scheduleItem = updatedSchedules[s]
            if (localTime >= scheduleItem.getStartTimeFromSchedule() && localTime <= scheduleItem.getEndTimeFromSchedule()) {
                selectedChannelIndex = s
                break
            }
        }
        LogUtils.logDebug("Currentlyplaying_item",selectedChannelIndex.toString())

        tvGuideTimelineAdapter?.setEnableFocus(false)
        tvGuideTimelineAdapter?.setSelectedTimeIndex(selectedChannelIndex)
        tvGuideTimelineAdapter?.refreshViews(updatedSchedules)
        val rvTimelineLayoutManager = rvTimeLine.layoutManager as LinearLayoutManager
        // With no live program the timeline scrolls to the top; otherwise the live program sits
        // 100 px from the top edge.
        val scrollTimeLineToPosition = if (selectedChannelIndex >= 0) selectedChannelIndex else 0
        rvTimelineLayoutManager.scrollToPositionWithOffset(scrollTimeLineToPosition,100)

    }

    /**
     * The timeline list and the skeleton swap visibility. The skeleton animation is only started
     * off TV; on TV the skeleton is just made visible.
     */
    private fun showLoadingState(show: Boolean) {
        if (show) {
            rvTimeLine.visibility = View.GONE
            if (!pvpHelper.isTvScreen()) {
                skeletonLayout?.showSkeleton()
            }
            skeletonLayout?.visibility = View.VISIBLE
        } else {
            skeletonLayout?.visibility = View.GONE
            rvTimeLine.visibility = View.VISIBLE
        }
    }

    private fun setupTheme() {

        tvTextGuide.setTextColor(pvpColors.getParsingColorFromConfig("epgTextColor"))

        ivTvGuideClose.setColorFilter(pvpColors.getParsingColorFromConfig("primaryColor"))
        // Both dividers fade from 30 to 90 and back to 30 transparency of the primary colour
        // across their width.
        divider1.background = createDividerGradientDrawable(
            intArrayOf(
                pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30),
                pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 90),
                pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30)
            )
        )

        divider2.background = createDividerGradientDrawable(
            intArrayOf(
                pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30),
                pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 90),
                pvpColors.getParsingColorTransparencyFromConfig("primaryColor", 30)
            )
        )

        if(pvpHelper.isCustomFontsEnabled()) {
            tvTextGuide.typeface = pvpHelper.getCustomFont("700")
        }


    }

    private fun initViews() {
        rvDate = findViewById(R.id.rv_guide_date)
        rvTimeLine = findViewById(R.id.rv_guide_timeline)
        ivTimer = findViewById(R.id.iv_timer)
        tvTextGuide = findViewById(R.id.tv_text_tvguide)
        ivTvGuideClose = findViewById(R.id.iv_tvguide_close)
        divider1 = findViewById(R.id.divider_tvguide1)
        divider2 = findViewById(R.id.divider_tvguide2)
        skeletonLayout = findViewById(R.id.skeletonLayout)
        containerTvGuide = findViewById(R.id.container_tv_guide)

        skeletonLayout?.showShimmer = true
        // On TV the shimmer cycle lasts 40 seconds against 3 seconds elsewhere.
        val shimmerDurationInMillis =
            if (pvpHelper.isTvScreen()) 40000L else 3000L
        skeletonLayout?.shimmerDurationInMillis = shimmerDurationInMillis
        // Requires the inflated layout to contain the skeleton view; otherwise this throws during
        // construction.
        uiHelper.setupSkeletonTheme(skeletonLayout!!)

        ivTvGuideClose.setOnClickListener { closeTvGuideView() }

        tvTextGuide.text = localizationHelper.localizedString(context.getString(com.evdevia.bambooplayer.R.string.text_tv_guide))

        tvGuideDateAdapter?.setupData(dateFilter ?: arrayOf())

        rvDate.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        tvGuideDateAdapter?.selectedPosition = dateSelectionIndex
        rvDate.adapter = tvGuideDateAdapter
        rvDate.layoutManager?.scrollToPosition(dateSelectionIndex)
        rvTimeLine.layoutManager = LinearLayoutManager(context)
        rvTimeLine.adapter = tvGuideTimelineAdapter

        // On TV the close button is hidden, so closing goes through closeTvGuideView called from
        // outside.
        if(pvpHelper.isTvScreen()) {
            ivTvGuideClose.visibility = View.GONE
        }


    }

    /**
     * Resets the strip to today without refetching, so the next showHideView loads today's
     * schedule. Errors are swallowed, and the listener is not called if an earlier step throws.
     */
    fun closeTvGuideView() {

        try{

            dateSelectionIndex = getCurrentDateIndex()
            tvGuideDateAdapter?.selectedPosition = dateSelectionIndex
            tvGuideDateAdapter?.notifyDataSetChanged()
            mGuideViewClickListener?.onCloseClicked()

        }catch (errorEx:Exception){

        }
    }

    fun createDividerGradientDrawable(colors: IntArray): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        gradientDrawable.colors = colors
        // Theme type 2 gets rounded ends of 26 on TV and 18 elsewhere; any other theme gets a
        // near-square radius of 1.
        if (pvpHelper.getThemeType() == 2) {
            if(pvpHelper.isTvScreen()) {
                gradientDrawable.cornerRadius = 26F
            }else{
                gradientDrawable.cornerRadius = 18F
            }
        } else {
            gradientDrawable.cornerRadius = 1F
        }
        return gradientDrawable
    }

    /**
     * Does nothing when the guide is disabled. Showing refetches (a cache hit just rebinds) and
     * then scrolls to the selection.
     */
    fun showHideView() {
        if(timeOffset.isEmpty())return
        if (visibility == View.VISIBLE) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            fetchEpgData(currentlyPlayingItem!!)
            reorderSelectedPosition()
        }
    }

    /**
     * On a cache miss the fetch above is still running, so selectedChannelIndex here is the one
     * from the previous binding; setTimelineAdapter scrolls again once data arrives.
     */
    fun reorderSelectedPosition() {
        try {
            val rvDateLayoutManager = rvDate.layoutManager as LinearLayoutManager

            rvDateLayoutManager.scrollToPositionWithOffset(dateSelectionIndex,300)

            val rvTimelineLayoutManager = rvTimeLine.layoutManager as LinearLayoutManager
            rvTimelineLayoutManager.scrollToPositionWithOffset(selectedChannelIndex, 100)
        }catch (e:Exception){}

    }

    fun refreshViews() {
        tvGuideTimelineAdapter?.notifyDataSetChanged()
        tvGuideDateAdapter?.notifyDataSetChanged()
    }

    /**
     * Rebinding recomputes the live program from the current time, moving the highlight when the
     * airing program changes.
     */
    fun onProgramChanged(){
        setTimelineAdapter()
    }


}
