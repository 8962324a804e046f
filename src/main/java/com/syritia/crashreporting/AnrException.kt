/*
 * Turns a thread's current stack into an exception whose message carries the given tag.
 */
package com.syritia.crashreporting

/**
 * Пользовательское исключение, устанавливаемое, когда обнаружен ANR краш
 */
class AnrException(
  thread: Thread, anrTag: String
):  Exception("Application Not Responding (${anrTag})") {

  init {
    try {
      stackTrace = thread.stackTrace
    } catch (e: Throwable) {
      // If reading the thread's stack throws, the trace becomes one element built from that
      // error's class and message.
      val anrExceptionStackTraceEl: Array<StackTraceElement?> = arrayOfNulls(1)
      anrExceptionStackTraceEl[0] = StackTraceElement(e.message ?: "", e::class.simpleName, "", 0)
      stackTrace = anrExceptionStackTraceEl as Array<StackTraceElement>
    }
  }
}
