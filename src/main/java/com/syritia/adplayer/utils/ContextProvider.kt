/*
 * Abstraction handing out an Android Context through the dependency container.
 */
package com.syritia.adplayer.utils

import android.content.Context
import com.syritia.adplayermp.di.DiProvidable

interface ContextProvider : DiProvidable {
    val context: Context
}
