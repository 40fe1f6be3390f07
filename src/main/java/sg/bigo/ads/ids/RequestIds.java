/*
 * A process-wide counter shared by every caller that needs a request id.
 */
package sg.bigo.ads.ids;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestIds {

    public static final AtomicInteger counter = new AtomicInteger();
}
