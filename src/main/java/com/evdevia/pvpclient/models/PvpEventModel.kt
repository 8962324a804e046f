package com.evdevia.pvpclient.models

/**
 * An EventBus event between views: its value, its type (e.g. "event_focus_state_changed") and the
 * id of the view it concerns (e.g. "event_id_view_slider").
 */
data class PvpEventModel(val mEvent: Any, val mType: String, val mViewId: String)
