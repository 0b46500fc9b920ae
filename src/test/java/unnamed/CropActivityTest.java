/*
 * Opens CropActivity from PhotoEditor on the quarters picture, sets the window with ratio buttons
 * or drags on the crop view, and presses done. The cropped result is then read back from the
 * shared PhotoEditor.bitmap. A touch row is the picture row plus 99.
 */
package unnamed;

import static lucky.app.studio.backgroundremover.AppFlow.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lucky.app.studio.backgroundremover.AppFlow;
import lucky.app.studio.backgroundremover.PhotoEditor;
import lucky.app.studio.backgroundremover.R;
import lucky.app.studio.backgroundremover.crop.CropImageView;

/**
 * The crop tool, opened from PhotoEditor on a 320x160 picture whose top-left 160x80 quarter is
 * red. The crop view shows it unscaled, 99 pixels from its top.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private static CropActivity openCrop() throws Exception {
        PhotoEditor editor = AppFlow.openEditorOn(AppFlow.quarters());
        editor.findViewById(R.id.crop).performClick();
        return AppFlow.follow(editor, CropActivity.class);
    }

    private static Bitmap done(CropActivity crop) {
        // done must finish the tool and leave the crop in PhotoEditor.bitmap.
        crop.findViewById(R.id.done).performClick();
        assertTrue(crop.isFinishing());
        return PhotoEditor.bitmap;
    }

    @Test
    public void ratioButtonsGiveTheLargestCropOfTheirRatio() throws Exception {
        CropActivity crop = openCrop();
        // ratio14 comes first so that ratio2 must reshape an existing window. The largest 2:1
        // window in 320x160 is the whole picture, 160 high.
        crop.findViewById(R.id.ratio14).performClick();
        crop.findViewById(R.id.ratio2).performClick();
        Bitmap result = done(crop);
        assertEquals(2f, (float) result.getWidth() / result.getHeight(), 0.02f);
        assertEquals(160, result.getHeight());
    }

    @Test
    public void dragInsideMovesTheWindowWithinTheImage() throws Exception {
        CropActivity crop = openCrop();
        crop.findViewById(R.id.square).performClick();
        View view = crop.findViewById(R.id.cropimage);
        // Row 179 is picture row 80. A 200-pixel move left is more than the 160 a 160-wide window
        // can travel in 320, so the window stops at the left edge, where (150, 10) lies in the red
        // quarter.
        drag(view, 160, 179, 60, 179, -40, 179);
        Bitmap result = done(crop);
        assertEquals(160, result.getWidth());
        assertEquals(Color.RED, result.getPixel(150, 10));
        assertEquals(Color.BLUE, result.getPixel(150, 150));
    }

    @Test
    public void cornerDragResizesKeepingAFixedRatio() throws Exception {
        CropActivity crop = openCrop();
        CropImageView view = crop.findViewById(R.id.cropimage);
        crop.findViewById(R.id.ratio2).performClick();
        // The corner at picture (319, 159) is dragged to (200, 60). With ratio 2, the width of 200
        // fixes the height at 100.
        drag(view, 319, 258, 200, 159, 200, 159);
        assertEquals(100, view.getCroppedImage().getHeight());
        crop.findViewById(R.id.cutom).performClick();
        // In free mode the corner at picture (200, 100) goes to (150, 90), and each side follows
        // on its own, giving 150x90.
        drag(view, 200, 199, 150, 189, 150, 189);
        Bitmap free = done(crop);
        assertEquals(150, free.getWidth());
        assertEquals(90, free.getHeight());
    }
}
