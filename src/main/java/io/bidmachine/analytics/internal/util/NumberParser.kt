package io.bidmachine.analytics.internal.util

internal object NumberParser {

    /** Null for what isn't a number. */
    fun parseFloat(value: Any?): Float? = when (value) {
        is Number -> value.toFloat()
        is String -> value.trim().toFloatOrNull()
        else -> null
    }
}
