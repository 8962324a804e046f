/*
 * Stores crash and exception reports in a local SQLite table keyed by a hash, so repeats of the
 * same exception collapse into one row with a total count and a count still waiting to be sent.
 * Saving either bumps an existing row, or first evicts the oldest row when the configured limit is
 * reached and then inserts a new one. A sender reads the unsent rows and reports each outcome
 * back: onExceptionSent lowers the unsent count, and onExceptionFailedToSend spends one retry and
 * deletes the row when none remain. Every public method first takes a shared reentrant lock,
 * waiting at most three seconds; on timeout it returns nothing, null, zero, an empty list or
 * false. Database errors inside these methods are logged and turned into the same neutral values.
 * Schema creation and upgrade run under that lock when SQLiteOpenHelper first opens the database,
 * and an upgrade discards all stored rows.
 */
package com.syritia.adplayer.analytics.crashreporitng

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.config.StoredSdkConfigProvider
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.utils.deserializeBytesToMap
import com.syritia.adplayer.utils.serializeMapToBytes
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.utils.SessionId
import com.syritia.adplayermp.utils.getSessionId
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The helper is opened with the application context, while the given context, storage factory and
 * config provider are kept to read the stored SDK config. That config supplies the record limit
 * and the retry budget given to every new or repeated exception.
 */
