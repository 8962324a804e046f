/*
 * Reads the running SDK level on each access and compares it with Nougat.
 */
package com.syritia.adplayer.utils

import android.os.Build

internal class ApiLevelCheckerImpl : ApiLevelChecker {
    override val isNougatOrHigher: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
