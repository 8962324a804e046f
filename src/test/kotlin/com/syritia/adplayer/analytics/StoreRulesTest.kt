/*
 * Checks the send rules of the SQL-backed analytics batch store and crash store. A batch is
 * offered for sending only after a newer session's batch replaces it. Offering marks it as sending
 * until closeAllSendingBatches. Success then drops it, and failure returns it with one retry
 * fewer. Crashes with the same hash merge into one record that counts occurrences, and it leaves
 * the unsent list when each occurrence is sent or its retries run out.
 */
package com.syritia.adplayer.analytics

import com.syritia.adplayer.analytics.crashreporitng.CrashesStorageSql
import com.syritia.adplayer.analytics.crashreporitng.ExceptionInfo
import com.syritia.adplayer.analytics.logger.BatchData
import com.syritia.adplayer.analytics.logger.EventData
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsStorageSql
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import com.syritia.adplayermp.utils.getSessionId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the analytics and crash stores give out for sending, and when they let go of it. */
@RunWith(RobolectricTestRunner::class)
class StoreRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built against the Robolectric application, which is new for each test, so every test starts
     * with empty stores.
     */
    private val batches = LoggerAnalyticsStorageSql(context, PersistentStorageFactoryObject, StoredSdkConfigProviderObject)

    private suspend fun newSession(retries: Int) {
        // Back-to-back sessions could otherwise share a millisecond and so one key.
        Thread.sleep(2) // a batch is keyed by its creation time
        batches.createBatch(BatchData(getSessionId("s"), "http://h/analytics", mapOf("k" to "v"), System.currentTimeMillis(), retries, false, true))
    }

    @Test
    fun aBatchIsOfferedOnceItsSessionEndsAndLeavesWithItsEventsWhenSent() = runBlocking {
        newSession(3)
        // The event is stamped after the batch's creation time, so it is meant to fall in the open
        // batch.
        batches.insertEvent(EventData(System.currentTimeMillis() + 10, AnalyticsEventType.API.ordinal, mapOf("event" to "apiCall")))
        assertNull("open batch", batches.getFullBatchForSending())
        newSession(3)
        val batch = batches.getFullBatchForSending()
        assertNotNull(batch)
        // The batch begins with its own sessionStart event, which the store adds at creation,
        // followed by the inserted apiCall.
        assertEquals(listOf("sessionStart", "apiCall"), batch!!.events.map { it.data["event"] })
        // An offered batch counts as sending and is not offered again until the sending batches
        // are closed.
        assertNull("sending batch", batches.getFullBatchForSending())
        batches.batchSendingSuccess(batch.batchData.timeUtc)
        batches.closeAllSendingBatches()
        assertNull("sent batch", batches.getFullBatchForSending())
    }

    @Test
    fun aFailedBatchComesBackUntilItsRetriesAreSpent() = runBlocking {
        newSession(2)
        newSession(2)
        val batch = batches.getFullBatchForSending()!!
        batches.batchSendingFailed(batch.batchData.timeUtc)
        assertNull("still sending", batches.getFullBatchForSending())
        batches.closeAllSendingBatches()
        val again = batches.getFullBatchForSending()!!
        assertEquals(batch.batchData.timeUtc, again.batchData.timeUtc)
        // Retries count down: created with 2, one failure leaves 1, and a second failure leaves
        // none, so the batch is not offered again.
        assertEquals(1, again.batchData.retries)
        batches.batchSendingFailed(again.batchData.timeUtc)
        batches.closeAllSendingBatches()
        assertNull("retries spent", batches.getFullBatchForSending())
    }

    @Test
    fun anExceptionIsOneRecordUntilEachOccurrenceIsSentOrItsRetriesAreSpent() = runBlocking {
        val crashes = CrashesStorageSql(context, PersistentStorageFactoryObject, StoredSdkConfigProviderObject)
        val crash = ExceptionInfo(1_000, "http://h/crash", "boom", "stack", "h1", getSessionId("s1"), 17, mapOf("thread" to "main"))
        crashes.saveException(crash)
        crashes.saveException(crash.copy(timeEpochUtc = 2_000, sessionId = getSessionId("s2")))
        val unsent = crashes.getUnsentExceptions().single()
        // The second save with hash h1 adds to the first record (count 2, unsent 2), and the
        // record keeps the first save's sdk version code.
        assertEquals(listOf(2, 2, 17), listOf(unsent.count, unsent.unsentCount, unsent.exceptionInfo.sdkVersionCode))
        assertTrue(crashes.wasExceptionInSession(getSessionId("s1")))
        // The record keeps the session of its first occurrence, s1, so s2 is not found.
        assertFalse(crashes.wasExceptionInSession(getSessionId("s2")))
        repeat(2) { crashes.onExceptionSent("h1") }
        // Each send success takes one occurrence off the unsent count, 2 to 0.
        assertEquals(0, crashes.getUnsentExceptionsCount())

        crashes.saveException(crash.copy(hash = "h2"))
        // No stored config exists, so the default retry count applies; that many failures drop h2
        // from the unsent list.
        repeat(com.syritia.adplayer.config.SdkConfigParser.DEFAULT.crashReportRetries) { crashes.onExceptionFailedToSend("h2") }
        assertTrue(crashes.getUnsentExceptions().isEmpty())
    }
}
