/*
 * Callbacks for a change of the selected date and a focus-change request.
 */
package com.evdevia.bamboomobileui.view.adapter.tvguide

interface tvGuideDateInterface {
    fun onDateSelectionChanged(selectedDate: Int)

    fun onFocusChangeRequested()
}