internal class CrashesStorageSql(
    private val context: Context,
    private val storageFactory: PersistentStorageFactory,
    private val configProvider: StoredSdkConfigProvider,
) : SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION), CrashesStorage {

    private val TAG = CrashesStorageSql::class.simpleName.toString()

    /**
     * Guards every read and write of the table. It is reentrant, which matters for two reasons.
     * getWritableDatabase may run onCreate or onUpgrade on the same thread while a public method
     * already holds the lock. Also, onExceptionFailedToSend calls deleteException, which takes the
     * lock again.
     */
    private val dbAccessLock = ReentrantLock()

    init {
        log(TAG, "init() called")
    }

    /**
     * Builds the table and then its three indexes. Each index statement has its own try, so a
     * failed index is only logged and does not stop the remaining ones. Only a failure creating
     * the table itself reaches the outer catch. When db is null nothing runs.
     */
    override fun onCreate(db: SQLiteDatabase?): Unit = dbAccessLock.withLock {
        log(TAG, "onCreate() called with: db = $db")
        try {
            db?.execSQL(CREATE_EXCEPTION_TABLE)
            try {
                db?.execSQL(EXCEPTION_TABLE_HASH_INDEX)
            } catch (e: Exception) {
                log(TAG, "Failed to create $EXCEPTION_TABLE_HASH_INDEX_NAME index: ${e.message}")
            }
            try {
                db?.execSQL(EXCEPTION_TABLE_UNSENT_INDEX)
            } catch (e: Exception) {
                log(TAG, "Failed to create $EXCEPTION_TABLE_UNSENT_INDEX_NAME index: ${e.message}")
            }
            try {
                db?.execSQL(EXCEPTION_TABLE_FIRST_SESSION_INDEX)
            } catch (e: Exception) {
                log(TAG, "Failed to create $EXCEPTION_TABLE_FIRST_SESSION_INDEX_NAME index: ${e.message}")
            }
        } catch (e: Throwable) {
            log(TAG, "onCreate() failed with: ${e.message}")
            // The failure is reported only if an Analytics instance can be fetched. The lookup
            // runs under the shared DI lock, and any error from it is treated as no analytics, so
            // reporting can never throw out of onCreate.
            val analytics = lock.lock.withLock {
                try {
                    di.getOrNull(Analytics::class, null)
                } catch (diError: Throwable) {
                    null
                }
            } as Analytics?
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Error(
                    "FailedToCreateCrashesStorage",
                    e.message,
                )
            )
        }
    }

    /**
     * An upgrade drops the table with all stored exceptions and recreates it through onCreate; no
     * rows are migrated. The nested onCreate takes dbAccessLock again, which succeeds because the
     * lock is reentrant.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int): Unit = dbAccessLock.withLock {
        log(TAG, "onUpgrade() called with: db = $db, oldVersion = $oldVersion, newVersion = $newVersion")
        try {
            db?.execSQL(DROP_EXCEPTION_TABLE)
            onCreate(db)
        } catch (e: Throwable) {
            log(TAG, "onUpgrade() failed with: ${e.message}")
        }
    }

    /**
     * Records one occurrence of e. If a row with the same hash exists it is updated in place;
     * otherwise the oldest row is evicted when the table is at the limit, and a new row is
     * inserted. If the lock is not obtained within three seconds, the occurrence is dropped with
     * no log.
     */
    override suspend fun saveException(e: ExceptionInfo) {
        if (!dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            return
        }
        try {
            log(TAG, "saveException() called")
            // incrementExistingException also returns false when the row exists but its counters
            // are null, or when the lookup or update throws. The insert below then overwrites that
            // row, because CONFLICT_REPLACE on the primary key replaces the row rather than
            // duplicating it.
            if (!incrementExistingException(e)) {
                // new exception record
                val maxRecords =
                    configProvider.getStoredConfig(storageFactory, context).maxExceptionsToStore
                // The limit counts all rows, sent and unsent alike, and counts distinct hashes
                // rather than occurrences. With a limit of 50 and 50 rows, one row is removed, so
                // the table is back at 50 after the insert. If 60 rows exist against a limit of
                // 50, still only one row goes. If counting fails it yields 0 and nothing is
                // evicted.
                if (getRecordsCount() >= maxRecords) {
                    log(TAG, "saveException: reached records limit of $maxRecords, deleting oldest record")
                    deleteOldestException()
                }

                log(TAG, "saveException: new exception: ${e.hash}")

                try {
                    // A fresh row starts with both counters at 1, the full retry budget from
                    // config, and the same value in both session columns. Later repeats in
                    // incrementExistingException leave firstSessionId and sdkVersionCode
                    // untouched.
                    writableDatabase?.apply {
                        insertWithOnConflict(
                            EXCEPTION_TABLE_NAME,
                            null,
                            ContentValues().apply {
                                put(EXCEPTION_TABLE_COLUMN_HASH, e.hash)
                                put(EXCEPTION_TABLE_COLUMN_TIME, e.timeEpochUtc)
                                put(EXCEPTION_TABLE_COLUMN_URL, e.url)
                                put(EXCEPTION_TABLE_COLUMN_MESSAGE, e.message)
                                put(EXCEPTION_TABLE_COLUMN_STACK, e.stackTrace)
                                put(EXCEPTION_TABLE_COLUMN_DATA, e.data.serializeMapToBytes())
                                put(
                                    EXCEPTION_TABLE_COLUMN_RETRIES,
                                    configProvider.getStoredConfig(storageFactory, context).crashReportRetries
                                )
                                put(EXCEPTION_TABLE_COLUMN_COUNT, 1)
                                put(EXCEPTION_TABLE_COLUMN_UNSENT_COUNT, 1)
                                put(EXCEPTION_TABLE_COLUMN_SESSION_ID, e.sessionId.value)
                                put(EXCEPTION_TABLE_COLUMN_FIRST_SESSION_ID, e.sessionId.value)
                                put(EXCEPTION_TABLE_COLUMN_SDK_VERSION_CODE, e.sdkVersionCode)
                            },
                            SQLiteDatabase.CONFLICT_REPLACE
                        )
                    }
                } catch (e: Throwable) {
                    loge(TAG, "saveException() failed with: ${e.message}")
                }
            }
        } finally {
            dbAccessLock.unlock()
        }
    }

    /**
     * Evicts the row with the smallest time regardless of its unsent count, so a pending report
     * can be dropped to make room. Each repeat rewrites time, so "oldest" means the row whose
     * latest occurrence is earliest. It runs only from saveException, under the lock that method
     * holds.
     */
    private fun deleteOldestException() {
        try {
            val oldestException = getOldestException()
            if (oldestException != null) {
                writableDatabase?.delete(
                    EXCEPTION_TABLE_NAME, "$EXCEPTION_TABLE_COLUMN_HASH = ?",
                    arrayOf(
                        oldestException.hash
                    )
                )
                log(TAG, "deleteOldestException: deleted oldest exception: $oldestException")
            } else {
                log(TAG, "deleteOldestException: no exceptions to delete")
            }
        } catch (e: Throwable) {
            loge(TAG, "deleteOldestException() failed with: ${e.message}")
        }
    }

    /**
     * Returns the pending row whose latest occurrence is earliest. It returns null when nothing is
     * pending, when the lock times out, or when the query fails.
     */
    override suspend fun getOldestUnsentException(): ExceptionInfo? {
        if (!dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            return null
        }
        try {
            log(TAG, "getOldestUnsentException() called")
            return getOldestException("$EXCEPTION_TABLE_COLUMN_UNSENT_COUNT > 0")
        } finally {
            dbAccessLock.unlock()
        }
    }

    /**
     * Deletes rows whose stored sdkVersionCode, set at first insert, is below the argument and
     * whose occurrences have all been sent. For argument 12, a version 11 row with unsent count 0
     * is deleted, while a version 11 row with unsent count 2 and every version 12 row stay.
     */
    override suspend fun clearAllSentExceptionsPriorTo(sdkVersionCode: Int) {
        if (!dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            return
        }
        try {
            try {
                writableDatabase?.delete(
                    EXCEPTION_TABLE_NAME,
                    "$EXCEPTION_TABLE_COLUMN_SDK_VERSION_CODE < ? AND $EXCEPTION_TABLE_COLUMN_UNSENT_COUNT = 0",
                    arrayOf(sdkVersionCode.toString())
                )
                log(TAG, "deleteOldestEvent: deleted exceptions from versions prior to $sdkVersionCode")
            } catch (e: Throwable) {
                loge(TAG, "clearAllSentExceptionsPriorTo() failed with: ${e.message}")
            }
        } finally {
            dbAccessLock.unlock()
        }
    }

    /**
     * Sums occurrences, not rows, for one SDK build: rows with counts 3 and 2 for version 7 give 5
     * for getExceptionsCount(7). A lock timeout, missing database, null cursor or query error
     * gives 0.
     */
    override suspend fun getExceptionsCount(sdkVersionCode: Int): Int {
        if (!dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            return 0
        }
        try {
            return try {
                writableDatabase?.run {
                    // An aggregate returns one row even when nothing matches; in that case the SUM
                    // value in it is SQL NULL.
                    rawQuery(
                        "SELECT SUM($EXCEPTION_TABLE_COLUMN_COUNT) FROM $EXCEPTION_TABLE_NAME WHERE $EXCEPTION_TABLE_COLUMN_SDK_VERSION_CODE = ?",
                        arrayOf(sdkVersionCode.toString())
                    )?.use {
                        if (it.moveToFirst()) {
                            it.getInt(0)
                        } else {
                            0
                        }
                    } ?: 0
                } ?: 0
            } catch (e: Throwable) {
                loge(TAG, "getUnsentExceptionsCount: failed to count unsent exceptions: ${e.message}")
                0
            }
        } finally {
            dbAccessLock.unlock()
        }
    }

    /**
     * Reads the first row by ascending time, optionally filtered by whereClause, with the full
     * projection, and converts it through exceptionInfoFromCursor. Only that first row is
     * examined, so if it fails conversion the result is null even when later rows would convert.
     * Empty results and query errors also give null, and the cursor is closed in every case. It is
     * only called with dbAccessLock already held.
     */
    private fun getOldestException(
        whereClause: String? = null,
    ): ExceptionInfo? {
        var cursor: Cursor? = null
        return try {
            cursor = writableDatabase?.query(
                EXCEPTION_TABLE_NAME,
                EXCEPTION_TABLE_COLUMNS,
                whereClause,
                null,
                null,
                null,
                "$EXCEPTION_TABLE_COLUMN_TIME ASC"
            )
            cursor?.let { c ->
                if (c.moveToFirst()) exceptionInfoFromCursor(c) else null
            }
        } catch (e: Throwable) {
            loge(TAG, "onExceptionSent: failed to get oldest exception hash: ${e.message}")
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Counts every row through DatabaseUtils.queryNumEntries. A failure yields 0, which makes
     * saveException skip eviction.
     */
    private fun getRecordsCount(): Long {
        return try {
            DatabaseUtils.queryNumEntries(
                readableDatabase,
                EXCEPTION_TABLE_NAME
            )
        } catch (e: Throwable) {
            loge(TAG, "getRecordsCount() failed with: ${e.message}")
            0
        }
    }

    /**
     * Returns true only when a row for e's hash was found with non-null counters and the update
     * was issued. The update refreshes time, url, data and session id, raises both counters by
     * one, and resets retries to the full configured budget. Message, stack trace, first session
     * id and SDK version keep their first values. For a row with count 4 and unsent count 1,
     * another occurrence leaves count 5 and unsent count 2.
     */
    private fun incrementExistingException(e: ExceptionInfo): Boolean {
        log(TAG, "incrementExistingException() called with: hash = ${e.hash}")
        var cursor: Cursor? = null
        try {
            cursor = writableDatabase?.query(
                EXCEPTION_TABLE_NAME,
                EXCEPTION_TABLE_COLUMNS_COUNT,
                "$EXCEPTION_TABLE_COLUMN_HASH = ?",
                arrayOf(
                    e.hash
                ),
                null,
                null,
                null
            )
            cursor?.let { c ->
                if (c.moveToFirst()) {
                    val count =
                        c.getColumnIndex(EXCEPTION_TABLE_COLUMN_COUNT).let { if (c.isNull(it)) null else c.getInt(it) }
                    val countUnsent =
                        c.getColumnIndex(EXCEPTION_TABLE_COLUMN_UNSENT_COUNT).let { if (c.isNull(it)) null else c.getInt(it) }
                    if (count != null && countUnsent != null) {
                        writableDatabase?.apply {
                            update(
                                EXCEPTION_TABLE_NAME,
                                ContentValues().apply {
                                    put(EXCEPTION_TABLE_COLUMN_TIME, e.timeEpochUtc)
                                    put(EXCEPTION_TABLE_COLUMN_URL, e.url)
                                    put(EXCEPTION_TABLE_COLUMN_DATA, e.data.serializeMapToBytes())
                                    put(
                                        EXCEPTION_TABLE_COLUMN_RETRIES,
                                        configProvider.getStoredConfig(storageFactory, context).crashReportRetries
                                    )
                                    put(EXCEPTION_TABLE_COLUMN_COUNT, count + 1)
                                    put(EXCEPTION_TABLE_COLUMN_UNSENT_COUNT, countUnsent + 1)
                                    put(EXCEPTION_TABLE_COLUMN_SESSION_ID, e.sessionId.value)
                                },
                                "$EXCEPTION_TABLE_COLUMN_HASH = ?",
                                arrayOf(
                                    e.hash
                                )
                            )
                        }
                        return true
                    } else {
                        log(TAG, "incrementExistingException: failed to get count data: count=$count, countUnsent=$countUnsent")
                    }
                } else {
                    cursor?.close()
                }
            }
        } catch (e: Throwable) {
            loge(TAG, "incrementExistingException: failed to increment exception: ${e.message}")
        } finally {
            cursor?.close()
        }
        return false
    }

    /**
     * Returns every row with a positive unsent count, newest first by time, wrapped with its total
     * and unsent counts. The cursor is closed before the lock is released. A lock timeout or query
     * error gives an empty list.
     */
    override suspend fun getUnsentExceptions(): List<ExceptionInfoAccumulated> {
        if (!dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            return emptyList()
        }
        try {
            log(TAG, "getUnsentExceptions() called")
            return try {
                var cursor: Cursor? = null
                try {
                    cursor = writableDatabase?.query(
                        EXCEPTION_TABLE_NAME,
                        EXCEPTION_TABLE_COLUMNS_ALL,
                        "$EXCEPTION_TABLE_COLUMN_UNSENT_COUNT > 0",
                        null,
                        null,
                        null,
                        "$EXCEPTION_TABLE_COLUMN_TIME DESC",
                    )
                    cursor?.readUnsentExceptions() ?: emptyList()
                } finally {
                    cursor?.close()
                }
            } catch (e: Throwable) {
                loge(TAG, "getUnsentExceptions: error: ${e.message}")
                emptyList()
            }
        } finally {
            dbAccessLock.unlock()
        }
    }

    /**
     * Advances with moveToNext from the cursor's current position, so it expects a cursor still
     * before its first row, as a fresh query leaves it. Rows with null counters, or rows that
     * exceptionInfoFromCursor rejects, are skipped rather than ending the loop, so the list can be
     * shorter than the cursor.
     */
    private fun Cursor.readUnsentExceptions(): MutableList<ExceptionInfoAccumulated> {
        val exceptions = mutableListOf<ExceptionInfoAccumulated>()
        while (moveToNext()) {
            val count =
                getColumnIndex(EXCEPTION_TABLE_COLUMN_COUNT).let { if (isNull(it)) null else getInt(it) }
            val unsentCount =
                getColumnIndex(EXCEPTION_TABLE_COLUMN_UNSENT_COUNT).let { if (isNull(it)) null else getInt(it) }
            if (count != null && unsentCount != null) {
                exceptionInfoFromCursor(this)?.let {
                    exceptions.add(ExceptionInfoAccumulated(it, count, unsentCount))
                }
            } else {
                loge(TAG, "getUnsentExceptions: skipping exception with null values: count=$count, unsentCount=$unsentCount")
            }
        }
        log(TAG, "getUnsentExceptions: returning ${exceptions.size} exceptions: ${exceptions.map { it.exceptionInfo.hash }}")
        return exceptions
    }

    /**
     * Builds an ExceptionInfo from the cursor's current row. Eight columns are required: hash,
     * time, url, message, stack, count, unsent count and session id; if any is SQL NULL, the row
     * is logged and null is returned. The counters are checked but not copied into the result. A
     * NULL sdkVersionCode becomes 0, and data may be null when passed to deserializeBytesToMap.
     * Any error while reading is caught and also gives null.
     */
    private fun exceptionInfoFromCursor(c: Cursor): ExceptionInfo? { return try {
        val hash =
            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_HASH)
                .let { if (c.isNull(it)) null else c.getString(it) }
        val time =
            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_TIME)
                .let { if (c.isNull(it)) null else c.getLong(it) }
        val url =
            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_URL)
                .let { if (c.isNull(it)) null else c.getString(it) }
        val message =
            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_MESSAGE)
                .let { if (c.isNull(it)) null else c.getString(it) }
        val stackTrace =
            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_STACK)
                .let { if (c.isNull(it)) null else c.getString(it) }
        val data = c
            .getColumnIndex(EXCEPTION_TABLE_COLUMN_DATA)
            .let { if (c.isNull(it)) null else c.getBlob(it) }
            .deserializeBytesToMap()
        val count =
            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_COUNT)
                .let { if (c.isNull(it)) null else c.getInt(it) }
        val unsentCount =
            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_UNSENT_COUNT)
                .let { if (c.isNull(it)) null else c.getInt(it) }
        val sessionId =
            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_SESSION_ID)
                .let { if (c.isNull(it)) null else c.getString(it) }
        val sdkVersionCode =
            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_SDK_VERSION_CODE)
                .let { if (c.isNull(it)) null else c.getInt(it) }

        if ((hash == null) || (time == null) || (url == null) || (message == null) || (stackTrace == null) || (count == null) || (unsentCount == null) || (sessionId == null)) {
            loge(TAG, "getUnsentExceptions: skipping exception with null values: hash=$hash, time=$time, url=$url, message=$message, stack=$stackTrace, count=$count, unsentCount=$unsentCount, sessionId=$sessionId")
            return null
        }
        ExceptionInfo(
            timeEpochUtc = time,
            url = url,
            message = message,
            stackTrace = stackTrace,
            hash = hash,
            sessionId = getSessionId(sessionId),
            sdkVersionCode = sdkVersionCode ?: 0,
            data = data,
        )
    } catch (e: Throwable) {
        loge(TAG, "exceptionInfoFromCursor: error: ${e.message}")
        null
    } }

    /**
     * Marks one occurrence of the hash as delivered by lowering its unsent count by one: unsent
     * count 2 becomes 1. At 0 the row drops out of the unsent queries but stays in the table. It
     * still counts toward the storage limit and getExceptionsCount until eviction or
     * clearAllSentExceptionsPriorTo removes it. An unknown hash, or a null unsent count, changes
     * nothing.
     */
    override suspend fun onExceptionSent(hash: String) {
        if (!dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            return
        }
        try {
            log(TAG, "onExceptionSent() called")
            var cursor: Cursor? = null
            try {
                cursor = writableDatabase?.query(
                    EXCEPTION_TABLE_NAME,
                    arrayOf(
                        EXCEPTION_TABLE_COLUMN_UNSENT_COUNT
                    ),
                    "$EXCEPTION_TABLE_COLUMN_HASH = ?",
                    arrayOf(
                        hash
                    ),
                    null,
                    null,
                    null
                )
                cursor?.let { c ->
                    if (c.moveToFirst()) {
                        val count =
                            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_UNSENT_COUNT).let { if (c.isNull(it)) null else c.getInt(it) }
                        if (count == null) {
                            loge(TAG, "onExceptionSent: failed to get unsentCount")
                        } else {
                            // The new value is written by a separate update keyed by hash. The
                            // read and the write both happen under dbAccessLock, so no other
                            // method of this class can change the counter in between.
                            writableDatabase?.apply {
                                update(
                                    EXCEPTION_TABLE_NAME,
                                    ContentValues().apply {
                                        put(EXCEPTION_TABLE_COLUMN_UNSENT_COUNT, count - 1)
                                    },
                                    "$EXCEPTION_TABLE_COLUMN_HASH = ?",
                                    arrayOf(
                                        hash
                                    )
                                )
                            }
                            cursor?.close()
                        }
                    } else {
                        cursor?.close()
                    }
                }
            } catch (e: Throwable) {
                loge(TAG, "onExceptionSent: failed to increment exception: ${e.message}")
            } finally {
                cursor?.close()
            }
        } finally {
            dbAccessLock.unlock()
        }
    }

    /**
     * Spends one retry for the hash. With retries 3, the row goes to 2 and then 1, and the next
     * failure deletes the row together with its counts. A new occurrence of the same exception
     * resets retries to the configured budget, so a recurring exception gets fresh attempts. An
     * unknown hash, or a null retries value, leaves the table untouched.
     */
    override suspend fun onExceptionFailedToSend(hash: String) {
        if (!dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            return
        }
        try {
            log(TAG, "onExceptionFailedToSend() called")
            var cursor: Cursor? = null
            try {
                cursor = writableDatabase?.query(
                    EXCEPTION_TABLE_NAME,
                    arrayOf(EXCEPTION_TABLE_COLUMN_RETRIES),
                    "$EXCEPTION_TABLE_COLUMN_HASH = ?",
                    arrayOf(hash),
                    null,
                    null,
                    null
                )
                cursor?.let { c ->
                    if (c.moveToFirst()) {
                        val retries =
                            c.getColumnIndex(EXCEPTION_TABLE_COLUMN_RETRIES).let { if (c.isNull(it)) null else c.getInt(it) }
                        if (retries == null) {
                            loge(TAG, "onExceptionFailedToSend: failed to get retries")
                        } else {
                            // Deleting at 1 rather than 0 means a budget of N allows N failed
                            // sends in total. A budget of 0 or less deletes the row on the first
                            // failure.
                            if (retries <= 1) {
                                log(TAG, "onExceptionFailedToSend: exception $hash has no more retries")
                                // deleteException takes dbAccessLock again. There is no suspension
                                // point in between, so the same thread holds the lock, and the
                                // reentrant tryLock succeeds at once.
                                deleteException(hash)
                            } else {
                                log(TAG, "onExceptionFailedToSend: exception $hash has $retries retries left. decrementing to ${retries - 1}")
                                writableDatabase?.apply {
                                    update(
                                        EXCEPTION_TABLE_NAME,
                                        ContentValues().apply {
                                            put(EXCEPTION_TABLE_COLUMN_RETRIES, retries - 1)
                                        },
                                        "$EXCEPTION_TABLE_COLUMN_HASH = ?",
                                        arrayOf(hash)
                                    )
                                }
                            }
                            cursor?.close()
                        }
                    } else {
                        cursor?.close()
                    }
                }
            } catch (e: Throwable) {
                loge(TAG, "onExceptionFailedToSend: failed to increment exception: ${e.message}")
            } finally {
                cursor?.close()
            }
        } finally {
            dbAccessLock.unlock()
        }
    }

    /**
     * Removes the row for the hash. Unlike the other private helpers, it takes the lock itself,
     * and it does nothing if the lock is not obtained within three seconds.
     */
    private fun deleteException(hash: String) {
        if (dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            try {
                log(TAG, "deleteException() called")
                try {
                    writableDatabase?.delete(
                        EXCEPTION_TABLE_NAME, "$EXCEPTION_TABLE_COLUMN_HASH = ?",
                        arrayOf(hash)
                    )
                } catch (e: Throwable) {
                    loge(TAG, "deleteException: failed to delete exception: ${e.message}")
                }
            } finally {
                dbAccessLock.unlock()
            }
        }
    }

    /**
     * Counts distinct pending exceptions, not pending occurrences: a row with unsent count 4 and a
     * row with unsent count 1 give 2.
     */
    override suspend fun getUnsentExceptionsCount(): Int {
        if (!dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            return 0
        }
        try {
            return try {
                writableDatabase?.run {
                    DatabaseUtils.queryNumEntries(
                        this,
                        EXCEPTION_TABLE_NAME,
                        "$EXCEPTION_TABLE_COLUMN_UNSENT_COUNT > 0",
                        null
                    ).toInt().also {
                        log(TAG, "getUnsentExceptionsCount: unsentCount=$it")
                    }
                } ?: 0
            } catch (e: Throwable) {
                loge(TAG, "getUnsentExceptionsCount: failed to count unsent exceptions: ${e.message}")
                0
            }
        } finally {
            dbAccessLock.unlock()
        }
    }

    /**
     * Checks only firstSessionId, which is set on insert and left alone by later repeats. A
     * recurring exception first stored in an earlier session therefore does not count, even if it
     * also occurred in this session. Rows removed by eviction, clearing or exhausted retries no
     * longer count either.
     */
    override suspend fun wasExceptionInSession(sessionId: SessionId): Boolean {
        if (!dbAccessLock.tryLock(3, TimeUnit.SECONDS)) {
            return false
        }
        try {
            return try {
                writableDatabase?.run {
                    DatabaseUtils.queryNumEntries(
                        this,
                        EXCEPTION_TABLE_NAME,
                        "$EXCEPTION_TABLE_COLUMN_FIRST_SESSION_ID = ?",
                        arrayOf(sessionId.value)
                    ) > 0L
                } ?: false
            } catch (e: Throwable) {
                loge(TAG, "wasExceptionInSession: failed to count exceptions for session ${sessionId.value}: ${e.message}")
                false
            }
        } finally {
            dbAccessLock.unlock()
        }
    }
}

