/*
 * Turns a Bundle into a map of each key to its value, and a throwable into its toString text.
 */
package io.bidmachine.analytics.internal.util

import android.os.Bundle

internal object DataConverter {

    @Suppress("DEPRECATION")
    fun toMap(bundle: Bundle): Map<String, Any?> = bundle.keySet().associateWith { bundle.get(it) }

    fun toMessage(throwable: Throwable): String = throwable.toString()
}
