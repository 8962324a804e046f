/*
 * Returns the Context given to its constructor; open so it can be subclassed.
 */
package com.syritia.adplayer.utils

import android.content.Context

open class ContextProviderImpl(override val context: Context) : ContextProvider
