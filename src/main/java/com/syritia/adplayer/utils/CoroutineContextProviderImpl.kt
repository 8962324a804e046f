/*
 * Supplies the standard coroutine dispatchers, each resolved lazily on first use, and builds a
 * fresh single-thread dispatcher on each call.
 */
package com.syritia.adplayer.utils

import com.syritia.adplayermp.utils.CoroutineContextProvider
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

internal open class CoroutineContextProviderImpl : CoroutineContextProvider {
    override val default: CoroutineContext by lazy { Dispatchers.Default }
    override val main: CoroutineContext by lazy { Dispatchers.Main }
    override val io: CoroutineContext by lazy { Dispatchers.IO }

    override fun newSingleThreadCoroutineContext(): CoroutineContext {
        // Each call starts a new executor; its thread lives until that executor is shut down or
        // the dispatcher is closed.
        val service = Executors.newSingleThreadExecutor()
        return service.asCoroutineDispatcher()
    }
}
