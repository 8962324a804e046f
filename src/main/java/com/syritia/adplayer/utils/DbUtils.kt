/*
 * Converts values for database rows: booleans to and from integers, and string-keyed maps to and
 * from Java-serialized byte arrays. Any serialization failure is rethrown as a plain Exception
 * that keeps only the cause's message.
 */
package com.syritia.adplayer.utils

import android.database.Cursor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

fun Cursor.getBooleanOrNull(index: Int): Boolean? {
    // Any positive stored integer reads as true; zero or negative reads as false.
    return if (isNull(index)) null else getInt(index) > 0
}

fun serializeMapToBytes(data: Map<String, Any?>): ByteArray {
    try {
        ByteArrayOutputStream().use { baos ->
            ObjectOutputStream(baos).use { oos ->
                oos.writeObject(data)
                // The flush moves buffered object data into baos, so toByteArray gets the complete
                // bytes.
                oos.flush()
                return baos.toByteArray()
            }
        }
    } catch (e: Throwable) {
        throw Exception("Failed to serialize map to bytes: ${e.message}")
    }
}

@Suppress("UNCHECKED_CAST")
fun deserializeBytesToMap(data: ByteArray?): MutableMap<String, Any> {
    // Null bytes give a new empty map instead of an error.
    if (data == null) {
        return mutableMapOf()
    }
    try {
        ByteArrayInputStream(data).use { bais ->
            ObjectInputStream(bais).use { ois ->
                return ois.readObject() as MutableMap<String, Any>
            }
        }
    } catch (e: Throwable) {
        throw Exception("Failed to de-serialize bytes to map: ${e.message}")
    }
}


/**
 * The JvmName keeps this from having the same JVM signature as the top-level function it calls.
 */
@JvmName("serializeMapToBytesOf")
fun Map<String, Any?>.serializeMapToBytes(): ByteArray = serializeMapToBytes(this)

@JvmName("deserializeBytesToMapOf")
fun ByteArray?.deserializeBytesToMap(): MutableMap<String, Any> = deserializeBytesToMap(this)

/**
 * Writes true as 1 and false as 0, which getBooleanOrNull reads back the same way.
 */
val Boolean.toDbInt: Int
    get() = if (this) 1 else 0
