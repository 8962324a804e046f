/*
 * Holds one random session id for the object's lifetime and a persistent installation id kept
 * under UUID_KEY in the default storage.
 */
package com.syritia.adplayer.utils

import android.content.Context
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.utils.InstallationId
import com.syritia.adplayermp.utils.SessionId
import com.syritia.adplayermp.utils.getInstallationId
import com.syritia.adplayermp.utils.getSessionId

internal object SessionDataObject: SessionDataProvider {

    private const val UUID_KEY = "adplayer_uuid"

    /**
     * Created once when the object is initialised, so every caller in the same process sees the
     * same session id.
     */
    override val sessionId: SessionId = getSessionId(newRandomUuid())

    override fun getInstallationId(context: Context, persistentStorageFactory: PersistentStorageFactory): InstallationId {
        val installId = persistentStorageFactory.getDefaultStorage(context)
            .getStringOrNull(UUID_KEY)

        // The first call on empty storage creates and saves a new id; later calls read the stored
        // one back.
        return if (installId != null) {
            getInstallationId(installId)
        } else {
            createNewInstallationId(context, persistentStorageFactory)
        }
    }

    private fun createNewInstallationId(
        context: Context,
        persistentStorageFactory: PersistentStorageFactory
    ): InstallationId {
        // The id returned is the one just written, so the next getInstallationId call finds and
        // returns the same value.
        val newId = newRandomUuid()

        persistentStorageFactory.getDefaultStorage(context)
            .putString(UUID_KEY, newId)

        return getInstallationId(newId)
    }
}
