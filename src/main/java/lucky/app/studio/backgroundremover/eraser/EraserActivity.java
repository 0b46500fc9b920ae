/*
 * Runs the background-eraser editing screen. Once the editing area has been laid out, it loads the
 * chosen image into a DrawingImageView and lets the user switch among erase, auto, lasso, restore
 * and zoom tools. It saves the result as a PNG in the public DCIM folder and then opens
 * ShareActivity. Taps arrive in onClick, which sets the view's mode number, swaps the touch
 * handling on mainLayout and calls selectMode to update highlights, seekbars and the header. A
 * stored needForTut flag runs a guided tutorial on a bundled demo image, unlocking one tool at a
 * time as the view reports finished actions, while banner and interstitial ads follow the
 * lifecycle and the back button.
 */
package lucky.app.studio.backgroundremover.eraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lucky.app.studio.backgroundremover.OptionActivity;
import lucky.app.studio.backgroundremover.R;
import lucky.app.studio.backgroundremover.ShareActivity;

import unnamed.BitmapLoader;
import unnamed.DrawingImageView;
import unnamed.TouchTransformListener;

public class EraserActivity extends Activity implements View.OnClickListener{

    /**
     * eraserView is the editable image. maskView is a non-touch copy with a green tint, stacked
     * beneath it and made visible only in restore mode.
     */
    private DrawingImageView eraserView, maskView;
    /**
     * The three offset bars belong to the erase/restore, auto and lasso panels. They share one
     * listener, so each of them writes the same single offset into eraserView.
     */
    private SeekBar thresholdSeekBar, radiusSeekBar, eraseOffsetSeekBar, autoOffsetSeekBar, lassoOffsetSeekBar;
    private RelativeLayout mainLayout,offsetSeekLayout, outsideCutLayout, insideCutLayout, colorLayout,
            lassoLayout ,upButtonsLayout,downButtonsLayout, upLayout, downLayout,zoomLayout, arrowUpLayout;


    private ImageButton zoomButton;
    private ImageButton redoButton;
    private ImageButton undoButton;
    private ImageButton upButton;
    private ImageButton addImageButton;
    private ImageButton saveImageButton;
    private ImageButton eraseButton;
    private ImageButton autoButton;
    private ImageButton lassoButton;
    private ImageButton restoreButton;
    private LinearLayout offsetLayout,lassoCutLayout,thresholdLayout,autoLayout,
            restoreLayout, instructionLayout, logoLayout;
    private RelativeLayout descLayout;
    private TextView headerText,descText;
    private Animation slideUpAnim, slideDownAnim, scaleAnim;

    SharedPreferences preferences;
    /**
     * Read once in onCreate from the "needForTut" key, defaulting to true, so a first run gets the
     * tutorial. Only the two skip paths write false, and both finish the activity straight after.
     */
    private boolean needTutorial;

    private Typeface adamGorryFont;
    /**
     * Two parallel sets of tool containers and labels, indexed 0 erase, 1 auto, 2 lasso, 3
     * restore, 4 zoom. selectMode colours the matching entries of both sets in one loop, so the
     * four arrays must keep the same order.
     */
    private View[] modeButtonLayouts = new View[5];
    private View[] modeButtonLayouts1 = new View[5];
    private TextView[] modeTexts = new TextView[5];
    private TextView[] modeTexts1 = new TextView[5];

    /**
     * Public static, so other classes can reach the last image handed to saveBitmap. savedFilePath
     * is set to null whenever a save fails, and the dismiss listener uses that to skip the share
     * step.
     */
    public static Bitmap bitmap;
    public static String savedFilePath;
    // ad
    private AdView adView;
    /**
     * Replaced by a fresh instance on every loadInterstitialAd call; onBackPressed shows it only
     * once it reports loaded.
     */
    private InterstitialAd interstitialAd;

    TextView restoreText, autoText, eraseText, lassoText, zoomText;
    TextView restore1Text, auto1Text, erase1Text, lasso1Text, zoom1Text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removing the title must be requested before setContentView, otherwise the framework
        // rejects the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        //banner ad
        adView = findViewById(R.id.adView);
        // The banner starts loading with a default request as soon as the layout exists.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // interstitial load
        loadInterstitialAd();

