/*
 * File helpers that report failure as false instead of throwing.
 */
package sg.bigo.ads.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sg.bigo.ads.log.Logger;

public final class FileUtils {

    public static boolean write(File file, byte[] bytes) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(bytes);
            stream.flush();
            // Syncs to the device before returning true, so the bytes outlive a crash.
            stream.getFD().sync();
            return true;
        } catch (IOException e) {
            Logger.log("FileUtils", "write file " + file.getPath() + " failed error=" + e.getMessage());
            return false;
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    public static boolean createFile(File file) {
        try {
            // An existing file counts as success; an existing directory gives false, as
            // createNewFile does not replace it.
            return file.isFile() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    // True when the file is gone afterwards, also when it never was.
    public static boolean delete(File file) {
        return !file.exists() || file.delete();
    }

    public static boolean deleteRecursively(File file) {
        // Null for a plain file or an unlistable directory, which is then deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children's results are ignored, but a directory with anything left in it fails to
        // delete, so false still means something remains.
        return delete(file);
    }
}
