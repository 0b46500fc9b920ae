/*
 * Each test follows the full app path to the editor and then into one tool, so PhotoEditor.bitmap
 * already holds the fitted picture when the tool opens. Frame and overlay art are read from the
 * app's drawables and compared with the result at chosen pixels. The last step of each test checks
 * that Done puts the tool's own bitmap object into PhotoEditor.bitmap.
 */
package lucky.app.studio.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames and overlays, from PhotoEditor on the 320x160 picture (red top-left quarter). */
@RunWith(RobolectricTestRunner.class)
public class FramesOverlaysTest {

    /**
     * Sends a bare down or up at (1, 1) with no click, to hold or release a button.
     */
    private static void press(View button, int action) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /**
     * The art's own pixel, decoded directly from the drawable rather than through the tool.
     */
    private static int art(Activity activity, int id, int x, int y) {
        return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(x, y);
    }

    private static <T extends Activity> T open(Class<T> tool, int button) throws Exception {
        PhotoEditor editor = AppFlow.openEditorOn(AppFlow.quarters());
        editor.findViewById(button).performClick();
        return AppFlow.follow(editor, tool);
    }

    @Test
    public void aFrameTapDrawsItsBorderAndDoneWritesItBack() throws Exception {
        FramesActivity frames = open(FramesActivity.class, R.id.frames);
        // Kept to check that framing draws into a new bitmap and leaves this one red at (2, 2).
        Bitmap original = PhotoEditor.bitmap;
        frames.findViewById(R.id.f3).performClick();
        Bitmap framed = AppFlow.shown(frames);
        // Near the corner the result carries the frame art's corner color, while at (100, 40) the
        // red picture still shows.
        assertEquals(art(frames, R.drawable.frame3, 0, 0), framed.getPixel(2, 2));
        assertEquals(Color.RED, framed.getPixel(100, 40));
        assertEquals(Color.RED, original.getPixel(2, 2));
        // Holding compare shows the very same original object, and releasing it brings back the
        // same framed object rather than a redraw.
        press(frames.findViewById(R.id.compare), MotionEvent.ACTION_DOWN);
        assertSame(original, AppFlow.shown(frames));
        press(frames.findViewById(R.id.compare), MotionEvent.ACTION_UP);
        assertSame(framed, AppFlow.shown(frames));
        frames.findViewById(R.id.done).performClick();
        assertSame(framed, PhotoEditor.bitmap);
    }

    @Test
    public void anOverlayTapAndTheSliderChangeTheBlend() throws Exception {
        OverlaysActivity overlays = open(OverlaysActivity.class, R.id.overlays);
        View button = overlays.findViewById(R.id.o30);
        // The thumbnail is replaced later, so the test idles until the button's background bitmap
        // reaches the expected width.
        AppFlow.waitFor(() -> ((BitmapDrawable) button.getBackground()).getBitmap().getWidth() == 206);
        Bitmap thumbnail = ((BitmapDrawable) button.getBackground()).getBitmap();
        // Three probes: white at the corner, the picture's blue near the top, and something other
        // than plain blue further in.
        assertEquals(Color.WHITE, thumbnail.getPixel(1, 1));
        assertEquals(Color.BLUE, thumbnail.getPixel(195, 10));
        assertNotEquals(Color.BLUE, thumbnail.getPixel(150, 150));

        int overlay = art(overlays, R.drawable.overlay5, 50, 50);
        overlays.findViewById(R.id.o5).performClick();
        // At the slider's starting position, the pixel at (200, 100) is a blend, neither the
        // picture's blue nor the art's color, while (10, 150) stays plain blue.
        int partial = AppFlow.shown(overlays).getPixel(200, 100);
        assertNotEquals(Color.BLUE, partial);
        assertNotEquals(overlay, partial);
        assertEquals(Color.BLUE, AppFlow.shown(overlays).getPixel(10, 150));
        ((SeekBar) overlays.findViewById(R.id.seek)).setProgress(255);
        Bitmap full = AppFlow.shown(overlays);
        assertEquals(overlay, full.getPixel(200, 100));
        overlays.findViewById(R.id.done).performClick();
        assertSame(full, PhotoEditor.bitmap);
    }
}
