/*
 * Registers two singletons in the DI container, each under the shared lock: the storage factory,
 * and the PersistentStorage it builds. Both end up as one private SharedPreferences file of the
 * app.
 */
package com.syritia.adplayer.storage

import android.content.Context
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.storage.PersistentStorage

interface PersistentStorageFactory : DiProvidable {
    fun getDefaultStorage(context: Context): PersistentStorage

    companion object {
        fun init() = lock.withLock {
            di.registerSingleton(PersistentStorageFactory::class, null) { PersistentStorageFactoryObject }
        }
    }
}

/**
 * The SDK's storage is one SharedPreferences file of the app.
 */
object PersistentStorageFactoryObject : PersistentStorageFactory {
    private const val PREFERENCES_NAME = "com.syritia.adplayer.storage"

    override fun getDefaultStorage(context: Context): PersistentStorage =
        SharedPreferencesStorage(context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
}

fun initPersistentStorage(context: Context) = lock.withLock {
    di.registerSingleton(PersistentStorage::class, null) { PersistentStorageFactoryObject.getDefaultStorage(context) }
}
