/*
 * Runs tasks on the main thread after a delay, through one shared instance.
 */
package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper

/** Runs tasks on the main thread. */
internal class TaskHandler private constructor() {

    fun post(delayMillis: Long, task: () -> Unit) {
        // Each call makes a new Handler on the main looper, which runs the task once.
        Handler(Looper.getMainLooper()).postDelayed(task, delayMillis)
    }

    companion object {
        val shared = TaskHandler()
    }
}
