/*
 * Small helpers shared by the ad player: a blocking coroutine runner with a timeout, readable
 * names for touch actions, Activity lookup from a Context or View, and flattening of a view tree.
 * Pixel conversion gets its context from the dependency container while holding the container's
 * lock. There are also rounding through formatted text, a lock acquired with a timeout, guard
 * checks that must exit early, and lenient number parsing.
 */
package com.syritia.adplayer.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import kotlin.math.abs
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

internal const val TIME_TO_AVOID_ANR_MILLI: Long = 1000

/**
 * This is a helper method that used to run coroutine with timeout.
 * Returns null when the timeout is not positive or when it elapses.
 */
internal inline fun <T> runBlockingWithTimeoutOrNull(
    timeOutMilli: Long,
    crossinline block: suspend () -> T,
): T? {
    if (timeOutMilli <= 0) return null
    var result: T? = null
    try {
        // runBlocking blocks the calling thread; a swallowed timeout leaves result null, the same
        // value a block returning null gives.
        result = runBlocking {
            withTimeout(timeOutMilli) {
                block()
            }
        }
    } catch (_: TimeoutCancellationException) {
    }
    return result
}

/**
 * Codes outside the four cases print as their number, e.g. 5 gives "5".
 */
internal fun Int.getAsMotionEventAction(): String =
    when (this) {
        MotionEvent.ACTION_DOWN -> "down"
        MotionEvent.ACTION_UP -> "up"
        MotionEvent.ACTION_MOVE -> "move"
        MotionEvent.ACTION_CANCEL -> "cancel"
        else -> "$this"
    }

internal fun Int?.getMotionEventAction(): String = this?.getAsMotionEventAction() ?: "null"

internal fun Context.getActivity(): Activity? {
    return runCatching {
        // Walks the ContextWrapper chain through baseContext until an Activity is found; any
        // exception yields null.
        this as? Activity ?: (this as? ContextWrapper)?.baseContext?.getActivity()
    }.getOrNull()
}

internal fun View.getActivity(): Activity? {
    return runCatching {
        // findFragment throws when the view has no hosting fragment, which runCatching turns into
        // null.
        FragmentManager.findFragment<Fragment>(this).activity
    }.getOrNull()
}

internal fun ViewGroup.getAllViewChildren(): List<View> {
    val list = mutableListOf<View>()
    // Recurses depth-first, keeping only leaf views; the ViewGroups themselves are never added.
    this.children.iterator().forEach {
        if (it is ViewGroup) {
            list.addAll(it.getAllViewChildren())
        } else {
            list.add(it)
        }
    }
    return list
}

/**
 * abs keeps inverted rects positive: left 10, right 4, top 0, bottom 3 gives 18.
 */
internal fun Rect.getArea(): Int = abs(this.right - this.left) * abs(this.bottom - this.top)

internal fun Int.getPx(): Int {
    // The lock guards only the container lookup and is released in finally even if the lookup or
    // the cast throws.
    val diLock = lock.lock
    diLock.lock()
    val contextProvider = try {
        di.get(ContextProvider::class) as ContextProvider
    } finally {
        diLock.unlock()
    }
    val density = contextProvider.context.resources.displayMetrics.density
    // Truncates toward zero: 10 at density 2.75 gives 27.
    return (this.toFloat() * density).toInt()
}

internal fun toPx(context: Context, i: Int): Int {
    return (i * context.resources.displayMetrics.density).toInt()
}

/**
 * Locale.US guarantees a '.' separator so parsing back works: 3.14159 with n 2 gives 3.14.
 */
internal fun Float.roundTo(n: Int): Float = String.format(Locale.US, "%.${n}f", this).toFloat()

internal fun Double.roundTo(n: Int): Double = String.format(Locale.US, "%.${n}f", this).toDouble()

internal fun String.getNotBlankOrNull(): String? =
    if (this.isBlank()) {
        null
    } else {
        this
    }

/**
 * Generates a new random UUID (universally unique identifier).
 */
internal fun newRandomUuid(): String = UUID.randomUUID().toString()

inline fun <T> Lock.withLock(
    time: Long,
    units: TimeUnit,
    action: () -> T,
): T? {
    // null means the lock wasn't acquired in time, but an action may also return null.
    return if (tryLock(time, units)) {
        try {
            action()
        } finally {
            unlock()
        }
    } else {
        null
    }
}

inline fun guard(
    condition: Boolean,
    doElse: () -> Nothing,
) {
    // doElse returns Nothing, so it must throw or return non-locally from the caller.
    if (!condition) doElse()
}

inline fun guard(
    nullable1: Any?,
    doElse: () -> Nothing,
) {
    if (nullable1 == null) doElse()
}

// Intentionally empty.
fun logCaller(tag: String) {
}

inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String): T? {
    // With T reified the cast is checked, so a value of another type throws.
    return getParcelable(key) as T?
}

fun String.toDoubleOrNull(): Double? {
    var text: String = this
    var result: Double? = null
    // Drops trailing characters until a parse succeeds: "12.5px" gives 12.5, "abc" gives null.
    while (text.isNotEmpty() && result == null) {
        try {
            result = text.toDouble()
        } catch (ex: NumberFormatException) {
            text = text.dropLast(1)
        }
    }
    return result
}
