package cn.galridor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads pictures saved in the app's storage folders (see ImageFileUtils.getDirPath) and saves
 * downloaded ones.
 */
public class ImageUtils {

    /**
     * The picture "fileName" in the folder dirName, freshly decoded; null when there is none.
     */
    public static Drawable loadDrawable(Context context, String dirName, String fileName) {
        return decode(context, ImageFileUtils.getDirPath(context, dirName) + "/" + fileName);
    }

    /**
     * The picture dirName/subDir/fileName, freshly decoded; null when there is none.
     */
    public static Drawable loadDrawableInDir(Context context, String dirName, String subDir, String fileName) {
        return decode(context, ImageFileUtils.getDirPath(context, dirName) + "/" + subDir + "/" + fileName);
    }

    /**
     * Decodes base64 text and writes the bytes to path; a failure is only printed.
     */
    public static void saveBase64ToFile(String base64, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private static Drawable decode(Context context, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
