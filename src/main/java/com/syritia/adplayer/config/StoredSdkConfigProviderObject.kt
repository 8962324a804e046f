/*
 * Reads the "sdk_config" string from the context's default storage and parses it; when parse
 * returns null, SdkConfigParser.DEFAULT is returned, so callers never receive null.
 */
package com.syritia.adplayer.config

import android.content.Context
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayermp.config.SdkConfig

object StoredSdkConfigProviderObject : StoredSdkConfigProvider {
    override fun getStoredConfig(storageFactory: PersistentStorageFactory, context: Context): SdkConfig =
        SdkConfigParser.parse(storageFactory.getDefaultStorage(context).getStringOrNull("sdk_config")) ?: SdkConfigParser.DEFAULT
}
