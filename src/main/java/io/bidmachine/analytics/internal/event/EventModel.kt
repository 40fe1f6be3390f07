package io.bidmachine.analytics.internal.event

import io.bidmachine.analytics.internal.model.AdFormat
import io.bidmachine.analytics.internal.model.Precision

/**
 * Revenue is a Float. adFormat stays null when unknown, and payload stays null until configure
 * runs.
 */
internal data class EventModel(
    val source: String,
    val timestampMs: Long,
    val revenue: Float,
    val currency: String,
    val precision: Precision,
    val adFormat: AdFormat?,
    val payload: EventPayload?,
) {
    /** What the network hands in when it configures a tracker. */
    data class EventPayload(val values: Map<String, Any?>)
}
