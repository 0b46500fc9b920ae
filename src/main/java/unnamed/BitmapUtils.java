/*
 * Loads an image file shrunk so its longer side is at most a target length, rotated by the degrees
 * ExifUtils.getRotationDegrees gives for it, and can save that result as PNG. Decoding reads only
 * the bounds first, then subsamples by a whole factor, and a single Matrix finishes the exact
 * scale and the rotation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static void saveAsPng(String originalImagePath,
                                 String path) throws IOException {
    	Bitmap image = decodeScaledBitmap(originalImagePath, 800);
        try (FileOutputStream out = new FileOutputStream(path)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

	public static Bitmap decodeScaledBitmap(String originalImagePath, int targetSize) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Fills only outWidth and outHeight; no pixel memory is allocated in this pass.
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(originalImagePath, options);
		
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, targetSize);
        Bitmap image = BitmapFactory.decodeFile(originalImagePath, decodeOptions);

        Matrix matrix = new Matrix();

        // A whole-number subsample can leave the image above the target: a 3000 px side sampled by
        // 3 is 1000, which is still scaled down to 800 here.
        if(image.getWidth() > targetSize || image.getHeight() > targetSize) {
            BitmapFactory.Options scaledOptions = computeScaledOptions(image.getWidth(), image.getHeight(), targetSize);
            matrix.postScale((float)scaledOptions.outWidth / image.getWidth(), (float)scaledOptions.outHeight / image.getHeight());
        }

        if  (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            int orientation = ExifUtils.getRotationDegrees(originalImagePath);
            if(orientation!=0)
                matrix.postRotate(orientation);
        }

        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * Multiplies both sides by targetSize over the longer side, rounding to nearest: 1200x900 at
     * 800 gives 800x600. The returned Options only carries the two sizes.
     */
    private static BitmapFactory.Options computeScaledOptions(int outWidth, int outHeight, int targetSize) {
    	BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
    	float scale;
    	if(outWidth > outHeight) {
    		scale = (float)targetSize / outWidth;
    	} else if(outHeight > outWidth) {
    		scale = (float)targetSize / outHeight;
    	} else {
    		scale = (float)targetSize / outWidth;
    	}
		scaledOptions.outWidth = (int)(outWidth * scale + 0.5f);
		scaledOptions.outHeight = (int)(outHeight * scale + 0.5f);
		return scaledOptions;
	}

	/**
	 * Finds the largest i with i * targetSize not above the longer side: for 3000 and 800, 4 * 800
	 * passes 3000, so the result is 3. A side under the target gives 0, which is raised to 1.
	 */
	private static int computeSampleSize(int width, int height, int targetSize) {
        int dimension = Math.max(width, height);
        int sampleSize = Integer.MAX_VALUE;
        for(int i = 1; i < Integer.MAX_VALUE; i++) {
            if(i * targetSize > dimension) {
                sampleSize = i - 1;
                break;
            }
        }
        if(sampleSize <= 0) {
            sampleSize = 1;
        }
        return sampleSize;
    }

}
