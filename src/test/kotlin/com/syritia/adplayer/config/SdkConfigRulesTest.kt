/*
 * Checks how the SDK config is parsed from a JSONObject or a string, what its defaults are, and
 * how the stored config is read back. The stored config is saved under "sdk_config" in the default
 * persistent storage. Bad or missing stored JSON gives the defaults, while a bad string passed
 * directly to the parser gives null.
 */
package com.syritia.adplayer.config

import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The config's parse rules: what the server leaves out or sends mistyped takes the default. */
@RunWith(RobolectricTestRunner::class)
class SdkConfigRulesTest {
    @Test
    fun missingOrMistypedFieldsTakeTheirDefaults() {
        val config = SdkConfigParser.parse(
            JSONObject("""{"analyticsUrl":"http://h/a","analyticsRetries":"many","networkReadTimeoutMilli":5,"analyticsReportEvents":[3,4]}""")
        )
        // Equality here is data-class equality over every field, so any other field that left its
        // default would fail the check.
        assertEquals(
            SdkConfigParser.DEFAULT.copy(analyticsUrl = "http://h/a", networkReadTimeoutMilli = 5, analyticsReportEvents = listOf(3, 4)),
            config
        )
        // A string that is not JSON, or a null string, gives null rather than the defaults; the
        // stored-config reader turns those cases into DEFAULT instead.
        assertNull(SdkConfigParser.parse("not json"))
        assertNull(SdkConfigParser.parse(null as String?))
    }

    @Test
    fun theDefaultsSendNowhereAndReportCrashes() {
        with(SdkConfigParser.DEFAULT) {
            // Every upload URL defaults to an empty string.
            assertEquals(listOf("", "", "", ""), listOf(analyticsUrl, crashReportUrl, adServerTrackingUrl, playlistDataDownloadUrl))
            assertTrue(sendCrashReports)
        }
    }

    @Test
    fun theStoredConfigIsTheLastOneReceivedOrTheDefaults() {
        val context = RuntimeEnvironment.getApplication()
        val storage = PersistentStorageFactoryObject.getDefaultStorage(context)
        // Nothing is stored yet under sdk_config, so the defaults are returned.
        assertEquals(SdkConfigParser.DEFAULT, StoredSdkConfigProviderObject.getStoredConfig(PersistentStorageFactoryObject, context))
        storage.putString("sdk_config", """{"maxLogsToStore":7}""")
        // A stored object with one field changes only that field; the rest take the defaults.
        assertEquals(7, StoredSdkConfigProviderObject.getStoredConfig(PersistentStorageFactoryObject, context).maxLogsToStore)
        storage.putString("sdk_config", "{broken")
        assertEquals(SdkConfigParser.DEFAULT, StoredSdkConfigProviderObject.getStoredConfig(PersistentStorageFactoryObject, context))
    }
}
