/*
 * Keeps logger analytics in a local SQLite database as batches and the events inside them, so they
 * can be handed out later for sending. A batch moves through status 0 (open), 1 (ready) and 2
 * (sending). createBatch closes the open batches, makes a new open batch and sends queued and
 * later events into it. closeOpenBatches marks batches ready, and getFullBatchForSending takes the
 * oldest ready batch and marks it as sending. batchSendingSuccess, batchSendingFailed and
 * closeAllSendingBatches then remove the batch, use up one retry, or put it back to ready. Each
 * public call waits up to three seconds for dbAccessLock, and if it gets no lock it does nothing
 * and returns its default.
 */
package com.syritia.adplayer.analytics.logger

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsEventType
import com.syritia.adplayer.config.StoredSdkConfigProvider
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.utils.deserializeBytesToMap
import com.syritia.adplayer.utils.getBooleanOrNull
import com.syritia.adplayer.utils.serializeMapToBytes
import com.syritia.adplayer.utils.toDbInt
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.utils.getSessionId
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Both tables use millisecond timestamps as primary keys: batch.time is the batch id, and
 * event.batch_id points to it.
 */
class LoggerAnalyticsStorageSql(
    context: Context,
    storageFactory: PersistentStorageFactory,
    configProvider: StoredSdkConfigProvider
) : SQLiteOpenHelper(context, "ad_player_logger_analytics", null, 3), LoggerAnalyticsStorage {
    private val TAG = LoggerAnalyticsStorageSql::class.simpleName.toString()
    /**
     * Id (creation time) of the batch that new events go into. While it is null, insertEvent puts
     * events in eventsQueue or drops them.
     */
    private var openBatch: Long? = null
    /**
     * Read once from the stored SDK config when the object is built, so later config changes only
     * apply to a new instance.
     */
    private val maxEventsToSave: Int
    /**
     * Holds events that arrived while no batch was open. It is filled only in insertEvent, holds
     * at most 100 items, and is emptied in order by createBatch.
     */
    private val eventsQueue: Queue<EventData> = LinkedList()
    /**
     * Reentrant, so a method that already holds it (createBatch, onUpgrade) can call insertEvent
     * or onCreate, which lock it again on the same thread.
     */
    private val dbAccessLock = ReentrantLock()

    init {
        // Reads storage synchronously inside the constructor, so building this helper costs that
        // read.
        val storedConfig = configProvider.getStoredConfig(storageFactory, context)
        maxEventsToSave = storedConfig.maxLogsToStore
    }

    /**
     * Each index is created in its own try block, so an error on one index leaves the tables and
     * the other indexes in place.
     */
    override fun onCreate(db: SQLiteDatabase?): Unit = dbAccessLock.withLock {
        log(TAG, "onCreate() called with: db = $db")
        try {
            // time is the primary key, so two batches made in the same millisecond would collide,
            // and the insert in createBatch would replace the first one.
            db?.execSQL("CREATE TABLE IF NOT EXISTS batch (time INTEGER PRIMARY KEY,url TEXT,data BLOB,retries INTEGER,require_charger INTEGER,allow_metered_networks INTEGER,status INTEGER,sessionId TEXT);")
            try {
                db?.execSQL("CREATE INDEX index_batch_time ON batch (time);")
            } catch (e: Exception) {
                // index already exists
            }
            try {
                db?.execSQL("CREATE INDEX index_batch_time ON batch (sessionId);")
            } catch (e: Exception) {
                // index already exists
            }
            // batch statuses:
            // 0 = open (could still receive events)
            // 1 = ready for sending
            // 2 = sending in progress
            db?.execSQL("CREATE TABLE IF NOT EXISTS event (time INTEGER PRIMARY KEY,batch_id INTEGER,type INTEGER,data BLOB,FOREIGN KEY (batch_id) REFERENCES batch(time));")
            // Event time is also a primary key, so an event with the same millisecond as an older
            // one replaces it when inserted.
            try {
                db?.execSQL("CREATE INDEX index_event_batch ON event (batch_id);")
            } catch (e: Exception) {
                // index already exists
            }
        } catch (e: Exception) {
            loge(TAG, "onCreate() failed: ${e.message}")
            // Looks up Analytics under the shared DI lock. If the lookup throws or finds nothing,
            // the result is null and no error event is reported.
            val analytics = lock.lock.withLock {
                try {
                    di.getOrNull(Analytics::class, null)
                } catch (t: Throwable) {
                    null
                }
            } as Analytics?
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Error(
                    "FailedToCreateLogsStorage",
                    e.message,
                )
            )
        }
    }

    /**
     * Any change of schema version drops both tables and builds them again, so every stored batch
     * and event is lost. onCreate takes dbAccessLock again, which works because the lock is
     * reentrant.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) = dbAccessLock.withLock {
        log(TAG, "onUpgrade() called with: oldVersion = $oldVersion, newVersion = $newVersion")
        try {
            db?.execSQL("DROP TABLE IF EXISTS batch")
            db?.execSQL("DROP TABLE IF EXISTS event")
            onCreate(db)
        } catch (e: Exception) {
            loge(TAG, "onUpgrade() failed: ${e.message}")
        }
    }

    /**
     * The session-start event is inserted even if the lock wait times out. In that case it goes to
     * whatever batch openBatch still points to, or it is queued.
     */
    override suspend fun createBatch(data: BatchData) {
        // first, close all other open batches
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            try {
                log(TAG, "createBatch() called with: data = $data")
                // Closing first means at most one batch has status 0 once this call succeeds.
                closeOpenBatchesUnlocked()
                // This timestamp is both the new batch's primary key and the value stored in
                // openBatch, so queued events link to exactly this row.
                val timeToSave = System.currentTimeMillis()
                try {
                    val db = writableDatabase
                    db?.let {
                        val dbValues = ContentValues()
                        dbValues.put("time", timeToSave)
                        dbValues.put("url", data.url)
                        dbValues.put("data", serializeMapToBytes(data.data))
                        dbValues.put("retries", data.retries)
                        dbValues.put("require_charger", data.requireCharger.toDbInt)
                        dbValues.put("allow_metered_networks", data.allowMeteredNetworks.toDbInt)
                        dbValues.put("status", 0)
                        dbValues.put("sessionId", data.sessionId.value)
                        db.insertWithOnConflict("batch", null, dbValues, SQLiteDatabase.CONFLICT_REPLACE)
                    }
                    // openBatch is set only when no exception was thrown and a writable database
                    // exists.
                    if (writableDatabase != null) {
                        openBatch = timeToSave
                        log(TAG, "createBatch: created batch ${timeToSave}")
                    }
                } catch (e: Exception){
                    loge(TAG, "createBatch: failed to create batch: ${e.message}")
                }
                try {
                    // Queued events are inserted with enqueueIfNoBatch false. If openBatch is
                    // still null, they are dropped instead of being queued again.
                    if (eventsQueue.isNotEmpty()) {
                        log(TAG, "createBatch: inserting ${eventsQueue.size} queued events")
                    }
                    while (eventsQueue.isNotEmpty()) {
                        val event = eventsQueue.remove()
                        insertEvent(event, false)
                    }
                } catch (e: Throwable) {
                    loge(TAG, "createBatch: failed to insert pending event: ${e.message}")
                }
            } finally {
                dbAccessLock.unlock()
            }
        }
        // Runs after the lock is released, because insertEvent takes dbAccessLock itself.
        insertSessionStartEvent(data)
    }

    /**
     * Builds a SESSION_START event stamped with the batch's timeUtc. Its data is a copy of the
     * batch data plus event and eventType keys. For example, {"a":"b"} becomes
     * {"a":"b","event":"sessionStart","eventType":<ordinal>} plus any severity entries.
     */
    private suspend fun insertSessionStartEvent(batchData: BatchData) {
        val eventTime = batchData.timeUtc
        val type = AnalyticsEventType.SESSION_START.ordinal
        val data = batchData.data.toMutableMap()
        data["event"] = "sessionStart"
        data["eventType"] = AnalyticsEventType.SESSION_START.ordinal
        // Same guarded DI lookup as in onCreate. If no provider is found, the event just has no
        // severity keys.
        val provider = lock.lock.withLock {
            try {
                di.getOrNull(AnalyticsDataProvider::class, null)
            } catch (t: Throwable) {
                null
            }
        } as AnalyticsDataProvider?
        val severity = provider?.getSeverity(AnalyticsEventType.SESSION_START.ordinal)
        if (severity != null) {
            // Severity entries are added last, so they overwrite batch keys with the same name,
            // including event or eventType.
            data.putAll(severity)
        }
        // Passes true so the event is queued if there is no open batch yet.
        insertEvent(EventData(eventTime, type, data), true)
    }

    override suspend fun closeOpenBatches() {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            try {
                closeOpenBatchesUnlocked()
                // Clearing openBatch makes later insertEvent calls queue their events until
                // createBatch opens a new batch.
                openBatch = null
            } finally {
                dbAccessLock.unlock()
            }
        }
    }

    /**
     * Caller must hold dbAccessLock. Every status-0 row is moved to status 1 one at a time,
     * matched by its time. Errors are only logged, so some rows may have been updated before the
     * failure.
     */
    private fun closeOpenBatchesUnlocked() {
        var c: Cursor? = null
        try {
            c = writableDatabase?.query(
                "batch",
                arrayOf("time"),
                "status = ?",
                arrayOf("0"),
                null,
                null,
                "time DESC")
            log(TAG,"createBatch: found ${c?.count} open batches")
            c?.let {
                while (c.moveToNext()) {
                    val timeIndex = c.getColumnIndex("time")
                    val id = if (c.isNull(timeIndex)) null else c.getLong(timeIndex)
                    log(TAG, "createBatch: closing open batch $id")
                    val db = writableDatabase
                    val dbValues = ContentValues()
                    dbValues.put("status", 1)
                    db.update(
                        "batch",
                        dbValues,
                        "time = ?",
                        arrayOf(id.toString())
                    )
                }
                it.close()
            } ?: log(TAG, "null cursor!")
        } catch (t: Throwable) {
            loge(TAG, "closeOpenBatches: failed to close open batches: ${t.message}")
        } finally {
            c?.close()
        }
    }

    /**
     * A successful send deletes the batch and all its events.
     */
    override suspend fun batchSendingSuccess(time: Long) {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            try {
                log(TAG, "batchSendingSuccess($time) called")
                removeBatch(time)
            } finally {
                dbAccessLock.unlock()
            }
        }
    }

    override suspend fun removeEvent(time: Long) {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            try {
                val db = writableDatabase
                db?.delete(
                    "event",
                    "time = ?",
                    arrayOf(time.toString())
                )
            } catch (t: Throwable){
                loge(TAG, "removeEvent: failed to remove event: ${t.message}")
            } finally {
                dbAccessLock.unlock()
            }
        }
    }

    /**
     * Caller must hold dbAccessLock. Events are deleted before their batch row, so no event is
     * left pointing to a batch that no longer exists.
     */
    private fun removeBatch(it: Long) {
        log(TAG, "removeBatch() called with: it = $it")
        try {
            val db = writableDatabase
            db?.delete(
                "event",
                "batch_id = ?",
                arrayOf(it.toString())
            )
            writableDatabase?.delete(
                "batch",
                "time = ?",
                arrayOf(it.toString())
            )
        } catch (t: Throwable){
            loge(TAG, "removeBatch: failed to remove batch: ${t.message}")
        }
    }

    /**
     * Uses up one retry per failure. Example: retries 3 becomes 2, and the status stays unchanged.
     * Retries 1, 0 or NULL (read as 0) deletes the batch and its events instead.
     */
    override suspend fun batchSendingFailed(time: Long) {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            var c: Cursor? = null
            try {
                log(TAG, "batchSendingFailed($time) called")
                val db = writableDatabase
                c = db?.query(
                    "batch",
                    arrayOf("retries"),
                    "time = ?",
                    arrayOf(time.toString()),
                    null,
                    null,
                    null
                )
                c?.let {
                    while (c.moveToNext()) {
                        val retriesIndex = c.getColumnIndex("retries")
                        val it = (if (c.isNull(retriesIndex)) null else c.getInt(retriesIndex)) ?: 0
                        log(TAG, "batchSendingFailed: have $it retries remaining")
                        // The count is checked before it is lowered, so a batch created with
                        // retries n is deleted on its n-th failure.
                        if (it > 1) { // decrease retry counter
                            val dbValues = ContentValues()
                            dbValues.put("retries", it - 1)
                            writableDatabase.update(
                                "batch",
                                dbValues,
                                "time = ?",
                                arrayOf(time.toString())
                            )
                        } else { // delete this batch
                            removeBatch(time)
                        }
                    }
                    c.close()
                } ?: loge(TAG, "null cursor!")
            } catch (t: Throwable) {
                loge(TAG, "batchSendingFailed: failed to remove batch: ${t.message}")
            } finally {
                c?.close()
                dbAccessLock.unlock()
            }
        }
    }

    /**
     * Moves every status-2 (sending) batch back to status 1 so it can be picked up again. A caller
     * can use this when sends have stopped before reporting success or failure.
     */
    override suspend fun closeAllSendingBatches() {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            var c: Cursor? = null
            try {
                log(TAG, "closeAllSendingBatches() called")
                val db = writableDatabase
                c = db?.query(
                    "batch",
                    arrayOf("time"),
                    "status = ?",
                    arrayOf("2"),
                    null,
                    null,
                    null
                )
                c?.let {
                    while (c.moveToNext()) {
                        val timeIndex = c.getColumnIndex("time")
                        val id = if (c.isNull(timeIndex)) null else c.getLong(timeIndex)
                        val dbValues = ContentValues()
                        dbValues.put("status", 1)
                        writableDatabase.update(
                            "batch",
                            dbValues,
                            "time = ?",
                            arrayOf(id.toString())
                        )
                    }
                    c.close()
                } ?: loge(TAG, "closeAllSendingBatches: null cursor!")
            } catch (t: Throwable) {
                loge(TAG, "closeAllSendingBatches: failed to update batches: ${t.message}")
            } finally {
                c?.close()
                dbAccessLock.unlock()
            }
        }
    }

    /**
     * Counts only status-1 batches. It returns 0 both when there are none and when the lock or the
     * query fails, so callers cannot tell these cases apart.
     */
    override suspend fun countBatchToSend(): Int {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            try {
                return writableDatabase?.let {
                    DatabaseUtils.queryNumEntries(
                        it, "batch", "status = ?", arrayOf("1")
                    ).toInt()
                } ?: 0
            } catch (t: Throwable){
                loge(TAG, "countBatchToSend: failed to count batches: ${t.message}")
            } finally {
                dbAccessLock.unlock()
            }
        }
        return 0
    }

    /**
     * The event limit is enforced before inserting. Example: with maxEventsToSave 500 and 500
     * stored events, the oldest event in any batch is deleted first, so the total stays at 500.
     */
    override suspend fun insertEvent(event: EventData, enqueueIfNoBatch: Boolean) {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            try {
                // If counting fails, getEventsCount returns 0, so no event is deleted and the
                // insert goes ahead.
                if (getEventsCount() >= maxEventsToSave) {
                    log(TAG, "insertEvent: reached events limit of $maxEventsToSave, deleting oldest event")
                    deleteOldestEvent()
                }
                try {
                    openBatch?.let {
                        writableDatabase?.let { db ->
                            val dbValues = ContentValues()
                            dbValues.put("time", event.timeEpochUtc)
                            dbValues.put("batch_id", it)
                            dbValues.put("type", event.type)
                            dbValues.put("data", serializeMapToBytes(event.data))
                            // CONFLICT_REPLACE means an event whose timeEpochUtc matches an
                            // existing row overwrites that row, even if the row belongs to another
                            // batch.
                            db.insertWithOnConflict("event", null, dbValues, SQLiteDatabase.CONFLICT_REPLACE)
                        } ?: loge(TAG, "insertEvent: no writable database! (${event.data["event"]})")
                    } ?: run {
                        // With no open batch, the event is kept only if the caller allows it and
                        // fewer than 100 are queued. Otherwise it is dropped without a message.
                        if (enqueueIfNoBatch && eventsQueue.size < 100) {
                            log(TAG, "insertEvent: no open batch (${event.data["event"]})")
                            eventsQueue.offer(event)
                        }
                    }
                } catch (t: Throwable) {
                    loge(TAG, "insertEvent: failed to insert event (${event.data["event"]}): ${t.message}")
                }
            } finally {
                dbAccessLock.unlock()
            }
        }
    }

    /**
     * Deletes the single event with the smallest time across every batch, including a batch that
     * is currently being sent.
     */
    private fun deleteOldestEvent() {
        try {
            getOldestEventTime()?.let {
                writableDatabase?.delete(
                    "event",
                    "time = ?",
                    arrayOf(it.toString())
                )
                log(TAG, "deleteOldestEvent: deleted oldest event: $it")
            } ?: log(TAG, "deleteOldestEvent: no exceptions to delete")
        } catch (e: Exception) {
            loge(TAG, "deleteOldestEvent() failed with: ${e.message}")
        }
    }

    /**
     * Reads rows in ascending time order and uses only the first. It returns null when the table
     * is empty, the time is NULL, or the query fails.
     */
    private fun getOldestEventTime(): Long? {
        var c: Cursor? = null
        return try {
            val db = writableDatabase
            c = db?.query(
                "event",
                arrayOf("time"),
                null,
                null,
                null,
                null,
                "time ASC")
            c?.let {
                if (c.moveToFirst()) {
                    val timeIndex = c.getColumnIndex("time")
                    val id = if (c.isNull(timeIndex)) null else c.getLong(timeIndex)
                    if (id != null) {
                        return id
                    } else {
                        loge(TAG, "getOldestEventTime: failed to get time")
                    }
                }
                return null
            }
            null
        } catch (e: Exception) {
            loge(TAG, "getOldestEventTime: failed to get oldest event time: ${e.message}")
            null
        } finally {
            c?.close()
        }
    }

    /**
     * Uses the readable database and counts all events in every batch. On failure it returns 0.
     */
    private fun getEventsCount(): Long {
        return try {
            val db = readableDatabase
            return DatabaseUtils.queryNumEntries(db, "event")
        } catch (e: Exception) {
            loge(TAG, "getEventsCount() failed with: ${e.message}")
            0
        }
    }

    /**
     * Takes the oldest ready batch, loads its events and marks it status 2 so it will not be
     * handed out again. If the events cannot be read at all, the batch is deleted and null is
     * returned.
     */
    override suspend fun getFullBatchForSending(): FullBatch? {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            try {
                log(TAG, "getFullBatchForSending() called")
                val oldestBatch = getOldestBatchUnlocked()
                oldestBatch?.let {
                    val eventsList = getBatchEvents(it.timeUtc)
                    // An empty but non-null list still counts as success, so a batch with no
                    // events is marked sending and returned.
                    if (eventsList != null) {
                        val db = writableDatabase
                        val dbValues = ContentValues()
                        dbValues.put("status", 2)
                        db.update(
                            "batch",
                            dbValues,
                            "time = ?",
                            arrayOf(it.timeUtc.toString())
                        )
                        return FullBatch(oldestBatch, eventsList)
                    } else {
                        log(TAG, "getFullBatchForSending: failed to get events for batch!")
                        removeBatch(it.timeUtc)
                    }
                }
            } catch (e: Exception) {
                loge(TAG, "getFullBatchForSending: error: ${e.message}")
            } finally {
                dbAccessLock.unlock()
            }
        }
        return null
    }

    /**
     * Same lookup as in getFullBatchForSending, but it does not change the status.
     */
    override suspend fun getOldestBatch(): BatchData? {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            try {
                log(TAG, "getOldestBatch() called")
                return getOldestBatchUnlocked()
            } finally {
                dbAccessLock.unlock()
            }
        }
        return null
    }

    /**
     * The caller must hold dbAccessLock. Sorting by time ASC makes this return the earliest
     * created status-1 batch.
     */
    private fun getOldestBatchUnlocked(): BatchData? {
        var c: Cursor? = null
        try {
            val db = writableDatabase
            c = db?.query(
                "batch",
                arrayOf("time", "retries", "status", "url",
                    "data", "allow_metered_networks", "require_charger",
                    "sessionId"),
                "status = ?",
                arrayOf("1"),
                null,
                null,
                "time ASC")
            c?.let {
                // Only the first row, the oldest ready batch, is read. Later ready batches wait
                // for another call.
                if (c.moveToFirst()) {
                    val timeIndex = c.getColumnIndex("time")
                    val id = if (c.isNull(timeIndex)) null else c.getLong(timeIndex)
                    val urlIndex = c.getColumnIndex("url")
                    val url = if (c.isNull(urlIndex)) null else c.getString(urlIndex)
                    val dataIndex = c.getColumnIndex("data")
                    val dataBlob = if (c.isNull(dataIndex)) null else c.getBlob(dataIndex)
                    val retriesIndex = c.getColumnIndex("retries")
                    val retries = if (c.isNull(retriesIndex)) null else c.getInt(retriesIndex)
                    val requireCharger = c.getBooleanOrNull(c.getColumnIndex("require_charger")) ?: false
                    val allowMeteredNetworks = c.getBooleanOrNull(c.getColumnIndex("allow_metered_networks")) ?: false
                    val sessionIdIndex = c.getColumnIndex("sessionId")
                    val sessionId = if (c.isNull(sessionIdIndex)) null else c.getString(sessionIdIndex)
                    // The cursor is closed as soon as the values are read. The finally block
                    // closes it on the error path as well.
                    c.close()
                    // A row missing any of these four values is only logged and null is returned,
                    // while the row itself stays in the table. A missing data blob is allowed and
                    // becomes an empty map.
                    if (id != null && url != null && retries != null && sessionId != null) {
                        val sessionIdObj = getSessionId(sessionId)
                        val batchData = dataBlob?.let { deserializeBytesToMap(it) } ?: emptyMap<String, String>()
                        return BatchData(
                            sessionIdObj,
                            url,
                            batchData,
                            id,
                            retries,
                            requireCharger,
                            allowMeteredNetworks,
                        )
                    } else {
                        loge(TAG, "got batch with null time or URL or retries!!! (time=$id, url=$url, retries=$retries, sessionId=$sessionId)")
                    }
                }
            }
        } catch (e: Exception) {
            loge(TAG, "getFullBatchForSending: error: ${e.message}")
        } finally {
            c?.close()
        }
        return null
    }

    /**
     * Returns the batch's events in ascending time order. Rows with NULL time, type or data are
     * skipped and logged. Null is returned only for a null cursor or an exception, and
     * getFullBatchForSending treats that as a reason to delete the batch.
     */
    private fun getBatchEvents(batchTime: Long): List<EventData>? {
        var c: Cursor? = null
        return try {
            val db = writableDatabase
            c = db?.query(
                "event",
                arrayOf("time", "type", "data"),
                "batch_id = ?",
                arrayOf(batchTime.toString()),
                null,
                null,
                "time ASC")
            val eventsList = mutableListOf<EventData>()
            c?.let {
                while (c.moveToNext()) {
                    val timeIndex = c.getColumnIndex("time")
                    val eTime = if (c.isNull(timeIndex)) null else c.getLong(timeIndex)
                    val typeIndex = c.getColumnIndex("type")
                    val eType = if (c.isNull(typeIndex)) null else c.getInt(typeIndex)
                    val dataIndex = c.getColumnIndex("data")
                    val data = if (c.isNull(dataIndex)) null else c.getBlob(dataIndex)
                    if (eTime != null && data != null && eType != null) {
                        val event = EventData(
                            eTime,
                            eType,
                            deserializeBytesToMap(data),
                        )
                        eventsList.add(event)
                    } else {
                        loge(TAG, "getBatchEvents: error: null time, data or type!")
                    }
                }
                c.close()
            } ?: run {
                loge(TAG, "null cursor!")
                return null
            }
            // Reached only when the cursor was not null. The list may be empty if the batch has no
            // readable events.
            eventsList
        } catch (e: Exception) {
            loge(TAG, "getBatchEvents: error: ${e.message}")
            null
        } finally {
            c?.close()
        }
    }
}
