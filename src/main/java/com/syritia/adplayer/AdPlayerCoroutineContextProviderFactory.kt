/*
 * Stateless factory that returns a new CoroutineContextProviderImpl on every invocation, with no
 * caching between calls.
 */
package com.syritia.adplayer

import com.syritia.adplayer.utils.CoroutineContextProviderImpl
import com.syritia.adplayermp.utils.CoroutineContextProvider

/**
 * Factory for creating [CoroutineContextProvider] instances.
 */
internal object AdPlayerCoroutineContextProviderFactory : () -> CoroutineContextProvider {
    override fun invoke(): CoroutineContextProvider {
        return CoroutineContextProviderImpl()
    }
}
