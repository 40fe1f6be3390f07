/*
 * Receives each impression as a key-value map, and monitor events that report trouble with that
 * data.
 */
package io.bidmachine.analytics.internal.callback

import io.bidmachine.analytics.internal.model.MonitorEvent

internal interface ImpressionListener {

    fun onImpression(impressionData: Map<String, Any?>)

    fun onMonitorEvent(event: MonitorEvent)
}
