/*
 * Runs the home screen. On first launch it asks the launcher for a shortcut, and it always shows a
 * banner ad, preloads an interstitial and, on API 23 and up, asks for camera and storage
 * permissions when any of them is missing. The eraser button opens EraserActivity on a bundled
 * demo image while needForTut in MyPrefs is true or absent; otherwise it offers camera, gallery or
 * help in a dialog. Camera and gallery results come back through onActivityResult under request
 * codes 906 and 907, and their URIs are stored in the static selectedImageUri before
 * EraserActivity starts. Back presses may show the interstitial first, then use a count kept in
 * default preferences to decide whether to exit.
 */
package lucky.app.studio.backgroundremover;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import lucky.app.studio.backgroundremover.eraser.EraserActivity;

public class OptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_option);
        // ratePrefs and installPrefs both refer to the same default preferences file. Only the
        // keys they use (isAppInstalled, rate, count) keep them apart.
        ratePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        installPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        isAppInstalled = installPrefs.getBoolean("isAppInstalled", false);

        // The flag is stored right after the broadcast, so the shortcut is requested once for as
        // long as the app's data is kept; clearing app data resets the flag.
        if(isAppInstalled == false)
        {
            //add the shortcut as it wasn't installed before
            createShortcut();

            SharedPreferences.Editor editor = installPrefs.edit();
            editor.putBoolean("isAppInstalled", true);
            // commit writes synchronously, so the flag is on disk before setup continues.
            editor.commit();
        }

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        loadInterstitialAd();

        // needTutorial defaults to true, so a fresh install, or one whose MyPrefs were cleared,
        // takes the demo-image path.
        tutorialPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        needTutorial = tutorialPrefs.getBoolean("needForTut", true);
        final Typeface adamGorryFont = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
        Typeface californianFont = Typeface.createFromAsset(getAssets(), "californianfbitalic.ttf");


        ((TextView) findViewById(R.id.text1)).setTypeface(californianFont);
        ((TextView) findViewById(R.id.text3)).setTypeface(californianFont);
        ((TextView) findViewById(R.id.text4)).setTypeface(californianFont);



        findViewById(R.id.rate_btn).setOnClickListener(new RateClickListener());
        findViewById(R.id.more_btn).setOnClickListener(new MoreAppsClickListener());
        findViewById(R.id.btn_eraser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again on each tap because the help confirmation below clears
                // MyPrefs while this activity is still alive.
                needTutorial = tutorialPrefs.getBoolean("needForTut", true);
                Log.e("OptionActivity", "" + needTutorial);
                if (needTutorial) {
                    selectedImageUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.demo_img);
                    Intent intent = new Intent(OptionActivity.this, EraserActivity.class);
                    intent.setData(selectedImageUri);
                    startActivity(intent);
                } else {
                    final Dialog dialog = new Dialog(OptionActivity.this);
                    // The window feature must be requested before setContentView on the next line,
                    // because window features cannot be requested after content is set.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.camgal_dialog1);
                    ((TextView)dialog.findViewById(R.id.headertext)).setTypeface(adamGorryFont);
                    dialog.findViewById(R.id.cam).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed after the chooser is started; the photo
                            // comes back later through onActivityResult.
                            openCamera();
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.gal).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openGallery();
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Asks whether to replay the tutorial. Only the positive button acts;
                            // the negative button just closes the prompt.
                            new AlertDialog.Builder(OptionActivity.this)
                                    .setTitle(getResources().getString(R.string.help))
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setMessage(getResources().getString(R.string.msg_help))
                                    .setPositiveButton(getResources().getString(R.string.yes), new HelpDialogListener())
                                    .setNegativeButton(getResources().getString(R.string.no), null)
                                    .show();
                            dialog.dismiss();
                        }

                        class HelpDialogListener implements DialogInterface.OnClickListener {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // clear removes every key in MyPrefs, including needForTut, so its
                                // default of true applies again and later eraser taps also take
                                // the demo path.
                                SharedPreferences.Editor editor = tutorialPrefs.edit();
                                editor.clear();
                                editor.commit();

                                selectedImageUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.demo_img);
                                Intent intent = new Intent(OptionActivity.this, EraserActivity.class);
                                intent.setData(selectedImageUri);
                                startActivity(intent);
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });


        findViewById(R.id.txt_privacy).setOnClickListener(new PrivacyClickListener());
        // Runtime permission checks exist only from API 23, so older versions skip the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            }
        }
    }

    /**
     * The interstitial is rebuilt and reloaded here and again after each close, so a later back
     * press can find a loaded ad. The unit id comes from the full string resource.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Both branches re-check all three permissions and reopen the dialog while any is
                // still denied and may be asked for again. Once each denied one is denied for good
                // ("Don't ask again"), or the request was interrupted (empty arrays), it stays shut.
                boolean canAskAgain = false;
                for (String permission : permissions) {
                    canAskAgain |= shouldShowRequestPermissionRationale(permission);
                }
                // grantResults[0] is the result for the camera, the first permission in the
                // request. Both branches still re-check all three permissions.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (canAskAgain)
                                showPermissionDialog();
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (canAskAgain)
                                showPermissionDialog();
                        }
                    }
                }

        }
    }
    /**
     * The dialog cannot be cancelled, so it closes only through OK. OK sends request code 100,
     * whose answer comes back to onRequestPermissionsResult. requestPermissions needs API 23, and
     * both callers check for it.
     */
    public void showPermissionDialog() {
        final Dialog dialog = new Dialog(OptionActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.permissionsdialog);
        dialog.setTitle(getResources().getString(R.string.permission));
        dialog.setCancelable(false);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OptionActivity.this.requestPermissions(
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Holds the media row made by openCamera until the camera result arrives, so a cancelled
     * capture can delete it and a successful one can pass it on.
     */
    private Uri cameraImageUri;
    private File tempFile = null;

    private void openGallery() {
        // Request code 907 marks the gallery result; the chooser lets the user pick among apps
        // that handle ACTION_PICK on external images.
        startActivityForResult(Intent.createChooser(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                getString(R.string.select_picture)), 907);
    }

    private void openCamera() {
        Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take a photo. In that case a toast is shown
        // and no media row is inserted.
        if (captureImageIntent.resolveActivity(getPackageManager()) != null) {
            // Inserting an empty image row first gives the camera app a content URI to write the
            // full-size photo into. EXTRA_OUTPUT points the app there, and the grant flags let it
            // write to that URI.
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraImageUri = getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            captureImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureImageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(captureImageIntent, 906);
        } else {
            Toast.makeText(this, "Not Open Camera", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The eraser starts only on RESULT_OK. A cancelled capture removes the empty row that
        // openCamera inserted; other cancelled picks are ignored.
        if (resultCode != RESULT_OK && requestCode == 906 && cameraImageUri != null) {
            getContentResolver().delete(cameraImageUri, null, null);
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 907) {
                // The picked URI is kept in selectedImageUri; unlike the demo path, no data is set
                // on the intent.
                selectedImageUri = data.getData();
                startActivity(new Intent(OptionActivity.this, EraserActivity.class));
            }
            if (requestCode == 906) {
                // The URI inserted by openCamera now holds the photo. The read grant flag is added
                // to the intent that starts the eraser.
                selectedImageUri = cameraImageUri;
                Intent eraser = new Intent(OptionActivity.this, EraserActivity.class);
                eraser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(eraser);
            }
        }
    }

    /**
     * backPressCount's starting value is overwritten from preferences before it is read. rated
     * caches the rate flag read on each back press.
     */
    int backPressCount = 1;
    boolean isAppInstalled = false;
    boolean rated = false;
    /**
     * With the rate flag unset, the stored count toggles. Starting from 0, a press stores 1 and
     * exits; the next press reads 1, stores 0 and stays open; the one after that exits again. With
     * the flag set, every press exits. When an interstitial is loaded, this decision waits until
     * the ad is closed.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            // The listener is attached after show and runs when the ad is dismissed. It reloads an
            // ad first, so a later press can show one again.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    rated = ratePrefs.getBoolean("rate", false);
                    if (rated) {
                        exitApp();
                    } else {
                        backPressCount = ratePrefs.getInt("count", 0);

                        // A stored 1 is reset to 0 and the app stays open this time. Any other
                        // value is incremented and the app exits.
                        if (backPressCount == 1){
                            backPressCount = 0;
                            SharedPreferences.Editor editor = ratePrefs.edit();
                            editor.putInt("count", backPressCount);
                            editor.commit();
                        }
                        else {
                            backPressCount+=1;
                            SharedPreferences.Editor editor = ratePrefs.edit();
                            editor.putInt("count", backPressCount);
                            editor.commit();
                            exitApp();
                        }
                    }
                }
            });
        } else {
            // Same decision as in onAdClosed, made at once because no ad is ready to show.
            rated = ratePrefs.getBoolean("rate", false);
            if (rated) {
                exitApp();
            } else{
                backPressCount = ratePrefs.getInt("count", 0);

                if (backPressCount == 1){
                    backPressCount = 0;
                    SharedPreferences.Editor editor = ratePrefs.edit();
                    editor.putInt("count", backPressCount);
                    editor.commit();
                }
                else {
                    backPressCount+=1;
                    SharedPreferences.Editor editor = ratePrefs.edit();
                    editor.putInt("count", backPressCount);
                    editor.commit();
                    exitApp();
                }
            }

        }

    }
    public void createShortcut() {
        // A launcher that accepts this broadcast adds an icon named Background Eraser that opens
        // SplashActivity. The duplicate extra set to false asks it not to add a second icon.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Background Eraser");
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), SplashActivity.class));
        sendBroadcast(shortcutIntent);
    }

    public void exitApp(){
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }

    /**
     * Each of these listeners opens a web page through ACTION_VIEW, handled by whatever app the
     * system picks.
     */
    class RateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=lucky.app.studio.backgroundremover"));
            startActivity(i);
        }
    }
    class MoreAppsClickListener implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example Developer"));
            startActivity(i);
        }
    }

    class PrivacyClickListener implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/"));
            startActivity(i);
        }
    }

    private AdView adView;
    private InterstitialAd interstitialAd;
    SharedPreferences ratePrefs;
    SharedPreferences installPrefs;
    SharedPreferences tutorialPrefs;
    /**
     * Static, so it outlives this instance. It is set before each EraserActivity launch made from
     * here.
     */
    public static Uri selectedImageUri;
    private boolean needTutorial;
    /**
     * The three lifecycle overrides forward to the banner so it pauses, resumes and is released
     * along with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
}
