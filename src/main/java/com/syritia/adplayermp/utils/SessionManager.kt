package com.syritia.adplayermp.utils

import com.syritia.adplayermp.PublisherId
import com.syritia.adplayermp.di.DiProvidable

interface SessionManager : DiProvidable {
    /**
     * The advertising id, null until loaded or when ad tracking is limited.
     */
    val gaid: String?

    /**
     * The first publisher the host initialized.
     */
    var defaultPublisherId: PublisherId?
    val sessionId: SessionId
    val installationId: InstallationId

    fun startSession()
}
