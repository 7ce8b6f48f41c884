package com.garvelor.renww.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static final int MAX_BYTES = 100 * 1024;

    /** The picture recompressed as JPEG, at a lower quality until it is at most 100 KB. */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
    }
}
