package com.evdevia.bamboomobileui.view.epg.view

import com.evdevia.pvpclient.objects.PvpChannelScheduleItem

interface onGuideViewClickListener {
    /**
     * timestamp: the program's start, in epoch milliseconds.
     */
    fun onProgramClicked(timestamp: Long, program: PvpChannelScheduleItem)

    fun onCloseClicked()
}
