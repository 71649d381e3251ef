package cn.galridor.common.util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes text files.
 */
public class TextFileUtils {

    /**
     * Writes text to the file in UTF-8, after its content when append is true, else in its place.
     */
    public static void writeText(String path, String text, boolean append) {
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
