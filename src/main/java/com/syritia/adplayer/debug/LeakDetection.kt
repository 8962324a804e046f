/*
 * Holds a started flag and two entry points, start and trackViewRetention, whose bodies are empty,
 * so calling them does nothing.
 */
package com.syritia.adplayer.debug

import android.app.Application
import android.view.View

object LeakDetection {

    private val TAG = LeakDetection::class.simpleName.toString()

    private var started = false

    fun start(application: Application) {
    }

    fun trackViewRetention(view: View, description: String) {
    }
}
