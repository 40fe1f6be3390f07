/*
 * Reports an impression that had no content or unusable content, with an optional message.
 */
package io.bidmachine.analytics.internal.model

internal data class MonitorEvent(
    val source: String,
    val type: Type,
    val message: String? = null,
) {
    enum class Type { MONITOR_NO_CONTENT, MONITOR_BAD_CONTENT }
}
