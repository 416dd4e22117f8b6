package com.veltenia.Tools

import android.util.Log

/**
 * App-wide debug logging to logcat. longTrace splits long text (such as API responses) into
 * 4000-character chunks, because logcat cuts a single line at about 4 KB.
 */
object Debug {
    private const val TAG = "Debug"
    private const val CHUNK = 4000

    fun trace(msg: String?) {
        Log.d(TAG, msg.toString())
    }

    fun trace(tag: String?, msg: String?) {
        Log.d(tag ?: TAG, msg.toString())
    }

    fun longTrace(tag: String?, msg: String?) {
        val text = msg.toString()
        var start = 0
        do {
            val end = minOf(start + CHUNK, text.length)
            trace(tag, text.substring(start, end))
            start = end
        } while (start < text.length)
    }
}
