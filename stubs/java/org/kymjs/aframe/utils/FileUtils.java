// Small replacement for the org.kymjs.aframe library, which no registry serves.
package org.kymjs.aframe.utils;

import android.os.Environment;
import java.io.File;

public class FileUtils {
    public static String getSavePath(String folder) {
        File f = new File(Environment.getExternalStorageDirectory(), folder);
        f.mkdirs();
        return f.getAbsolutePath();
    }

    public static File getSaveFile(String folder, String name) {
        return new File(getSavePath(folder), name);
    }
}
