/*
 * Feeds hand-built one- and two-finger MotionEvents to main_rel once zoom mode is on, then reads
 * the view's scale, rotation and translation. pinch and turn both send one fixed gesture: the
 * fingers go down on a horizontal line through (150, 150), make a single move to the target span
 * and angle, lift the second and then the first finger, and finally idle. The ratio of end span to
 * start span is what should scale the view, and the angle of the line between the fingers is what
 * should rotate it. pinch is also reused by the eraser's tutorial test.
 */
package lucky.app.studio.backgroundremover.eraser;

import static lucky.app.studio.backgroundremover.AppFlow.drag;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lucky.app.studio.backgroundremover.AppFlow;
import lucky.app.studio.backgroundremover.R;
import unnamed.DrawingImageView;

/** The eraser's zoom tool: pinch, turn and drag of main_rel. */
@RunWith(RobolectricTestRunner.class)
public class ZoomTest {

    private static MotionEvent event(long t, int action, float... xy) {
        // Each (x, y) pair becomes one pointer with id 0, 1 and so on, all sharing down and event
        // time t; an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The remaining obtain arguments are zero meta and button state, precision 1, and zero for
        // device, edge flags, source and flags.
        return MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers, centred at (150, 150), whose span goes from 'from' to 'to' pixels. */
    static void pinch(View view, float from, float to) {
        turn(view, from, to, 0);
    }

    /** As pinch, with the second finger also turned by 'degrees' on the way. */
    static void turn(View view, float from, float to, double degrees) {
        long t = SystemClock.uptimeMillis();
        // The fingers end at centre ± (dx, dy), each to/2 from the centre along the angle, so
        // their span is to. For example, turn(100, 100, 30) gives dx ≈ 43.3 and dy = 25: a span of
        // 100 at 30 degrees.
        float dx = (float) (to / 2 * Math.cos(Math.toRadians(degrees)));
        float dy = (float) (to / 2 * Math.sin(Math.toRadians(degrees)));
        // Pointer index 1 is packed into the action, so the second finger goes down and up on its
        // own.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 150 - from / 2, 150));
        view.dispatchTouchEvent(event(t, second, 150 - from / 2, 150, 150 + from / 2, 150));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, 150 - dx, 150 - dy, 150 + dx, 150 + dy));
        view.dispatchTouchEvent(event(t, secondUp, 150 - dx, 150 - dy, 150 + dx, 150 + dy));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, 150 - dx, 150 - dy));
        AppFlow.idle();
    }

    private static EraserActivity zoomOn() throws Exception {
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        EraserActivity eraser = AppFlow.openEraserOn(image);
        eraser.findViewById(R.id.zoom_btn).performClick();
        AppFlow.idle();
        return eraser;
    }

    @Test
    public void pinchOutScalesUpAndTheNextToolKeepsItsSizeOnScreen() throws Exception {
        EraserActivity eraser = zoomOn();
        View main = eraser.findViewById(R.id.main_rel);
        // The span grows from 100 to 200, a ratio of 2.
        pinch(main, 100, 200);
        assertEquals(2f, main.getScaleX(), 0.01f);
        assertEquals(2f, main.getScaleY(), 0.01f);

        // The offset of 200 becomes 100 in the view's own pixels at scale 2.
        eraser.findViewById(R.id.erase_btn).performClick();
        DrawingImageView view = AppFlow.eraserView(eraser);
        // At scale 2 the finger row 260 hits row 160. So (125, 160) clears, while (125, 60), where
        // an unscaled offset of 200 would land, stays blue.
        drag(view, 100, 260, 150, 260);
        Bitmap result = view.getFinalBitmap();
        assertEquals(0, Color.alpha(result.getPixel(125, 160)));
        assertEquals(Color.BLUE, result.getPixel(125, 60));
    }

    @Test
    public void turnRotatesAndScaleIsClamped() throws Exception {
        View main = zoomOn().findViewById(R.id.main_rel);
        // The span stays at 100, so scale stays 1 and only the angle changes.
        turn(main, 100, 100, 30);
        assertEquals(30f, main.getRotation(), 0.5f);
        assertEquals(1f, main.getScaleX(), 0.01f);
        // A span ratio of 30 would exceed 10 and is held at 10. Then a ratio of 1/300 goes far
        // below 0.1, from either 10 or 1, and stops at 0.1.
        pinch(main, 10, 300);
        assertEquals(10f, main.getScaleX(), 0.01f);
        pinch(main, 300, 1);
        assertEquals(0.1f, main.getScaleX(), 0.01f);
    }

    @Test
    public void oneFingerDrags() throws Exception {
        View main = zoomOn().findViewById(R.id.main_rel);
        // The finger moves 30 right and 40 down, and the view is translated by the same amounts.
        drag(main, 100, 100, 130, 140, 130, 140);
        assertEquals(30f, main.getTranslationX(), 0.01f);
        assertEquals(40f, main.getTranslationY(), 0.01f);
    }
}
