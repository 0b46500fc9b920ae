/*
 * Drives the editing screens end to end through AppFlow: a picture is opened in the eraser or in
 * PhotoEditor, changed with real button clicks, and checked by reading pixels of the bitmap each
 * screen shows. Tools and editor share the static PhotoEditor.bitmap, so the checks use object
 * identity to see whether a tool replaced it. EraserActivity.savedFilePath locates what a save
 * wrote.
 */
package lucky.app.studio.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import lucky.app.studio.backgroundremover.eraser.EraserActivity;
import unnamed.CropActivity;

/** After saving: ShareActivity, PhotoEditor and its orientation tool. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    @Test
    public void shareSendsTheSavedFile() throws Exception {
        ShareActivity share = AppFlow.save(AppFlow.openEraserOn(AppFlow.quarters()));
        // The share screen shows the saved picture at the input's full width of 320.
        assertEquals(320, AppFlow.shown(share).getWidth());
        share.findViewById(R.id.share).performClick();
        // The share button starts a chooser that wraps the send intent, so the PNG type and the
        // stream URI are read from its EXTRA_INTENT. That URI must name the file the save
        // recorded.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(new File(EraserActivity.savedFilePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void orientationStepsAddUpAndDoneShowsInTheEditorWhichSavesTheFile() throws Exception {
        PhotoEditor editor = AppFlow.openEditorOn(AppFlow.quarters());
        // The editor shows the shared bitmap object itself.
        assertSame(PhotoEditor.bitmap, AppFlow.shown(editor));
        assertEquals(Color.RED, PhotoEditor.bitmap.getPixel(40, 20));
        editor.findViewById(R.id.orientation).performClick();
        OrientationActivity orientation = AppFlow.follow(editor, OrientationActivity.class);
        // The red quarter goes from top-left to bottom-left (turned anticlockwise), top-left,
        // top-right, then bottom-right (turned clockwise).
        orientation.findViewById(R.id.leftrotate).performClick();
        // One anticlockwise turn makes the 320x160 picture 160x320. Red (40, 20) moves to (20,
        // 279), and the blue bottom-right point (279, 140) moves to (140, 40).
        Bitmap turned = AppFlow.shown(orientation);
        assertEquals(Color.RED, turned.getPixel(20, 280));
        assertEquals(Color.BLUE, turned.getPixel(140, 40));
        // The two flips together make a half turn, and the right turn cancels the left one. The
        // result is the input turned 180 degrees: 320 wide again, red at the bottom-right, blue at
        // the top-left.
        int[] steps = {R.id.verticalflip, R.id.horizontalflip, R.id.rightrotate};
        for (int step : steps) {
            orientation.findViewById(step).performClick();
        }
        Bitmap result = AppFlow.shown(orientation);
        assertEquals(320, result.getWidth());
        assertEquals(Color.RED, result.getPixel(280, 140));
        assertEquals(Color.BLUE, result.getPixel(40, 20));
        orientation.findViewById(R.id.done).performClick();
        assertTrue(orientation.isFinishing());
        AppFlow.resume(editor);
        // Done hands the result back as the shared bitmap object, which the resumed editor must
        // show.
        assertSame(result, AppFlow.shown(editor));

        // Save writes the editor's current bitmap, so the file holds the turned pixels.
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(EraserActivity.savedFilePath);
        assertEquals(Color.RED, saved.getPixel(280, 140));
        assertEquals(Color.BLUE, saved.getPixel(40, 20));
    }

    @Test
    public void backFromAToolKeepsTheBitmap() throws Exception {
        PhotoEditor editor = AppFlow.openEditorOn(AppFlow.quarters());
        Bitmap before = PhotoEditor.bitmap;
        // The three arrays are read by one index, so a button, the tool it opens and the change
        // tried there must stay in the same position.
        int[] buttons = {R.id.orientation, R.id.crop, R.id.frames, R.id.overlays};
        Class<?>[] tools = {OrientationActivity.class, CropActivity.class, FramesActivity.class, OverlaysActivity.class};
        int[] changes = {R.id.leftrotate, R.id.square, R.id.f1, R.id.o1};
        for (int i = 0; i < tools.length; i++) {
            editor.findViewById(buttons[i]).performClick();
            // asSubclass narrows Class<?> so follow can take it as an Activity class; a
            // non-Activity class would throw ClassCastException.
            Activity tool = AppFlow.follow(editor, tools[i].asSubclass(Activity.class));
            tool.findViewById(changes[i]).performClick();
            tool.findViewById(R.id.btn_bck).performClick();
            assertTrue(tool.isFinishing());
            // Backing out after a change must leave the shared bitmap as the very object it was
            // before the tool opened.
            assertSame(before, PhotoEditor.bitmap);
        }
    }
}
