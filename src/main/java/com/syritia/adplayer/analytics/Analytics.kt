package com.syritia.adplayer.analytics

import android.content.Context
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Hands each analytics event to every provider, in the order the events come. A session start
 * after the first one ends the previous session at every provider first.
 */
internal class Analytics private constructor(private val providers: List<AnalyticsProvider>) {
    companion object {
        private const val TAG = "Analytics"

        fun init(providers: List<AnalyticsProvider>) = lock.withLock {
            di.registerSingleton(Analytics::class, null) { Analytics(providers) }
        }
    }

    private val coroutineScope = CoroutineScope(
        lock.withLock { di.get(CoroutineContextProvider::class) }.newSingleThreadCoroutineContext()
    )
    private var sessionStarted = false

    fun init(context: Context) {
        providers.forEach { it.init(context) }
    }

    fun onAnalyticsEvent(event: AnalyticsEvent) {
        coroutineScope.launch { dispatch(event) }
    }

    /**
     * Returns once every provider had the event.
     */
    fun onAnalyticsEventSync(event: AnalyticsEvent) = dispatch(event)

    @Synchronized
    private fun dispatch(event: AnalyticsEvent) {
        log(TAG, "dispatch: $event")
        if (event is AnalyticsEvent.SessionStart) {
            if (sessionStarted) runBlocking { providers.forEach { it.onSessionEnded() } }
            sessionStarted = true
        }
        providers.forEach { provider ->
            try {
                provider.onAnalyticsEvent(event)
            } catch (t: Throwable) {
                log(TAG, "dispatch: ${provider::class.simpleName} failed: ${t.message}")
            }
        }
    }
}
