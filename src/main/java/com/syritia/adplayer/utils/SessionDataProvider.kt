/*
 * Declares the session id and an installation id lookup, backed by storage, that SessionDataObject
 * implements.
 */
package com.syritia.adplayer.utils

import android.content.Context
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.utils.InstallationId
import com.syritia.adplayermp.utils.SessionId

interface SessionDataProvider {
    val sessionId: SessionId

    fun getInstallationId(
        context: Context,
        persistentStorageFactory: PersistentStorageFactory
    ): InstallationId
}
