package com.syritia.adplayermp.utils

import com.syritia.adplayermp.di.DiProvidable
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine contexts the SDK runs its work on, replaceable in tests.
 */
interface CoroutineContextProvider : DiProvidable {
    val default: CoroutineContext
    val main: CoroutineContext
    val io: CoroutineContext

    /**
     * A new context backed by one thread, so the work launched on it runs in launch order.
     */
    fun newSingleThreadCoroutineContext(): CoroutineContext
}
