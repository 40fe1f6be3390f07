/*
 * Drives ImpressionTracker through the mediation classes: impressions go out through
 * ImpressionService, and the tracker's hook appears in ReceiverRegistry as a
 * java.lang.reflect.Proxy. Each test clears the static registry and fixes the clock at 1234 ms, so
 * whole events can be compared. Each test also stops the tracker at its end.
 */
package io.bidmachine.analytics.internal.impression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.example.mediation.ImpressionService;
import com.example.mediation.IntentReceiver;
import com.example.mediation.Receiver;
import com.example.mediation.ReceiverRegistry;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.bidmachine.analytics.internal.event.EventModel;
import io.bidmachine.analytics.internal.model.AdFormat;
import io.bidmachine.analytics.internal.model.MonitorEvent;
import io.bidmachine.analytics.internal.model.Precision;
import io.bidmachine.analytics.internal.tracker.BaseImpressionTracker;

@RunWith(RobolectricTestRunner.class)
public class ImpressionTrackerTest {

    private static final String ACTION = StringRegistry.intentActionKey;

    private final List<EventModel> events = new ArrayList<>();
    private final List<MonitorEvent> monitorEvents = new ArrayList<>();
    private final EventModel.EventPayload payload = new EventModel.EventPayload(Map.of("network", "test"));
    private Context context;
    private ImpressionTracker tracker;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The registry is static, so entries from earlier tests would skew the proxy counts.
        ReceiverRegistry.receivers.clear();
        // A ClockProvider whose clock always reads 1234.
        tracker = new ImpressionTracker(() -> () -> 1234L);
        tracker.setListener(new BaseImpressionTracker.Listener() {
            @Override
            public void onEvent(EventModel event) {
                events.add(event);
            }

            @Override
            public void onMonitorEvent(MonitorEvent event) {
                monitorEvents.add(event);
            }
        });
    }

    private void sendImpression(Bundle values) {
        ImpressionService.getInstance(context).sendImpression(ACTION, values);
    }

    private static Bundle impression(String price) {
        Bundle values = new Bundle();
        values.putString("price", price);
        values.putString("currency", "USD");
        // Sent in lower case; the expected event shows rewarded_video and exact become REWARDED
        // and PRECISE.
        values.putString("ad_type", "rewarded_video");
        values.putString("precision", "exact");
        return values;
    }

    private static int proxies() {
        int count = 0;
        for (Receiver receiver : ReceiverRegistry.receiversOf(ACTION)) {
            // Only the tracker's hook is a proxy here, so this counts the tracker's receivers.
            count += Proxy.isProxyClass(receiver.getClass()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void impressionBecomesAnEvent() {
        IntentReceiver other = intent -> { };
        // A receiver that is already present before the tracker starts.
        ReceiverRegistry.register(other, new IntentFilter(ACTION));
        int before = proxies();

        tracker.configure(payload);
        // A second identical configure must leave the outcome unchanged.
        tracker.configure(payload);
        tracker.start(context);
        sendImpression(impression("0.25"));

        // Starting adds exactly one proxy.
        assertEquals(before + 1, proxies());
        List<Receiver> receivers = ReceiverRegistry.receiversOf(ACTION);
        // The proxy goes first, ahead of the earlier receiver, which stays last.
        assertTrue(Proxy.isProxyClass(receivers.get(0).getClass()));
        assertSame(other, receivers.get(receivers.size() - 1));
        // Price 0.25 becomes revenue 0.25f, the time is the fixed 1234, the source is mimp and the
        // payload is the configured one.
        assertEquals(List.of(new EventModel("mimp", 1234L, 0.25f, "USD", Precision.PRECISE, AdFormat.REWARDED, payload)), events);
        tracker.stop(context);
    }

    @Test
    public void missingContentGivesMonitorEventsAndNoEvent() {
        tracker.configure(payload);
        tracker.start(context);

        // A null bundle gives one MONITOR_NO_CONTENT event with no message.
        sendImpression(null);
        // An unparseable price gives neither an event nor a further monitor event.
        sendImpression(impression("free"));

        assertEquals(List.of(new MonitorEvent("mimp", MonitorEvent.Type.MONITOR_NO_CONTENT, null)), monitorEvents);
        assertTrue(events.isEmpty());
        tracker.stop(context);
    }

    @Test
    public void stopSilencesImpressionsUntilStartAgain() {
        tracker.configure(payload);
        tracker.start(context);
        tracker.stop(context);

        // After stop, the impression reaches no listener.
        sendImpression(impression("1.5"));
        assertTrue(events.isEmpty());

        // Starting again hooks the tracker in anew, so the same impression now gives revenue 1.5.
        tracker.start(context);
        sendImpression(impression("1.5"));
        assertEquals(1.5f, events.get(0).getRevenue(), 0f);
        tracker.stop(context);
    }
}