        // slideUp and slideDown drive the tool panel. scaleAnim is the pulse that points at the
        // next tutorial target, and the same instance is started on several views.
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);

        // Fonts come from the app's assets folder, so a missing file fails here at startup.
        adamGorryFont = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
        Typeface aspergitFont = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
        // initViews must run before the typeface and tutorial code below, because that code uses
        // headerText and the buttons it looks up.
        initViews();
        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);

        headerText.setTypeface(adamGorryFont);

        TextView tv_offset = (TextView) findViewById(R.id.txt_offset);
        tv_offset.setTypeface(aspergitFont, Typeface.BOLD);
        tv_offset = (TextView) findViewById(R.id.txt_offset1);
        tv_offset.setTypeface(aspergitFont, Typeface.BOLD);
        tv_offset = (TextView) findViewById(R.id.txt_offset2);
        tv_offset.setTypeface(aspergitFont, Typeface.BOLD);

        TextView txt_radius = (TextView) findViewById(R.id.txt_radius);
        txt_radius.setTypeface(aspergitFont, Typeface.BOLD);

        TextView txt_threshold = (TextView) findViewById(R.id.txt_threshold);
        txt_threshold.setTypeface(aspergitFont, Typeface.BOLD);

        TextView txt_inside = (TextView) findViewById(R.id.txt_inside);
        txt_inside.setTypeface(aspergitFont, Typeface.BOLD);

        TextView txt_outside = (TextView) findViewById(R.id.txt_outside);
        txt_outside.setTypeface(aspergitFont, Typeface.BOLD);

        eraseText = (TextView) findViewById(R.id.txt_erase);
        autoText = (TextView) findViewById(R.id.txt_auto);
        lassoText = (TextView) findViewById(R.id.txt_lasso);
        restoreText = (TextView) findViewById(R.id.txt_restore);
        zoomText = (TextView) findViewById(R.id.txt_zoom);

        erase1Text = (TextView) findViewById(R.id.txt_erase1);
        auto1Text = (TextView) findViewById(R.id.txt_auto1);
        lasso1Text = (TextView) findViewById(R.id.txt_lasso1);
        restore1Text = (TextView) findViewById(R.id.txt_restore1);
        zoom1Text = (TextView) findViewById(R.id.txt_zoom1);

        eraseText.setTypeface(aspergitFont, Typeface.BOLD);
        autoText.setTypeface(aspergitFont, Typeface.BOLD);
        lassoText.setTypeface(aspergitFont, Typeface.BOLD);
        restoreText.setTypeface(aspergitFont, Typeface.BOLD);
        zoomText.setTypeface(aspergitFont, Typeface.BOLD);

        erase1Text.setTypeface(aspergitFont, Typeface.BOLD);
        auto1Text.setTypeface(aspergitFont, Typeface.BOLD);
        lasso1Text.setTypeface(aspergitFont, Typeface.BOLD);
        restore1Text.setTypeface(aspergitFont, Typeface.BOLD);
        zoom1Text.setTypeface(aspergitFont, Typeface.BOLD);


        // The preference file is private to the app; needForTut is the only key this screen reads
        // or writes.
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        needTutorial = preferences.getBoolean("needForTut", true);

        // Posted rather than called directly, so loadImage runs after the first layout pass, when
        // mainLayout has a real width and height to fit the bitmap into.
        mainLayout.post(new LoadImageRunnable());

        // The tutorial starts with the lower strip and up arrow shown and every tool plus the add
        // and save buttons disabled. setBottomPanelVisible(true) and showModeHint later enable the
        // tools one at a time.
        if (needTutorial) {
            upButtonsLayout.setVisibility(View.GONE);
            downButtonsLayout.setVisibility(View.VISIBLE);
            arrowUpLayout.setVisibility(View.VISIBLE);

            autoButton.setEnabled(false);
            eraseButton.setEnabled(false);
            restoreButton.setEnabled(false);
            lassoButton.setEnabled(false);
            zoomButton.setEnabled(false);
            upButtonsLayout.setEnabled(false);
            addImageButton.setEnabled(false);
            saveImageButton.setEnabled(false);

            headerText.setText(getResources().getString(R.string.tutorial));
        }
    }

    /**
     * Looks up every view, wires click and seekbar listeners and fills the mode arrays. It also
     * creates the two DrawingImageView instances, which stay detached from mainLayout until
     * loadImage adds them.
     */
    private void initViews(){
        arrowUpLayout = (RelativeLayout) findViewById(R.id.rel_arrow_up);
        autoLayout = (LinearLayout) findViewById(R.id.rel_auto);
        colorLayout = (RelativeLayout) findViewById(R.id.rel_color);
        restoreLayout = (LinearLayout) findViewById(R.id.rel_restore);
        lassoLayout = (RelativeLayout) findViewById(R.id.rel_lasso);
        zoomLayout = (RelativeLayout) findViewById(R.id.rel_zoom);


        descLayout = (RelativeLayout) findViewById(R.id.rel_desc);
        instructionLayout = (LinearLayout) findViewById(R.id.rel_instr);

        offsetSeekLayout = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
        headerText = (TextView) findViewById(R.id.headertext);
        descText = (TextView) findViewById(R.id.txt_desc);

        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);

        thresholdLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        offsetLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        lassoCutLayout = (LinearLayout) findViewById(R.id.lay_lasso_cut);
        insideCutLayout = (RelativeLayout) findViewById(R.id.inside_cut_lay);
        outsideCutLayout = (RelativeLayout) findViewById(R.id.outside_cut_lay);

        redoButton = findViewById(R.id.btn_redo);
        undoButton = (ImageButton) findViewById(R.id.btn_undo);
        upButton = (ImageButton) findViewById(R.id.btn_up);
        upButtonsLayout = (RelativeLayout) findViewById(R.id.rel_up_btns);
        downButtonsLayout = (RelativeLayout) findViewById(R.id.rel_down_btns);

        downLayout = (RelativeLayout) findViewById(R.id.rel_down);
        upLayout = (RelativeLayout) findViewById(R.id.rel_up);

        autoButton = (ImageButton) findViewById(R.id.auto_btn);
        eraseButton = (ImageButton) findViewById(R.id.erase_btn);
        restoreButton = (ImageButton) findViewById(R.id.restore_btn);
        lassoButton = (ImageButton) findViewById(R.id.lasso_btn);
        zoomButton = (ImageButton) findViewById(R.id.zoom_btn);


        addImageButton = (ImageButton) findViewById(R.id.add_image_btn);
        saveImageButton = (ImageButton) findViewById(R.id.save_image_btn);

        upLayout.setOnClickListener(this);
        upButton.setOnClickListener(this);
        downLayout.setOnClickListener(this);

        addImageButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        // Undo and redo stay disabled until eraserView's UndoRedoListener reports history through
        // setButtonBackground.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        saveImageButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        lassoButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        insideCutLayout.setOnClickListener(this);
        outsideCutLayout.setOnClickListener(this);

        modeButtonLayouts[0] = findViewById(R.id.erase_btn_lay);
        modeButtonLayouts[1] = findViewById(R.id.auto_btn_lay);
        modeButtonLayouts[2] = findViewById(R.id.lasso_btn_lay);
        modeButtonLayouts[3] = findViewById(R.id.restore_btn_lay);
        modeButtonLayouts[4] = findViewById(R.id.zoom_btn_lay);

        modeButtonLayouts1[0] = findViewById(R.id.erase_btn_lay1);
        modeButtonLayouts1[1] = findViewById(R.id.auto_btn_lay1);
        modeButtonLayouts1[2] = findViewById(R.id.lasso_btn_lay1);
        modeButtonLayouts1[3] = findViewById(R.id.restore_btn_lay1);
        modeButtonLayouts1[4] = findViewById(R.id.zoom_btn_lay1);

        modeTexts[0] = (TextView) findViewById(R.id.txt_erase);
        modeTexts[1] = (TextView) findViewById(R.id.txt_auto);
        modeTexts[2] = (TextView) findViewById(R.id.txt_lasso);
        modeTexts[3] = (TextView) findViewById(R.id.txt_restore);
        modeTexts[4] = (TextView) findViewById(R.id.txt_zoom);

        modeTexts1[0] = (TextView) findViewById(R.id.txt_erase1);
        modeTexts1[1] = (TextView) findViewById(R.id.txt_auto1);
        modeTexts1[2] = (TextView) findViewById(R.id.txt_lasso1);
        modeTexts1[3] = (TextView) findViewById(R.id.txt_restore1);
        modeTexts1[4] = (TextView) findViewById(R.id.txt_zoom1);


        eraseOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        autoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar1);
        lassoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar2);

        eraserView = new DrawingImageView(this);
        maskView = new DrawingImageView(this);

        // One listener instance serves all three offset bars, so moving any of them changes the
        // single offset in eraserView.
        OffsetSeekListener offsetSeekListener = new OffsetSeekListener();
        eraseOffsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        autoOffsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        lassoOffsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);

        radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener());

        thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
    }

    @Override
    public void onClick(View view) {

        if((eraserView == null) && view.getId() != R.id.add_image_btn){
            Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
        }
        else{
            switch (view.getId()) {
                // Both the strip area and the arrow button open the tool panel. rel_down closes
                // it, but setBottomPanelVisible ignores the close while the tutorial runs.
                case R.id.rel_up:
                case R.id.btn_up:
                    setBottomPanelVisible(true);
                    break;
                case R.id.rel_down:
                    setBottomPanelVisible(false);
                    break;
                case R.id.add_image_btn:
                    // finish() ends this screen, so choosing another image goes through the
                    // activity beneath it.
                    finish();
                    break;
                case R.id.erase_btn:
                    // The four drawing tools follow the same steps. Each highlights the tool via
                    // selectMode and lets eraserView take touches. It drops any zoom listener from
                    // mainLayout so drags reach the view, then sets the mode number (1 erase, 2
                    // auto, 3 lasso, 4 restore), redraws and closes the panel.
                    selectMode(R.id.erase_btn_lay, true);

                    eraserView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);

                    eraserView.setMODE(1);
                    eraserView.invalidate();
                    setBottomPanelVisible(false);

                    // In the tutorial, the hint pointing at this tool is hidden, its pulse stopped
                    // and the next instruction shown. The following tool is unlocked later by
                    // showModeHint when the view reports an action.
                    if(needTutorial) {
                        colorLayout.setVisibility(View.GONE);
                        descText.setText(getResources().getString(R.string.drag_color));
                        descLayout.setVisibility(View.VISIBLE);
                        eraseButton.clearAnimation();
                    }
                    break;

                case R.id.auto_btn:
                    selectMode(R.id.auto_btn_lay, true);
                    eraserView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);

                    eraserView.setMODE(2);
                    eraserView.invalidate();
                    setBottomPanelVisible(false);

                    if(needTutorial) {
                        autoLayout.setVisibility(View.GONE);
                        descText.setText(getResources().getString(R.string.targate_drag));
                        descLayout.setVisibility(View.VISIBLE);
                        autoButton.clearAnimation();
                    }
                    break;

                case R.id.lasso_btn:
                    selectMode(R.id.lasso_btn_lay, true);
                    eraserView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);

                    eraserView.setMODE(3);
                    eraserView.invalidate();
                    setBottomPanelVisible(false);
                    if(needTutorial) {
                        lassoLayout.setVisibility(View.GONE);
                        descText.setText(getResources().getString(R.string.draw_lasso));
                        descLayout.setVisibility(View.VISIBLE);
                        lassoButton.clearAnimation();
                    }
                    break;
                case R.id.restore_btn:
                    selectMode(R.id.restore_btn_lay, true);
                    eraserView.setTouchEnabled(true);
                    mainLayout.setOnTouchListener(null);

                    eraserView.setMODE(4);
                    eraserView.invalidate();
                    setBottomPanelVisible(false);
                    if(needTutorial) {
                        restoreLayout.setVisibility(View.GONE);
                        descText.setText(getResources().getString(R.string.drag_bw));
                        descLayout.setVisibility(View.VISIBLE);
                        restoreButton.clearAnimation();
                    }
                    break;

                case R.id.zoom_btn:
                    // Zoom is the only mode that turns erasing off and hands touches on mainLayout
                    // to a TouchTransformListener.
                    eraserView.setTouchEnabled(false);
                    final TouchTransformListener zoomTouchListener = new TouchTransformListener();
                    mainLayout.setOnTouchListener(zoomTouchListener);
                    selectMode(R.id.zoom_btn_lay, true);

                    // Mode 0 is also the mode loadImage sets before any tool is chosen.
                    eraserView.setMODE(0);
                    eraserView.invalidate();
                    setBottomPanelVisible(false);

                    if(needTutorial) {
                        zoomLayout.setVisibility(View.GONE);
                        descText.setText(getResources().getString(R.string.zoom_pinch));
                        descLayout.setVisibility(View.VISIBLE);
                        zoomButton.clearAnimation();

                        // During the tutorial the zoom listener reports back through
                        // InstructionTutorialListener, whose instruction dialog ends the tutorial.
                        zoomTouchListener.setGestureListener(new InstructionTutorialListener());
                    }
                    break;

                // Inside and outside cut both reveal the offset bar and differ only in the flag
                // passed to setInsideMode. Both stop the pulses that showModeHint started for mode
                // 5.
                case R.id.inside_cut_lay:
                    offsetSeekLayout.setVisibility(View.VISIBLE);
                    eraserView.setInsideMode(true);
                    insideCutLayout.clearAnimation();
                    outsideCutLayout.clearAnimation();
                    break;

                case R.id.outside_cut_lay:
                    offsetSeekLayout.setVisibility(View.VISIBLE);
                    eraserView.setInsideMode(false);
                    insideCutLayout.clearAnimation();
                    outsideCutLayout.clearAnimation();
                    break;

                case R.id.btn_undo:
                    // A non-cancelable dialog keeps further taps off the screen while the undo
                    // runs.
                    final ProgressDialog progressUndo = ProgressDialog.show(EraserActivity.this, "",
                            getString(R.string.undoing) + "...", true);
                    progressUndo.setCancelable(false);

                    // The worker thread does no drawing itself. It posts the undo to the UI
                    // thread, waits 500 ms so the dialog stays visible, then dismisses it.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                runOnUiThread(new UndoRunnable());
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            progressUndo.dismiss();
                        }

                        class UndoRunnable implements Runnable {
                            @Override
                            public void run() {
                                eraserView.undo();
                            }
                        }
                    }).start();
                    break;

                case R.id.btn_redo:
                    final ProgressDialog progressRedo = ProgressDialog.show(EraserActivity.this, "",
                            getString(R.string.redoing) + "...", true);
                    progressRedo.setCancelable(false);

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                runOnUiThread(new RedoRunnable());
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            progressRedo.dismiss();
                        }

                        class RedoRunnable implements Runnable {
                            @Override
                            public void run() {
                                eraserView.redo();
                            }
                        }
                    }).start();
                    break;

                case R.id.save_image_btn:
                    // The image is copied out of eraserView into the static bitmap first, because
                    // saveBitmap's thread compresses whatever that field holds.
                    bitmap = eraserView.getFinalBitmap();
                    saveBitmap(true);
                    break;

            }
        }
    }

    /**
     * Writes the static bitmap to DCIM/Background Eraser/Photo_ plus the current millis, with .png
     * or .jpg, on a worker thread behind a non-cancelable progress dialog. The dismiss listener
     * then decides from savedFilePath whether to announce the file and open ShareActivity. The
     * only caller here passes isPNG true.
     */
    private void saveBitmap(final boolean isPNG){
        final ProgressDialog progress = ProgressDialog.show(EraserActivity.this, "",
                this.getString(R.string.save_image_), true);
        progress.setCancelable(false);

        new Thread(new Runnable() {
            public void run() {
                try {

                    String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
                    File myDir = new File(root + "/Background Eraser");

                    // If the folder is missing and cannot be created, the dialog is dismissed with
                    // no path, so nothing is shown or shared.
                    if (!myDir.exists()) {
                        if (!myDir.mkdirs()) {
                            Log.d("", "Can't create directory to save image.");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                                }
                            });
                            savedFilePath = null;
                            progress.dismiss();
                            return;
                        }
                    }

                    // The millisecond clock gives each save its own name, so earlier files are not
                    // normally overwritten.
                    String name = "Photo_" + System.currentTimeMillis();
                    if (isPNG) {
                        name += ".png";
                    } else {
                        name += ".jpg";
                    }
                    savedFilePath = myDir.getPath() + File.separator + name;
                    File file = new File(savedFilePath);
                    FileOutputStream out = null;
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        out = new FileOutputStream(file);
                        if (isPNG)
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        else {
                            // JPEG has no alpha, so flatten onto a white background
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(newBitmap);
                            canvas.drawColor(Color.WHITE);
                            canvas.drawBitmap(bitmap, 0, 0, null);
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            newBitmap.recycle();
                        }
                        out.flush();
                        out.close();
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clearing the path tells the dismiss listener not to announce or share a
                        // file that was not written.
                        savedFilePath = null;
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Can't save image.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    // The one-second pause keeps the dialog up even when the write is quick; the
                    // empty catch below absorbs an interrupted sleep.
                    Thread.sleep(1000);
                    progress.dismiss();
                } catch (Exception e) {
                }
            }
        }).start();

        // A dismissal leads to the "saved" toast and to ShareActivity once the file is written. A
        // failed save has cleared savedFilePath and told why.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // A null path means either the folder or the file write failed, and each of those
                // paths has already shown its own toast.
                if (savedFilePath == null) {
                    return;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + savedFilePath, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), ShareActivity.class));
            }
        });
    }

    /**
     * The threshold reaches eraserView only when the user releases the thumb, as progress+10, so
     * progress 20 gives 30. A value set in code with setProgress is passed on only when the user
     * next drags this bar.
     */
    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onStopTrackingTouch(SeekBar seekBar) {
            eraserView.setThreshold(seekBar.getProgress() + 10);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    }

    /**
     * The radius follows the bar live as progress+10, so the bar's zero maps to 10. loadImage's
     * setProgress(18) gives a radius of 28.
     */
    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraserView.setRadius(progress + 10);
            eraserView.invalidate();
        }
    }

    /**
     * The offset is progress minus 300, so progress 0 gives -300, 300 gives 0 and 500 gives 200.
     * selectMode applies the inverse, offset+300, when it syncs a bar, so the value round-trips
     * unchanged.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            eraserView.setOffset(progress - 300);
            eraserView.invalidate();
        }
    }

    /**
     * true slides the tool panel up; when the slide ends, the lower strip is hidden. In the
     * tutorial that end also removes the arrow, shows the first hint and unlocks the erase button
     * with a pulse. false slides the panel back down, but only outside the tutorial and only while
     * the panel is showing.
     */
    private void setBottomPanelVisible(boolean value) {
        if (value) {
            if (upButtonsLayout.getVisibility() != View.VISIBLE) {
                upButtonsLayout.setVisibility(View.VISIBLE);
                upButtonsLayout.startAnimation(slideUpAnim);
                slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        downButtonsLayout.setVisibility(View.INVISIBLE);
                        if(needTutorial) {
                            arrowUpLayout.setVisibility(View.GONE);
                            colorLayout.setVisibility(View.VISIBLE);
                            eraseButton.setEnabled(true);
                            eraseButton.startAnimation(scaleAnim);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            if (!needTutorial && upButtonsLayout.getVisibility() == View.VISIBLE) {
                upButtonsLayout.startAnimation(slideDownAnim);
                slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The lower strip is shown as the slide begins, so it is already in place
                        // when the panel finishes leaving.
                        downButtonsLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        upButtonsLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

    }

    /**
     * Decodes the bundled demo image in the tutorial, otherwise the given URI, and scales it to
     * mainLayout's current size. It gives the result to eraserView and a tinted copy to maskView,
     * then resets the seekbars. Finally it rebuilds mainLayout and attaches the undo/redo and
     * action listeners.
     */
    private void loadImage(Uri selectedImageUri) {
        try {
            Bitmap bm = needTutorial ? BitmapFactory.decodeResource(getResources(), R.drawable.demo_img) :
                    BitmapLoader.loadBitmap(selectedImageUri, this);
            // fitToSize reads mainLayout's width and height, which are only set after layout; this
            // is why onCreate posts this call.
            bm = BitmapLoader.fitToSize(bm, mainLayout.getWidth(), mainLayout.getHeight());
            eraserView.setImageBitmap(bm);
            maskView.setImageBitmap(createOverlayBitmap(bm));
            // The view starts with touch off and mode 0 until a tool is chosen in onClick.
            eraserView.setTouchEnabled(false);
            eraserView.setMODE(0);
            eraserView.invalidate();
            eraseOffsetSeekBar.setProgress(500);
            radiusSeekBar.setProgress(18);
            thresholdSeekBar.setProgress(20);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing to edit or save: back to the screen that picked it.
            Toast.makeText(this, "Can't open this image.", Toast.LENGTH_LONG).show();
            finish();
        }

        RelativeLayout rl = findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();

        // Old views are removed and the scale reset to 1, so a reload starts unzoomed. maskView is
        // added first, so it is drawn beneath eraserView.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1);
        mainLayout.setScaleY(1);
        mainLayout.addView(maskView);
        mainLayout.addView(eraserView);

        rl.setLayoutParams(lp);

        // maskView gets mode 5 and no touch, so it only displays. selectMode makes it visible in
        // restore mode only.
        maskView.setMODE(5);
        maskView.setTouchEnabled(false);
        eraserView.invalidate();
        maskView.setVisibility(View.GONE);

        // A history change swaps each button between its normal icon and its _1 variant and sets
        // its enabled state to match. setButtonBackground posts to the UI thread, so these
        // callbacks may arrive on any thread.
        eraserView.setUndoRedoListener(new DrawingImageView.UndoRedoListener() {
            @Override
            public void onUndoChanged(boolean canUndo) {
                if(canUndo)
                    setButtonBackground(undoButton, R.drawable.ic_undo, canUndo);
                else
                    setButtonBackground(undoButton, R.drawable.ic_undo_1, canUndo);
            }

            @Override
            public void onRedoChanged(boolean canRedo) {
                if(canRedo)
                    setButtonBackground(redoButton, R.drawable.ic_redo, canRedo);
                else
                    setButtonBackground(redoButton, R.drawable.ic_redo_1, canRedo);
            }
        });
        // In the tutorial, each reported action advances through showModeHint. Outside it, the
        // only reaction is hiding the offset bar when the view reports mode 5; tapping inside or
        // outside cut shows the bar again.
        if(needTutorial) {
            eraserView.setActionListener(new DrawingImageView.ActionListener() {
                @Override
                public void onAction(final int mode) {
                    showModeHint(mode);
                }
            });
        } else {
            eraserView.setActionListener(new DrawingImageView.ActionListener() {
                @Override
                public void onAction(final int mode) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(mode == 5) {
                                offsetSeekLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    // Advances the tutorial to the next tool after an action has been completed
    private void showModeHint(final int mode) {
        // Posted to the UI thread because the view may report from elsewhere. Mode numbers step
        // through the tools: 1 unlocks auto, 2 unlocks lasso, 5 shows the inside/outside choice
        // with pulses, 3 hides that choice and unlocks restore, 4 unlocks zoom. Each unlocking
        // step disables the tool just used, leaving only the new one enabled.
        runOnUiThread(new Runnable() {
            public void run() {
                if(mode == 1) {
                    descLayout.setVisibility(View.GONE);
                    autoLayout.setVisibility(View.VISIBLE);
                    autoButton.startAnimation(scaleAnim);
                    autoButton.setEnabled(true);
                    eraseButton.setEnabled(false);
                }
                if(mode == 2) {
                    descLayout.setVisibility(View.GONE);
                    lassoLayout.setVisibility(View.VISIBLE);
                    lassoButton.startAnimation(scaleAnim);
                    lassoButton.setEnabled(true);
                    autoButton.setEnabled(false);
                }
                if(mode == 3) {
                    instructionLayout.setVisibility(View.GONE);
                    restoreLayout.setVisibility(View.VISIBLE);
                    restoreButton.startAnimation(scaleAnim);
                    restoreButton.setEnabled(true);
                    lassoButton.setEnabled(false);
                }
                if(mode == 4) {
                    descLayout.setVisibility(View.GONE);
                    zoomLayout.setVisibility(View.VISIBLE);
                    zoomButton.startAnimation(scaleAnim);
                    zoomButton.setEnabled(true);
                    restoreButton.setEnabled(false);
                }
                if(mode == 5) {
                    descLayout.setVisibility(View.GONE);
                    instructionLayout.setVisibility(View.VISIBLE);
                    outsideCutLayout.startAnimation(scaleAnim);
                    insideCutLayout.startAnimation(scaleAnim);

                    offsetSeekLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Swaps a button's icon and its enabled state together on the UI thread, so callers on other
     * threads can use it.
     */
    public void setButtonBackground(final ImageView btnView, final int id, final boolean enabled) {
        runOnUiThread(new Runnable() {
            public void run() {
                btnView.setBackgroundResource(id);
                btnView.setEnabled(enabled);
            }
        });
    }

    /**
     * Returns a new bitmap of the same size and config as the source. The source is drawn in
     * first, then a green wash at alpha 80 of 255, about 31 percent, is painted over the whole
     * area; the source itself is not drawn on.
     */
    public Bitmap createOverlayBitmap(Bitmap bmp) {
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);

        canvas.drawBitmap(bmp, 0, 0, null);
        canvas.drawPaint(paint);

        return result;
    }

    /**
     * modeId is a container id such as R.id.erase_btn_lay, not a button id. The loop colours the
     * matching container and label in both strips and resets the rest: selected colour with white
     * text when isSelected, otherwise cleared. The blocks below then show that tool's control
     * group and set the header.
     */
    public void selectMode(int modeId, boolean isSelected) {
        for(int i = 0; i < modeButtonLayouts.length; ++i) {
            if(modeButtonLayouts[i].getId() != modeId) {
                modeButtonLayouts[i].setBackgroundColor(Color.TRANSPARENT);
                modeButtonLayouts1[i].setBackgroundColor(Color.TRANSPARENT);
                modeTexts[i].setTextColor(Color.BLACK);
                modeTexts1[i].setTextColor(Color.BLACK);
            } else {
                if(isSelected) {
                    modeButtonLayouts[i].setBackgroundColor(getResources().getColor(R.color.selected));
                    modeButtonLayouts1[i].setBackgroundColor(getResources().getColor(R.color.selected));
                    modeTexts[i].setTextColor(Color.WHITE);
                    modeTexts1[i].setTextColor(Color.WHITE);
                } else {
                    modeButtonLayouts[i].setBackgroundColor(Color.TRANSPARENT);
                    modeButtonLayouts1[i].setBackgroundColor(Color.TRANSPARENT);
                    modeTexts[i].setTextColor(Color.BLACK);
                    modeTexts1[i].setTextColor(Color.BLACK);
                }
            }
        }
        // Syncing a bar with getOffset()+300 passes through OffsetSeekListener, which subtracts
        // 300 again, so switching tools keeps the current offset. For example, offset -50 gives
        // progress 250, which maps back to -50.
        if(modeId == R.id.erase_btn_lay) {
            eraseOffsetSeekBar.setProgress(eraserView.getOffset() + 300);
            offsetLayout.setVisibility(View.VISIBLE);
            thresholdLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);

            headerText.setText(getResources().getString(R.string.erase));
        }
        if(modeId == R.id.auto_btn_lay) {
            autoOffsetSeekBar.setProgress(eraserView.getOffset() + 300);
            offsetLayout.setVisibility(View.GONE);
            thresholdLayout.setVisibility(View.VISIBLE);
            lassoCutLayout.setVisibility(View.GONE);

            headerText.setText(getResources().getString(R.string.auto));
        }
        if(modeId == R.id.lasso_btn_lay) {
            lassoOffsetSeekBar.setProgress(eraserView.getOffset() + 300);
            offsetLayout.setVisibility(View.GONE);
            thresholdLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.VISIBLE);

            headerText.setText(getResources().getString(R.string.lasso));
        }
        if(modeId == R.id.restore_btn_lay) {
            eraseOffsetSeekBar.setProgress(eraserView.getOffset() + 300);
            offsetLayout.setVisibility(View.VISIBLE);
            thresholdLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);

            headerText.setText(getResources().getString(R.string.restore));
        }
        if(modeId == R.id.zoom_btn_lay) {
            offsetLayout.setVisibility(View.GONE);
            thresholdLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);

            headerText.setText(getResources().getString(R.string.zoom));
        }
        // The tinted mask is visible only while restore is selected.
        if(modeId == R.id.restore_btn_lay) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
        // Every tool except zoom passes mainLayout's current scaleX to eraserView; choosing zoom
        // skips this step.
        if(modeId != R.id.zoom_btn_lay)
            eraserView.setZoomScale(mainLayout.getScaleX());
    }

    @Override
    public void onBackPressed() {
        // In the tutorial, back asks whether to leave it. Skip stores needForTut false and closes
        // the screen, while continue only closes the dialog.
        if(needTutorial) {
            AlertDialog.Builder tutorialDialog = new AlertDialog.Builder(EraserActivity.this);
            tutorialDialog.setTitle(getResources().getString(R.string.tut_ext_title));
            tutorialDialog.setIcon(R.mipmap.ic_launcher);
            tutorialDialog.setMessage(getResources().getString(R.string.tut_ext_msg));

            tutorialDialog.setPositiveButton(getResources().getString(R.string.skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("needForTut", false);
                    // commit writes synchronously, so the flag is stored before finish runs.
                    editor.commit();
                    finish();
                }
            });
            tutorialDialog.setNegativeButton(getResources().getString(R.string.cont), null);
            tutorialDialog.show();

        } else {
            // Outside the tutorial, a loaded interstitial is shown and OptionActivity opens once
            // the ad closes. Without one, OptionActivity opens at once.
            if(interstitialAd.isLoaded()) {
                interstitialAd.show();

                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        // Load the next AdMob interstitial ad:
                        loadInterstitialAd();

                        // Closing the ad first requests the next interstitial, then moves on.
                        startActivity(new Intent(getApplicationContext(), OptionActivity.class));
                    }
                });
            } else {
                startActivity(new Intent(getApplicationContext(), OptionActivity.class));
            }
        }
    }

    /**
     * Creates a new InterstitialAd with the unit id from the string resource full and starts
     * loading it. It is called at startup and again after each shown ad closes.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Posted from onCreate; it hands the static URI held by OptionActivity to loadImage.
     */
    class LoadImageRunnable implements Runnable {

        @Override
        public void run() {
            loadImage(OptionActivity.selectedImageUri);
        }
    }

    /**
     * Tutorial hooks for the zoom step's TouchTransformListener; onSkipped does nothing.
     */
    class InstructionTutorialListener implements TouchTransformListener.ZoomGestureListener {

        @Override
        public void onSkipped(View view) {

        }

        /**
         * Called by TouchTransformListener during the tutorial. It restores the lower strip and opens
         * the closing instruction dialog.
         */
        @Override
        public void onShowInstructions(View view) {
            // Returns the layout to the lower strip only, with the panel and the description
            // hidden, before the dialog appears.
            downButtonsLayout.setVisibility(View.VISIBLE);
            upButtonsLayout.setVisibility(View.GONE);

            descLayout.setVisibility(View.GONE);
            // A plain untitled Dialog built from the instructiondialog layout. Its OK button is
            // wired to end the tutorial.
            Dialog dialog = new Dialog(EraserActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.instructiondialog);
            Button btn = (Button) dialog.findViewById(R.id.ok);

            btn.setOnClickListener(new SkipTutorialClickListener());
            dialog.show();
        }

        /**
         * Ends the tutorial by storing needForTut false, so the next visit starts without it, then
         * closes this screen.
         */
        class SkipTutorialClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("needForTut", false);
                editor.commit();
                finish();
            }
        }
    }

    // Ads
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onResume() {
        // The banner is resumed and paused together with the activity.
        super.onResume();

        // Resume showing ad
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paused showing ad
        if (adView != null) {
            adView.pause();
        }
    }
}
