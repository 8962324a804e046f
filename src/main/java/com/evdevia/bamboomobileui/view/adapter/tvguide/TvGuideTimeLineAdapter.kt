/*
 * Binds a list of schedule items to rows inflated from item_tvguide_timeline: time, title, epg
 * colours, optional custom fonts, and a stroke background on the row at selectedTimeIndex. A click
 * passes the item's start in milliseconds, together with the item, to the listener given at
 * construction. refreshViews swaps the list and redraws, while the index and focus setters only
 * store values, so they take effect at the next bind, such as the next refreshViews.
 */
package com.evdevia.bamboomobileui.view.adapter.tvguide

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evdevia.bamboomobileui.R
import com.evdevia.bamboomobileui.util.BambooUiHelper
import com.evdevia.pvpclient.models.PvpColors
import com.evdevia.pvpclient.models.PvpColors_
import com.evdevia.pvpclient.models.PvpHelper
import com.evdevia.pvpclient.models.PvpHelper_
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem

/**
 * The programs of the day shown in the TV guide, one row each (time and title). The program on
 * air (selectedTimeIndex) is highlighted; a tap hands the program and its start time on.
 */
class TvGuideTimeLineAdapter(private val context: Context, private val clickListener: programClickListener) :
    RecyclerView.Adapter<TvGuideTimeLineAdapter.ViewHolder>() {
    private var programs: List<PvpChannelScheduleItem> = emptyList()
    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    private var selectedTimeIndex = -1
    private var enableFocus = false
    private val pvpHelper: PvpHelper = PvpHelper_.getInstance_(context)
    private val pvpColors: PvpColors = PvpColors_.getInstance_(context)
    private val uiHelper = BambooUiHelper(context)

    fun refreshViews(newPrograms: List<PvpChannelScheduleItem>) {
        programs = newPrograms
        notifyDataSetChanged()
    }

    fun setEnableFocus(enable: Boolean) {
        enableFocus = enable
    }

    fun setSelectedTimeIndex(index: Int) {
        selectedTimeIndex = index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tvguide_timeline, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val program = programs[position]
        holder.tvTime.text = program.time
        // A null entry gives an empty title rather than leaving the previous row's title on a
        // reused view.
        holder.tvTitle.text = program.entry?.getName(context) ?: ""
        val textColor = pvpColors.getParsingColorFromConfig("epgTextColor")
        holder.tvTime.setTextColor(textColor)
        holder.tvTitle.setTextColor(textColor)
        // The else branch clears the background so a reused row does not keep the highlight of
        // another position.
        holder.container.background = if (position == selectedTimeIndex)
            uiHelper.createStrokeDrawable(pvpColors.getParsingColorFromConfig("epgHighlightColor"), pvpColors.getParsingColorFromConfig("epgBackgroundColor"), true)
        else null
        holder.container.isFocusable = enableFocus
        holder.container.setOnClickListener {
            // The schedule start is multiplied by 1000 into the milliseconds the listener expects.
            // The Long literal makes the product a Long, so a start of 1,700,000,000 becomes
            // 1,700,000,000,000 without overflow.
            clickListener.onProgramClicked(program.getStartTimeFromSchedule() * 1000L, program)
        }
        if (pvpHelper.isCustomFontsEnabled()) {
            holder.tvTime.typeface = pvpHelper.getCustomFont("400")
            holder.tvTitle.typeface = pvpHelper.getCustomFont("700")
        }
    }

    override fun getItemCount(): Int = programs.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val container: LinearLayout = v.findViewById(R.id.container_tvguide_timeline)
        val tvTime: TextView = v.findViewById(R.id.tv_tvguide_timeline_time)
        val tvTitle: TextView = v.findViewById(R.id.tv_tvguide_timeline_title)
    }
}
