/*
 * Turns the app-specific external files directories reported by Android into storage root paths,
 * so callers can look for folders at the top of each volume.
 */
package com.quasavex.mergeconfiglibrary;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's external storage roots: the primary shared storage and each removable SD
 * card.
 */
public class SdCardUtil {

    /**
     * The roots of context.getExternalFilesDirs(null), the part before "/Android/data/", each
     * once. A card that is not mounted gives a null entry, which is left out.
     */
    public static List<String> externalSDCardPath(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf(File.separator + "Android" + File.separator + "data" + File.separator);
            // A path without the Android/data segment is kept whole. For example,
            // /storage/1234-5678/Android/data/a/files gives /storage/1234-5678.
            String root = index >= 0 ? path.substring(0, index) : path;
            if (!paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }
}
