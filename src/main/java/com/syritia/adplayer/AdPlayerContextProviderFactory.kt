/*
 * Builds a new ContextProvider on every invocation, wrapping the application context obtained from
 * the Context given at construction.
 */
package com.syritia.adplayer

import android.content.Context
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.ContextProviderImpl

internal class AdPlayerContextProviderFactory(private val context: Context) : () -> ContextProvider {
    override fun invoke(): ContextProvider {
        val appContext = context.applicationContext
        return ContextProviderImpl(appContext)
    }
}