private const val DATABASE_NAME = "ad_player_exceptions_db"
/**
 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which drops every
 * stored exception.
 */
private const val DATABASE_VERSION = 2

private const val EXCEPTION_TABLE_NAME = "exception"

/**
 * These names must match the literal column names in CREATE_EXCEPTION_TABLE and the index
 * statements, which spell the names out instead of using these constants.
 */
private const val EXCEPTION_TABLE_COLUMN_HASH = "hash"
private const val EXCEPTION_TABLE_COLUMN_TIME = "time"
private const val EXCEPTION_TABLE_COLUMN_URL = "url"
private const val EXCEPTION_TABLE_COLUMN_MESSAGE = "message"
private const val EXCEPTION_TABLE_COLUMN_STACK = "stack"
private const val EXCEPTION_TABLE_COLUMN_DATA = "data"
private const val EXCEPTION_TABLE_COLUMN_RETRIES = "retries"
private const val EXCEPTION_TABLE_COLUMN_COUNT = "count"
private const val EXCEPTION_TABLE_COLUMN_UNSENT_COUNT = "unsent_count"
private const val EXCEPTION_TABLE_COLUMN_SESSION_ID = "sessionId"
private const val EXCEPTION_TABLE_COLUMN_FIRST_SESSION_ID = "firstSessionId"
private const val EXCEPTION_TABLE_COLUMN_SDK_VERSION_CODE = "sdkVersionCode"

