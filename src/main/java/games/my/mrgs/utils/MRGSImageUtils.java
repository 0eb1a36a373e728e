/*
 * Reads an image file's pixel size without decoding its pixels, and decodes a file shrunk to fit a
 * box with its aspect ratio kept. Loading takes two steps: a power-of-two inSampleSize lets the
 * decoder skip pixels cheaply, then createScaledBitmap brings the result to the exact target size.
 */
package games.my.mrgs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MRGSImageUtils {

    private MRGSImageUtils() {
    }

    /** The image's size; empty when the file is no image. */
    @NonNull
    public static Rect getBitmapSize(@NonNull String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in; an unreadable
        // file leaves them at -1, which the max calls turn into 0.
        BitmapFactory.decodeFile(path, options);
        return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /** Decodes the image scaled down, keeping its proportions, to fit within maxWidth x maxHeight. */
    @Nullable
    public static Bitmap loadScaledBitmapFromFilePath(@NonNull String path, int width, int height,
                                                      int maxWidth, int maxHeight) {
        // The width and height arguments must be the file's own pixel size, since the final size
        // comes from them. The cap at 1 means a small image is never enlarged.
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: 4000x3000 into 1000x1000 gives scale 0.25. The loop stops at inSampleSize 4,
        // because 4000/8 = 500 is under 1000, and the result is resized to exactly 1000x750.
        while (width / (options.inSampleSize * 2) >= width * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || scale == 1f) {
            return bitmap;
        }
        // The max calls keep each side at least 1, because createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
                Math.max(1, (int) (height * scale)), true);
    }
}
