/*
 * Opens EraserActivity on a picked picture through AppFlow, picks each tool with its button, and
 * drives it with drags on the DrawingImageView. It then reads the view's final bitmap to see which
 * pixels turned transparent. Drag coordinates are the view's own, and tools act 200 pixels above
 * the finger, so most checks pair a finger row with the row it hits. Undo, redo and saving are
 * checked by polling with AppFlow.waitFor. The tutorial tests enter instead through
 * OptionActivity's eraser button, which changes what back does and which buttons start enabled.
 */
package lucky.app.studio.backgroundremover.eraser;

import static lucky.app.studio.backgroundremover.AppFlow.drag;
import static lucky.app.studio.backgroundremover.AppFlow.eraserView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import lucky.app.studio.backgroundremover.AppFlow;
import lucky.app.studio.backgroundremover.OptionActivity;
import lucky.app.studio.backgroundremover.R;
import unnamed.DrawingImageView;

/**
 * The eraser's tools, driven through its own buttons and touches on its view. The picked
 * 200x200 image is fitted to the 316x316 area; the offset starts at 200, so a finger at y acts
 * on y - 200.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    /**
     * Builds the 200x200 picture the offsets are worked out for, in one colour, so any cleared
     * pixel shows as alpha 0.
     */
    private static Bitmap plain(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Fetches the final bitmap again on each read, so a check sees every touch made before it.
     * Coordinates are the view's, up to 316.
     */
    private static int pixel(DrawingImageView view, int x, int y) {
        return view.getFinalBitmap().getPixel(x, y);
    }

    private static void click(EraserActivity eraser, int id) {
        // The idle after the click lets the chosen tool take effect before the next drag or check.
        eraser.findViewById(id).performClick();
        AppFlow.idle();
    }

    /** A blue picture with one erase stroke, the finger along y = 260 from x = 50 to 150. */
    private static EraserActivity erased() throws Exception {
        EraserActivity eraser = AppFlow.openEraserOn(plain(Color.BLUE));
        click(eraser, R.id.erase_btn);
        drag(eraserView(eraser), 50, 260, 100, 260, 150, 260);
        return eraser;
    }

    @Test
    public void eraseStrokeClearsAboveTheFinger() throws Exception {
        DrawingImageView view = eraserView(erased());
        assertEquals(316, view.getWidth());
        // Row 60 is what the finger at row 260 aimed at; the row under the finger itself stays
        // blue.
        assertEquals(0, Color.alpha(pixel(view, 100, 60)));
        assertEquals(Color.BLUE, pixel(view, 100, 260));
    }

    @Test
    public void autoClearsTheConnectedAreaWithinTheThreshold() throws Exception {
        // Left half A with a stripe 20 away (inside the threshold of 30) and a wall 60 away
        // (outside it); right half another colour.
        Bitmap image = plain(Color.rgb(200, 60, 30));
        int a = Color.rgb(30, 60, 200);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 200; y++) {
                boolean near = x >= 20 && x < 30;
                boolean wall = x >= 60 && x < 70;
                // Per channel the stripe is 20 off from A and the wall 60, 60 and 55 off, which
                // puts the first inside the threshold and the second outside it.
                image.setPixel(x, y, near ? Color.rgb(50, 80, 220) : wall ? Color.rgb(90, 120, 255) : a);
            }
        }
        EraserActivity eraser = AppFlow.openEraserOn(image);
        DrawingImageView view = eraserView(eraser);
        click(eraser, R.id.auto_btn);
        // View x maps to about x*200/316 in the picture, so the tap at (63, 300) hits picture (40,
        // 63): colour A, between the stripe and the wall. In view pixels, x 10 is A and x 40 is
        // the stripe, and both clear. x 103 is the wall and x 135 is A again beyond it, and both
        // stay, because the fill stops at the wall. x 250 is the right half.
        drag(view, 63, 300, 63, 300);
        assertEquals(0, Color.alpha(pixel(view, 10, 150)));
        assertEquals(0, Color.alpha(pixel(view, 40, 150)));
        assertEquals(255, Color.alpha(pixel(view, 103, 150)));
        assertEquals(255, Color.alpha(pixel(view, 135, 150)));
        assertEquals(255, Color.alpha(pixel(view, 250, 150)));
    }

    @Test
    public void lassoCutsInsideOrOutsideOnlyOnceChosen() throws Exception {
        EraserActivity eraser = AppFlow.openEraserOn(plain(Color.BLUE));
        DrawingImageView view = eraserView(eraser);
        click(eraser, R.id.lasso_btn);
        // The finger draws a closed square from (50, 250) to (150, 350), aiming at 50 to 150 on
        // both axes. Nothing is cut until inside or outside is chosen, and lasso mode hides the
        // offset slider.
        drag(view, 50, 250, 150, 250, 150, 350, 50, 350, 50, 250);
        assertEquals(View.GONE, eraser.findViewById(R.id.offset_seekbar_lay).getVisibility());
        assertEquals(Color.BLUE, pixel(view, 100, 100));
        click(eraser, R.id.inside_cut_lay);
        assertEquals(0, Color.alpha(pixel(view, 100, 100)));
        assertEquals(Color.BLUE, pixel(view, 250, 250));

        // A second loop aims at 200 to 300 on both axes. The outside cut keeps (250, 250), which
        // the first loop would have removed, and clears points outside this loop, so the cut
        // follows only the latest loop.
        drag(view, 200, 400, 300, 400, 300, 500, 200, 500, 200, 400);
        click(eraser, R.id.outside_cut_lay);
        assertEquals(Color.BLUE, pixel(view, 250, 250));
        assertEquals(0, Color.alpha(pixel(view, 180, 250)));
        assertEquals(0, Color.alpha(pixel(view, 250, 20)));
    }

    @Test
    public void restoreShowsTheMaskAndPaintsTheOriginalBack() throws Exception {
        EraserActivity eraser = erased();
        DrawingImageView view = eraserView(eraser);
        click(eraser, R.id.restore_btn);
        // Restore makes the view's first sibling, the mask, visible.
        assertEquals(View.VISIBLE, ((ViewGroup) view.getParent()).getChildAt(0).getVisibility());
        // The short stroke from x 90 to 110 aims at row 60 and brings back (100, 60). (60, 60) was
        // erased but lies outside this stroke, so it stays clear.
        drag(view, 90, 260, 110, 260);
        assertEquals(Color.BLUE, pixel(view, 100, 60));
        assertEquals(0, Color.alpha(pixel(view, 60, 60)));
    }

    @Test
    public void undoAndRedoFollowTheButtons() throws Exception {
        EraserActivity eraser = erased();
        DrawingImageView view = eraserView(eraser);
        View undo = eraser.findViewById(R.id.btn_undo);
        View redo = eraser.findViewById(R.id.btn_redo);
        // A single stroke gives a single undo step. After an undo, undo turns off and redo on;
        // after the redo, the reverse.
        assertTrue(undo.isEnabled());
        undo.performClick();
        // waitFor polls until the pixel changes rather than checking straight after the click.
        AppFlow.waitFor(() -> pixel(view, 100, 60) == Color.BLUE);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        AppFlow.waitFor(() -> Color.alpha(pixel(view, 100, 60)) == 0);
        assertFalse(redo.isEnabled());

        undo.performClick();
        AppFlow.waitFor(() -> pixel(view, 100, 60) == Color.BLUE);
        // A new stroke after an undo drops the redo history. It aims at row 100, so the undone row
        // 60 stays blue.
        drag(view, 50, 300, 150, 300);
        assertFalse(redo.isEnabled());
        assertEquals(Color.BLUE, pixel(view, 100, 60));
    }

    @Test
    public void autoTapAimingOutsideThePictureKeepsTheRedoHistory() throws Exception {
        EraserActivity eraser = erased();
        DrawingImageView view = eraserView(eraser);
        View redo = eraser.findViewById(R.id.btn_redo);
        eraser.findViewById(R.id.btn_undo).performClick();
        AppFlow.waitFor(() -> pixel(view, 100, 60) == Color.BLUE);
        click(eraser, R.id.auto_btn);
        // The finger at y = 100 aims at y = -100, above the picture.
        drag(view, 100, 100, 100, 100);
        // A tap that hits nothing adds no step: redo stays on, (100, 150) keeps its colour, and
        // redo still brings back the undone stroke.
        assertTrue(redo.isEnabled());
        assertEquals(Color.BLUE, pixel(view, 100, 150));
        redo.performClick();
        AppFlow.waitFor(() -> Color.alpha(pixel(view, 100, 60)) == 0);
    }

    @Test
    public void saveWritesATransparentPngAndOpensShare() throws Exception {
        EraserActivity eraser = erased();
        DrawingImageView view = eraserView(eraser);
        AppFlow.save(eraser);
        File saved = new File(EraserActivity.savedFilePath);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Background Eraser");
        // The file lands in DCIM/Background Eraser and keeps alpha. The erased (100, 60) decodes
        // clear, while (100, 200) below the stroke stays blue.
        assertEquals(folder, saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(0, Color.alpha(png.getPixel(100, 60)));
        assertEquals(Color.BLUE, png.getPixel(100, 200));
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // The media scan request is the application's second broadcast, so index 1 depends on the
        // broadcast order.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndOpensNothing() throws Exception {
        EraserActivity eraser = erased();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Background Eraser");
        // A link to nowhere in the folder's place: the folder can't be made.
        Files.createSymbolicLink(folder.toPath(), folder.toPath().resolveSibling("nowhere"));
        eraser.findViewById(R.id.save_image_btn).performClick();
        // Saving shows a dialog and closes it at the end, so its closing marks when the toast can
        // be read.
        AppFlow.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());
        // A failed save starts no activity, while a successful one opens the share screen.
        assertNull(shadowOf(eraser).getNextStartedActivity());
        // A plain file in the folder's place: the picture can't be written.
        assertTrue(folder.delete() && folder.createNewFile());
        eraser.findViewById(R.id.save_image_btn).performClick();
        AppFlow.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Can't save image.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(eraser).getNextStartedActivity());
    }

    @Test
    public void backOutsideTheTutorialReturnsToOptions() throws Exception {
        EraserActivity eraser = AppFlow.openEraserOn(plain(Color.BLUE));
        // Opened on a picked picture, the eraser is not in the tutorial, so back goes straight to
        // OptionActivity.
        eraser.onBackPressed();
        assertEquals(OptionActivity.class.getName(),
                shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());
    }

    private static EraserActivity openTutorial() throws Exception {
        OptionActivity option = AppFlow.start();
        // Entering from the eraser button with no picture picked starts the tutorial.
        option.findViewById(R.id.btn_eraser).performClick();
        EraserActivity eraser = AppFlow.follow(option, EraserActivity.class);
        AppFlow.idle();
        return eraser;
    }

    @Test
    public void backInTheTutorialAsksAndSkipEndsIt() throws Exception {
        EraserActivity eraser = openTutorial();
        eraser.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertTrue(eraser.isFinishing());
        // needForTut is read with a default of true, so false proves the skip wrote it.
        assertFalse(eraser.getSharedPreferences("MyPrefs", 0).getBoolean("needForTut", true));
    }

    @Test
    public void tutorialWalksThroughEveryTool() throws Exception {
        EraserActivity eraser = openTutorial();
        DrawingImageView view = eraserView(eraser);
        assertEquals("Tutorial", ((TextView) eraser.findViewById(R.id.headertext)).getText().toString());
        assertFalse(eraser.findViewById(R.id.erase_btn).isEnabled());
        // Tools stay disabled until btn_up is clicked and a second passes on the main looper.
        click(eraser, R.id.btn_up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each pair is a tool and the button its use should enable. 0 after lasso means no button
        // is checked; the loop's effect is checked through rel_instr, and inside_cut_lay is the
        // next row.
        int[][] steps = {{R.id.erase_btn, R.id.auto_btn}, {R.id.auto_btn, R.id.lasso_btn},
                {R.id.lasso_btn, 0}, {R.id.inside_cut_lay, R.id.restore_btn}, {R.id.restore_btn, R.id.zoom_btn}};
        for (int[] step : steps) {
            assertTrue(eraser.findViewById(step[0]).isEnabled());
            click(eraser, step[0]);
            // Lasso needs a closed loop and the inside cut needs no touch; every other tool gets a
            // short stroke at row 260.
            if (step[0] == R.id.lasso_btn) {
                drag(view, 50, 250, 150, 250, 150, 350, 50, 350, 50, 250);
                assertEquals(View.VISIBLE, eraser.findViewById(R.id.rel_instr).getVisibility());
            } else if (step[0] != R.id.inside_cut_lay) {
                drag(view, 50, 260, 100, 260);
            }
            if (step[1] != 0) {
                assertTrue(eraser.findViewById(step[1]).isEnabled());
                // The tool just used must turn off, except inside_cut_lay, which the && exempts.
                assertFalse(eraser.findViewById(step[0]).isEnabled() && step[0] != R.id.inside_cut_lay);
            }
        }
        click(eraser, R.id.zoom_btn);
        // A zoom pinch from 100 to 150 ends the tour with an instructions dialog. Its ok button
        // finishes the eraser and clears needForTut.
        ZoomTest.pinch(eraser.findViewById(R.id.main_rel), 100, 150);
        Dialog instructions = ShadowDialog.getLatestDialog();
        instructions.findViewById(R.id.ok).performClick();
        assertTrue(eraser.isFinishing());
        assertFalse(eraser.getSharedPreferences("MyPrefs", 0).getBoolean("needForTut", true));
    }
}
