package com.evdevia.bamboomobileui.view.adapter.tvguide

import com.evdevia.pvpclient.objects.PvpChannelScheduleItem

interface programClickListener {
    /**
     * timestamp: the program's start, in epoch milliseconds.
     */
    fun onProgramClicked(timestamp: Long, scheduleItem: PvpChannelScheduleItem)
}
