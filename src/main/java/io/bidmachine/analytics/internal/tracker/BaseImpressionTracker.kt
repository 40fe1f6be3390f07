/*
 * Subclasses supply the source name, the prepare and stop hooks and the parsers, while this base
 * keeps the listener and the payload. When parseImpression returns null for a map, the map is
 * dropped. Otherwise the record, the ad format parsed from the same map and the current payload
 * become one EventModel. Monitor events pass straight through, and with no listener both kinds are
 * dropped.
 */
package io.bidmachine.analytics.internal.tracker

import android.content.Context
import io.bidmachine.analytics.internal.callback.ImpressionListener
import io.bidmachine.analytics.internal.core.ClockProvider
import io.bidmachine.analytics.internal.event.EventModel
import io.bidmachine.analytics.internal.model.AdFormat
import io.bidmachine.analytics.internal.model.MonitorEvent
import io.bidmachine.analytics.internal.model.Precision

/**
 * Turns the impressions that a source reports into events for the one listener that its caller
 * sets.
 */
internal abstract class BaseImpressionTracker(
    protected val clockProvider: ClockProvider,
) : ImpressionListener {

    data class ImpressionRecord(
        val timestampMs: Long,
        val revenue: Float,
        val precision: Precision,
        val currency: String,
    )

    interface Listener {
        fun onEvent(event: EventModel)

        fun onMonitorEvent(event: MonitorEvent)
    }

    /**
     * Volatile, so a listener set on one thread is seen by impressions that arrive on another.
     */
    @Volatile
    var listener: Listener? = null

    /**
     * Null until configure, so events made before it carry a null payload; each configure replaces
     * it whole.
     */
    @Volatile
    private var payload: EventModel.EventPayload? = null

    abstract fun sourceName(): String

    abstract fun prepare(context: Context)

    abstract fun stop(context: Context)

    abstract fun parseImpression(impressionData: Map<String, Any?>): ImpressionRecord?

    abstract fun parseAdFormat(impressionData: Map<String, Any?>): AdFormat?

    open fun configure(networkData: EventModel.EventPayload) {
        payload = networkData
    }

    open fun start(context: Context) {
        prepare(context)
    }

    override fun onImpression(impressionData: Map<String, Any?>) {
        val record = parseImpression(impressionData) ?: return
        // The payload is read at each event, so a later configure changes only later events.
        listener?.onEvent(
            EventModel(
                source = sourceName(),
                timestampMs = record.timestampMs,
                revenue = record.revenue,
                currency = record.currency,
                precision = record.precision,
                adFormat = parseAdFormat(impressionData),
                payload = payload,
            )
        )
    }

    override fun onMonitorEvent(event: MonitorEvent) {
        listener?.onMonitorEvent(event)
    }
}
