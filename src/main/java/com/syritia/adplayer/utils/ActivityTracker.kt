/*
 * Declares access to the currently resumed activity, and registers ActivityTrackerImpl as its
 * singleton factory under the shared lock.
 */
package com.syritia.adplayer.utils

import android.app.Activity
import android.content.Context
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

interface ActivityTracker : DiProvidable {

    val runningActivity: Activity?

    fun init()

    companion object {
        // Only registers the factory; the instance's own init must still be called to start
        // tracking.
        fun init(context: Context) = lock.withLock {
            di.registerSingleton(ActivityTracker::class, null) { ActivityTrackerImpl(context) }
        }
    }
}
