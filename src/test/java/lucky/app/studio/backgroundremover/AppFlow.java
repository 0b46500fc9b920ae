/*
 * Drives the app's real activities under Robolectric. Each screen is reached by clicking or by
 * feeding a result. follow then takes the intent the previous screen started and builds that
 * activity with its own controller, and keeps the controller in a static map so that resume can
 * run its lifecycle later. Lower helpers build pictures, register them as content Uris, send
 * one-finger drags and read back what a screen shows. Higher helpers chain these into paths to the
 * eraser, the share screen and the editor.
 */
package lucky.app.studio.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import lucky.app.studio.backgroundremover.eraser.EraserActivity;
import unnamed.DrawingImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: starts the app the way a launcher does and follows it from screen to screen. */
public class AppFlow {
    /**
     * Keyed by activity instance. Only screens built by follow are added, not the launcher that
     * start builds. start clears the map so earlier screens don't remain.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Starts the manifest's launcher activity and follows it to the screen it opens. */
    public static OptionActivity start() throws Exception {
        controllers.clear();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is looked up from the manifest rather than named, so this also checks that
        // exactly one launcher activity is declared.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher =
                Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, resume and visible, so whatever the launcher starts in
        // onCreate is already recorded.
        Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
        return follow(splash, OptionActivity.class);
    }

    /** Builds the activity that {@code from} started last, checking that it is {@code type}. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Idling first lets work posted to the main looper run before the started intent is taken.
        idle();
        // getNextStartedActivity removes the intent it returns, so a second follow from the same
        // screen sees the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Passing the intent gives the new activity the extras and data its starter put there.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that a thread posts back. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds. Each round sleeps so the other thread
        // can run, then idles so its posted callbacks execute.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Writes what the activity's window shows to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the window must already be laid out, as
        // setup does.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the directory the tests run in.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A content Uri whose stream is the bitmap as PNG, as a gallery or camera app leaves it. */
    public static Uri picture(String uri, Bitmap bitmap) {
        // PNG keeps every pixel exact, so tests can compare colors after the app decodes the
        // stream.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse(uri);
        // The shadow resolver returns these bytes when the app opens this Uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        return picture;
    }

    /** From the app's start, past the tutorial: Eraser, then the dialog's button. */
    public static OptionActivity chooseInDialog(int button) throws Exception {
        // commit writes the preference at once, so OptionActivity sees the tutorial as done when
        // it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit()
                .putBoolean("needForTut", false).commit();
        OptionActivity option = start();
        option.findViewById(R.id.btn_eraser).performClick();
        // The button id chooses gallery, camera or help inside the dialog that Eraser opens.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return option;
    }

    /** From the app's start, past the tutorial: Eraser, Gallery, and the picked bitmap. */
    public static EraserActivity openEraserOn(Bitmap bitmap) throws Exception {
        OptionActivity option = chooseInDialog(R.id.gal);
        // The pick intent is only recorded, never run. The result is fed back as if a picker
        // returned the picture's Uri.
        Intent pick = shadowOf(option).getNextStartedActivityForResult().intent;
        shadowOf(option).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(picture("content://media/external/images/media/7", bitmap)));
        EraserActivity eraser = follow(option, EraserActivity.class);
        // Clears the option screen's other recorded starts, so a later follow from it begins
        // clean.
        shadowOf(option).clearNextStartedActivities();
        // Idles again so that work the eraser posts after setup runs before the caller inspects
        // it.
        idle();
        return eraser;
    }

    /** The eraser's image view, on top of the green mask in main_rel. */
    public static DrawingImageView eraserView(Activity eraser) {
        RelativeLayout main = eraser.findViewById(R.id.main_rel);
        // Depends on the children's order in main_rel: inserting another view ahead of it breaks
        // the cast.
        return (DrawingImageView) main.getChildAt(1);
    }

    /** One finger down at the first point, through the others, up at the last. */
    public static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        // Values come in (x, y) pairs: the first pair is the down and the last the up, with moves
        // in between. Six values give a down, one move and an up. Two pairs give a down and an up
        // with no move. Event times rise with i.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Taps Save in the eraser and follows it to ShareActivity once the file is written. */
    public static ShareActivity save(EraserActivity eraser) throws Exception {
        eraser.findViewById(R.id.save_image_btn).performClick();
        // Peeks rather than takes, so follow still finds the intent once the save has finished.
        waitFor(() -> shadowOf(eraser).peekNextStartedActivity() != null);
        return follow(eraser, ShareActivity.class);
    }

    /** From the app's start: the picked bitmap saved unchanged, then Edit. */
    public static PhotoEditor openEditorOn(Bitmap bitmap) throws Exception {
        ShareActivity share = save(openEraserOn(bitmap));
        share.findViewById(R.id.edit).performClick();
        return follow(share, PhotoEditor.class);
    }

    /** What a screen goes through when the one above it finishes. */
    public static void resume(Activity activity) {
        // Pause then resume runs onResume again, which is where PhotoEditor and ShareActivity
        // reload the image. Only screens built by follow can be resumed.
        controllers.get(activity).pause().resume();
    }

    /** The bitmap a screen's R.id.image shows. */
    public static Bitmap shown(Activity activity) {
        // Returns the drawable's own bitmap object, so tests can use assertSame against
        // PhotoEditor.bitmap.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    /** A 400x200 picture, red in its top-left quarter and blue elsewhere. */
    public static Bitmap quarters() {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Red covers x 0..199 and y 0..99, half of each side.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }
}