/**
 * hash is the primary key, which keeps rows unique per hash and lets the CONFLICT_REPLACE insert
 * in saveException overwrite a row. Counters and retries have no defaults or NOT NULL constraints,
 * which is why every reader checks them for null.
 */
private const val CREATE_EXCEPTION_TABLE =
    "CREATE TABLE exception (hash TEXT PRIMARY KEY,time INTEGER,url TEXT,message TEXT,stack TEXT,data BLOB,retries INTEGER,count INTEGER,unsent_count INTEGER,sessionId TEXT,firstSessionId TEXT,sdkVersionCode INTEGER);"
private const val DROP_EXCEPTION_TABLE = "DROP TABLE IF EXISTS exception"

private const val EXCEPTION_TABLE_HASH_INDEX_NAME = "index_exceptions_hash"
/**
 * Each index is created in its own try in onCreate, so a failed statement here only costs that
 * index.
 */
private const val EXCEPTION_TABLE_HASH_INDEX = "CREATE INDEX index_exceptions_hash ON exception (hash);"
private const val EXCEPTION_TABLE_UNSENT_INDEX_NAME = "index_exceptions_unsent"
/**
 * Matches the unsent_count filters used by getOldestUnsentException,
 * clearAllSentExceptionsPriorTo, getUnsentExceptions and getUnsentExceptionsCount.
 */
