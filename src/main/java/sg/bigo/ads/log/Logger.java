/*
 * Writes every message at info level under the given tag.
 */
package sg.bigo.ads.log;

import android.util.Log;

public final class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
