package com.syritia.adplayermp.utils

/**
 * The id of this process's SDK session.
 */
@JvmInline
value class SessionId(val value: String)

/**
 * The id of this app installation, kept in persistent storage.
 */
@JvmInline
value class InstallationId(val value: String)

fun getSessionId(value: String) = SessionId(value)

fun getInstallationId(value: String) = InstallationId(value)