private const val EXCEPTION_TABLE_UNSENT_INDEX = "CREATE INDEX index_exceptions_unsent ON exception (unsent_count);"
private const val EXCEPTION_TABLE_FIRST_SESSION_INDEX_NAME = "index_exceptions_first_session"
/**
 * Matches the firstSessionId filter in wasExceptionInSession.
 */
private const val EXCEPTION_TABLE_FIRST_SESSION_INDEX =
    "CREATE INDEX index_exceptions_first_session ON exception (firstSessionId);"

/**
 * Full projection used by getOldestException, firstSessionId included.
 */
private val EXCEPTION_TABLE_COLUMNS = arrayOf(
    EXCEPTION_TABLE_COLUMN_HASH,
    EXCEPTION_TABLE_COLUMN_TIME,
    EXCEPTION_TABLE_COLUMN_URL,
    EXCEPTION_TABLE_COLUMN_MESSAGE,
    EXCEPTION_TABLE_COLUMN_STACK,
    EXCEPTION_TABLE_COLUMN_DATA,
    EXCEPTION_TABLE_COLUMN_RETRIES,
    EXCEPTION_TABLE_COLUMN_COUNT,
    EXCEPTION_TABLE_COLUMN_UNSENT_COUNT,
    EXCEPTION_TABLE_COLUMN_SESSION_ID,
    EXCEPTION_TABLE_COLUMN_FIRST_SESSION_ID,
    EXCEPTION_TABLE_COLUMN_SDK_VERSION_CODE,
)

