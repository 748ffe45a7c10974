/*
 * Gives the path of an image's thumbnail in the same folder with "th" before the file name:
 * /a/b.jpg gives /a/thb.jpg.
 */
package com.hyphenate.easeui.utils;

import java.io.File;

public class EaseImageUtils {
    /** The thumbnail kept beside an image: "th" before its file name. */
    public static String getThumbnailImagePath(String imagePath) {
        // A null path is read as empty, which gives just "th".
        File file = new File(imagePath == null ? "" : imagePath);
        return new File(file.getParentFile(), "th" + file.getName()).getPath();
    }
}
