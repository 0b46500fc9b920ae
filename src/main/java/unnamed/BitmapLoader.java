/*
 * Two static steps that callers run in order. loadBitmap turns a Uri into a decoded bitmap and
 * reports both an unopenable and an undecodable stream as IOException. fitToSize then scales the
 * result uniformly into a box.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picked image through the ContentResolver and fits it into the eraser's area.
 */
public class BitmapLoader {

    /**
     * Decodes the image behind a content or file Uri. Throws IOException when it can't be read.
     */
    public static Bitmap loadBitmap(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null instead of throwing, so that case becomes the same
        // IOException as a read failure.
        if (in == null) {
            throw new IOException("Can't open " + uri);
        }
        try {
            // decodeStream returns null rather than throwing when the bytes are not an image it
            // can decode.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Can't decode " + uri);
            }
            return bitmap;
        } finally {
            // The finally block closes the stream after a failed decode as well.
            in.close();
        }
    }

    /**
     * Scales the bitmap to fit inside width x height with its aspect ratio kept, one side touching
     * the box. Example: 400x200 into 300x300 gives 300x150.
     */
    public static Bitmap fitToSize(Bitmap bitmap, int width, int height) {
        // The smaller ratio is the limiting side. In the 400x200 into 300x300 example, 300/400 =
        // 0.75 beats 300/200 = 1.5.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // At least 1, so a very thin bitmap never scales to a zero side, which createScaledBitmap
        // rejects.
        int fittedWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int fittedHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, fittedWidth, fittedHeight, true);
    }
}