/**
 * Same as EXCEPTION_TABLE_COLUMNS except that firstSessionId is left out, so despite its name it
 * does not hold every column. getUnsentExceptions uses it, and exceptionInfoFromCursor never reads
 * the omitted column.
 */
private val EXCEPTION_TABLE_COLUMNS_ALL = arrayOf(
    EXCEPTION_TABLE_COLUMN_HASH,
    EXCEPTION_TABLE_COLUMN_TIME,
    EXCEPTION_TABLE_COLUMN_URL,
    EXCEPTION_TABLE_COLUMN_MESSAGE,
    EXCEPTION_TABLE_COLUMN_STACK,
    EXCEPTION_TABLE_COLUMN_DATA,
    EXCEPTION_TABLE_COLUMN_RETRIES,
    EXCEPTION_TABLE_COLUMN_COUNT,
    EXCEPTION_TABLE_COLUMN_UNSENT_COUNT,
    EXCEPTION_TABLE_COLUMN_SESSION_ID,
    EXCEPTION_TABLE_COLUMN_SDK_VERSION_CODE,
)

/**
 * Only the two counters, read by incrementExistingException before it writes the raised values
 * back.
 */
private val EXCEPTION_TABLE_COLUMNS_COUNT = arrayOf(
    EXCEPTION_TABLE_COLUMN_COUNT,
    EXCEPTION_TABLE_COLUMN_UNSENT_COUNT,
)
