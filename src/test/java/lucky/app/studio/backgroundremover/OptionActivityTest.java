/*
 * Tests OptionActivity through AppFlow: the one-time shortcut request, the gallery and camera
 * paths into EraserActivity and their failure cases, help starting the tutorial, the outside
 * links, the permission dialog loop, and the back-press counter. Every test starts from the
 * launcher, so onCreate's side effects, such as the permission dialog and the shortcut check, run
 * each time. Preferences persist within a test, which lets a second start see what the first one
 * stored.
 */
package lucky.app.studio.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lucky.app.studio.backgroundremover.eraser.EraserActivity;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric records broadcasts without delivering them, so counting this action counts
     * shortcut requests.
     */
    private List<Intent> shortcuts() {
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcuts.add(intent);
            }
        }
        return shortcuts;
    }

    /**
     * Solid green, so any pixel read back after decoding and scaling is still green.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        return bitmap;
    }

    @Test
    public void firstStartRequestsTheShortcutOnce() throws Exception {
        AppFlow.start();
        assertEquals(1, shortcuts().size());
        Intent target = shortcuts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut reopens the app through SplashActivity.
        assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isAppInstalled", false));
        // The second start sees the isAppInstalled flag the first one stored, so no second
        // broadcast is sent.
        AppFlow.start();
        assertEquals(1, shortcuts().size());
        // A launcher installs the shortcut only for an app that holds this permission.
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(requested).contains("com.android.launcher.permission.INSTALL_SHORTCUT"));
    }

    @Test
    public void galleryPickOpensTheEraserFittedToItsArea() throws Exception {
        EraserActivity eraser = AppFlow.openEraserOn(picture(400, 200));
        Bitmap shown = AppFlow.eraserView(eraser).getFinalBitmap();
        // A scale of 0.8 turns 400x200 into 320x160, keeping its 2:1 shape.
        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        assertEquals(Color.GREEN, shown.getPixel(160, 80));
    }

    @Test
    public void unreadablePickClosesTheEraser() throws Exception {
        OptionActivity option = AppFlow.chooseInDialog(R.id.gal);
        ShadowActivity.IntentForResult pick = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(907, pick.requestCode);
        // The pick goes out wrapped in a chooser, whose EXTRA_INTENT holds the ACTION_PICK
        // request.
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, inner.getAction());
        Uri broken = Uri.parse("content://media/external/images/media/8");
        // The stream opens but its bytes fail to decode, so the eraser ends with no drawable, a
        // toast and finishing.
        shadowOf(app.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(option).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(broken));
        EraserActivity eraser = AppFlow.follow(option, EraserActivity.class);
        AppFlow.idle();
        assertNull(AppFlow.eraserView(eraser).getDrawable());
        assertEquals("Can't open this image.", ShadowToast.getTextOfLatestToast());
        assertTrue(eraser.isFinishing());
    }

    @Test
    public void cameraCaptureOpensTheEraserOnTheInsertedRow() throws Exception {
        // A resolvable capture activity must exist, otherwise the camera button only shows a
        // toast, as the next test shows.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        OptionActivity option = AppFlow.chooseInDialog(R.id.cam);
        ShadowActivity.IntentForResult capture = shadowOf(option).getNextStartedActivityForResult();
        assertEquals(906, capture.requestCode);
        // The app chooses the output Uri itself. The test registers a picture there and returns no
        // data intent, so the eraser can only have found the picture through EXTRA_OUTPUT.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        AppFlow.picture(output.toString(), picture(200, 200));
        shadowOf(option).receiveResult(capture.intent, Activity.RESULT_OK, null);
        EraserActivity eraser = AppFlow.follow(option, EraserActivity.class);
        AppFlow.idle();
        assertEquals(Color.GREEN, AppFlow.eraserView(eraser).getFinalBitmap().getPixel(100, 100));
    }

    @Test
    public void withoutACameraAppOnlyAToastShows() throws Exception {
        OptionActivity option = AppFlow.chooseInDialog(R.id.cam);
        assertEquals("Not Open Camera", ShadowToast.getTextOfLatestToast());
        // Without a camera activity nothing is started at all.
        assertNull(shadowOf(option).getNextStartedActivity());
    }

    @Test
    public void helpClearsTheTutorialFlagAndStartsTheTutorial() throws Exception {
        // chooseInDialog stored needForTut as false, and help is expected to remove it entirely.
        SharedPreferences tutorial = app.getSharedPreferences("MyPrefs", 0);
        OptionActivity option = AppFlow.chooseInDialog(R.id.help);
        // Help asks for confirmation first. Its positive button clears the flag and starts the
        // tutorial.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertFalse(tutorial.contains("needForTut"));
        // peek leaves the intent for follow. The tutorial's picture arrives as the intent's data
        // Uri and decodes through the resolver.
        Uri demo = shadowOf(option).peekNextStartedActivity().getData();
        assertEquals(300, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(demo)).getWidth());
        EraserActivity eraser = AppFlow.follow(option, EraserActivity.class);
        AppFlow.idle();
        assertEquals("Tutorial", ((TextView) eraser.findViewById(R.id.headertext)).getText().toString());
    }

    @Test
    public void linksOpenTheirAddresses() throws Exception {
        OptionActivity option = AppFlow.start();
        int[] buttons = {R.id.rate_btn, R.id.more_btn, R.id.txt_privacy};
        String[] addresses = {"https://play.google.com/store/apps/details?id=lucky.app.studio.backgroundremover",
                "https://play.google.com/store/apps/developer?id=Example Developer", "https://privacy.example/"};
        // Each click's intent is taken by getNextStartedActivity, so the next pass of the loop
        // sees the next button's intent.
        for (int i = 0; i < buttons.length; i++) {
            option.findViewById(buttons[i]).performClick();
            Intent view = shadowOf(option).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(addresses[i], view.getData().toString());
        }
    }

    @Test
    public void permissionDialogAsksAgainUntilAllAreGranted() throws Exception {
        OptionActivity option = AppFlow.start();
        // onCreate shows the permission dialog on every start.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(option).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Three permissions are requested together and matched by three results.
        assertEquals(3, request.requestedPermissions.length);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Denied once: the system may still ask for it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With a rationale still possible, the all-denied result opens a new dialog rather than
        // reusing the first one.
        option.onRequestPermissionsResult(100, request.requestedPermissions, denied);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(asked, again);
        assertTrue(again.isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        option.onRequestPermissionsResult(100, request.requestedPermissions, granted);
        // Once everything is granted no further dialog appears, so the latest is still the second
        // one.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void permissionDialogStopsWhenDeniedForGoodOrInterrupted() throws Exception {
        OptionActivity option = AppFlow.start();
        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.ok).performClick();
        String[] permissions = shadowOf(option).getLastRequestedPermission().requestedPermissions;
        // "Don't ask again": each request is denied at once, with no system dialog.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // All denied with no rationale available, so no new dialog appears.
        option.onRequestPermissionsResult(100, permissions, denied);
        assertSame(asked, ShadowDialog.getLatestDialog());
        // Empty arrays, which the system sends when a request is interrupted, also leave the
        // dialog alone.
        option.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backPressExitsEveryOtherTimeUntilRated() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        OptionActivity first = AppFlow.start();
        // The stored count alternates: the first back press finishes and stores 1, and the next
        // one, from a new start, does not finish and stores 0.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(1, prefs.getInt("count", -1));
        OptionActivity second = AppFlow.start();
        second.onBackPressed();
        assertFalse(second.isFinishing());
        assertEquals(0, prefs.getInt("count", -1));
        // Once rate is true, back finishes even with the count at 1, which would otherwise keep
        // the screen open.
        prefs.edit().putBoolean("rate", true).putInt("count", 1).commit();
        OptionActivity rated = AppFlow.start();
        rated.onBackPressed();
        assertTrue(rated.isFinishing());
    }
}
