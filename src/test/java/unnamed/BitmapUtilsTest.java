/*
 * Writes real JPEG files into a temporary folder, optionally tags them with an EXIF orientation,
 * and passes their paths to BitmapUtils. The checks are that the longer side is scaled to 800 and
 * that a 90-degree tag comes out turned in the saved PNG. The PNG test also scans the process's
 * open descriptors after the save.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File photo(String orientation) throws Exception {
        // The picture is a blank 1000x666 JPEG at quality 90; the orientation tag is written in
        // place afterwards, only when one is given.
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(1000, 666, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    @Test
    public void decodeScalesTheLongerSideToTheTarget() throws Exception {
        // 1000 to 800 is a factor of 0.8, and 666 × 0.8 = 532.8, which comes out as 533.
        Bitmap scaled = BitmapUtils.decodeScaledBitmap(photo(null).getPath(), 800);
        assertEquals(800, scaled.getWidth());
        assertEquals(533, scaled.getHeight());
    }

    @Test
    public void aPhotoTaggedNinetyDegreesComesOutTurned() throws Exception {
        File png = folder.newFile();
        BitmapUtils.saveAsPng(photo(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)).getPath(), png.getPath());
        // No descriptor is left open on the written file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertNotEquals(png.getCanonicalPath(), Files.readSymbolicLink(fd.toPath()).toString());
            } catch (NoSuchFileException closedMeanwhile) {
            }
        }
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // An 800x533 picture turned a quarter is 533x800.
        assertEquals(533, saved.getWidth());
        assertEquals(800, saved.getHeight());
    }
}
