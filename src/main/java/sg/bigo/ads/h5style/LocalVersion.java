package sg.bigo.ads.h5style;

import android.content.Context;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

// A ready version handed out to one holder; close releases it, so that it can be deleted once a newer one is ready.
public final class LocalVersion implements Closeable {

    public final int version;
    public final Context context;
    public final String entryUrl;
    /**
     * This flag guards close, so the version is released at most once.
     */
    public final AtomicBoolean released = new AtomicBoolean();

    public LocalVersion(int version, Context context, String entryUrl) {
        this.version = version;
        this.context = context;
        this.entryUrl = entryUrl;
    }

    @Override
    public void close() {
        // Only the first close schedules cleanup, even when several threads close at once; later
        // calls do nothing.
        if (released.compareAndSet(false, true)) {
            H5StyleManifestLoader.scheduleCleanup(context, version);
        }
    }
}
