/*
 * Logs a warning whose text is the message with the detail appended.
 */
package com.velvovik.internal

import android.util.Log

internal object Logger {
    fun logWarning(detail: Any?, message: String, tag: String, error: Throwable?) {
        Log.w(tag, message + detail, error)
    }
}
