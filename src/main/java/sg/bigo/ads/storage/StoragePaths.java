package sg.bigo.ads.storage;

import android.content.Context;

import java.io.File;

public final class StoragePaths {

    // Holds one folder per h5 style version.
    public static String getH5StyleDir(Context context) {
        // The folder is under the app-private files directory and isn't created here.
        return new File(context.getFilesDir(), "bigo_h5_style").getPath();
    }
}
