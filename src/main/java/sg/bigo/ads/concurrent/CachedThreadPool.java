package sg.bigo.ads.concurrent;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Makes threads on demand; idle ones expire after 60 units of the given time unit.
public class CachedThreadPool extends ThreadPoolExecutor {

    public CachedThreadPool(TimeUnit unit, RejectedExecutionHandler handler) {
        // There are no core threads and the queue only hands tasks over, so each task needs an
        // idle thread or a new one.
        super(0, Integer.MAX_VALUE, 60, unit, new SynchronousQueue<Runnable>(), handler);
    }
}
