/*
 * Tracks which activity is in the foreground by listening to application-wide lifecycle callbacks
 * once init has registered them. A resume stores the activity in a weak reference, and a pause
 * clears it only if it is the stored one. As a result, runningActivity is the resumed activity, or
 * null between a pause and the next resume. Other callbacks only log.
 */
package com.syritia.adplayer.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import java.lang.ref.WeakReference

internal class ActivityTrackerImpl(private val context: Context) : ActivityTracker,
    Application.ActivityLifecycleCallbacks {

    private val TAG = ActivityTracker::class.simpleName.toString()

    /**
     * Weak so the tracker never keeps a finished activity alive; get returns null once it has been
     * collected.
     */
    private var activityReference = WeakReference<Activity>(null)

    override val runningActivity: Activity?
        get() = activityReference.get()

    override fun init() {
        log(TAG, "init")
        (context.applicationContext as? Application)?.apply {
            this.registerActivityLifecycleCallbacks(this@ActivityTrackerImpl)
        } ?: loge(TAG, "init: context is not an Application")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        log(
            TAG,
            "onActivityCreated() called with: activity = $activity, savedInstanceState = $savedInstanceState"
        )
    }

    override fun onActivityStarted(activity: Activity) {
        log(TAG, "onActivityStarted() called with: activity = $activity")
    }

    override fun onActivityResumed(activity: Activity) {
        log(TAG, "onActivityResumed() called with: activity = $activity")
        activityReference = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        log(TAG, "onActivityPaused() called with: activity = $activity")
        // A late pause from an activity that is not the stored one leaves the reference alone.
        if (activity == activityReference.get()) {
            activityReference = WeakReference(null)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        log(TAG, "onActivityStopped() called with: activity = $activity")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        log(
            TAG,
            "onActivitySaveInstanceState() called with: activity = $activity, outState = $outState"
        )
    }

    override fun onActivityDestroyed(activity: Activity) {
        log(TAG, "onActivityDestroyed() called with: activity = $activity")
    }
}
