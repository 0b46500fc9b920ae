/*
 * Lets the user lay one of thirty drawable overlays over the image held in PhotoEditor.bitmap and
 * choose how strongly it shows. onCreate takes that image as originalBitmap, wires the views and
 * starts OverlayTask, which builds thirty bordered 206x206 preview thumbnails on a worker thread
 * and sets them as button backgrounds. A button click loads its overlay into overlayBitmap, and
 * blend draws it over originalBitmap at the alpha held in progress, which the 0..255 slider also
 * updates; each result replaces currentBitmap. The compare button swaps the view between
 * originalBitmap and currentBitmap, and Done stores currentBitmap back into PhotoEditor.bitmap.
 */
package lucky.app.studio.backgroundremover;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Screen that blends an overlay over the image taken from PhotoEditor.bitmap. A 0..255 slider sets the
 * overlay strength. Done stores the blended image back, a touch-and-hold button compares it with
 * the original, and 30 buttons show thumbnail previews.
 */
public class OverlaysActivity extends Activity {

    /**
     * Header and middle containers; of the three layouts only footerLayout has its visibility
     * changed or is animated here.
     */
    RelativeLayout headerLayout, relLayout;
    RelativeLayout footerLayout;
    Animation  slideDownAnimation;
    Animation  slideUpAnimation;


    /**
     * Only originalBitmap or currentBitmap is ever set on this view.
     */
    ImageView imageView;

    /**
     * Same object as PhotoEditor.bitmap at entry and never drawn on, so every blend starts from
     * the unedited image and the compare button can always show it.
     */
    Bitmap originalBitmap;
    /**
     * Latest blended result; it starts as originalBitmap itself, so Done pressed before any
     * overlay is chosen writes the same unchanged object back.
     */
    Bitmap currentBitmap;
    /**
     * Overlay picked by the last button click, kept at its decoded full size; it stays null until
     * the first click.
     */
    Bitmap overlayBitmap;
    Button doneButton;

    SeekBar seekBar;
    /**
     * Overlay alpha in 0..255, shared by the slider, the overlay clicks and the thumbnail task.
     * The start value 80 draws the overlay at 80/255, about 31 percent opacity.
     */
    int progress = 80;

    Typeface aspergitTypeface, adamTypeface;

    TextView headerText;
    Button compareButton;


    /**
     * Button N comes from view id oN, shows thumbnail N and picks drawable overlayN; the number is
     * fixed by the button's position in the array built in onCreate.
     */
    Button overlayButton1;
    Button overlayButton2;
    Button overlayButton3;
    Button overlayButton4;
    Button overlayButton5;
    Button overlayButton6;
    Button overlayButton7;
    Button overlayButton8;
    Button overlayButton9;
    Button overlayButton10;
    Button overlayButton11;
    Button overlayButton12;
    Button overlayButton13;
    Button overlayButton14;
    Button overlayButton15;
    Button overlayButton16;
    Button overlayButton17;
    Button overlayButton18;
    Button overlayButton19;
    Button overlayButton20;
    Button overlayButton21;
    Button overlayButton22;
    Button overlayButton23;
    Button overlayButton24;
    Button overlayButton25;
    Button overlayButton26;
    Button overlayButton27;
    Button overlayButton28;
    Button overlayButton29;
    Button overlayButton30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_overlays);

        headerLayout = (RelativeLayout) findViewById(R.id.header);
        relLayout = (RelativeLayout) findViewById(R.id.rel);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        footerLayout.setVisibility(View.INVISIBLE);

        imageView = (ImageView) findViewById(R.id.image);
        doneButton = (Button) findViewById(R.id.done);

        seekBar =(SeekBar) findViewById(R.id.seek);
        headerText = (TextView) findViewById(R.id.headertext);
        compareButton = (Button) findViewById(R.id.compare);

        overlayButton1 = (Button) findViewById(R.id.o1);
        overlayButton2 = (Button) findViewById(R.id.o2);
        overlayButton3 = (Button) findViewById(R.id.o3);
        overlayButton4 = (Button) findViewById(R.id.o4);
        overlayButton5 = (Button) findViewById(R.id.o5);
        overlayButton6 = (Button) findViewById(R.id.o6);
        overlayButton7 = (Button) findViewById(R.id.o7);
        overlayButton8 = (Button) findViewById(R.id.o8);
        overlayButton9 = (Button) findViewById(R.id.o9);
        overlayButton10 = (Button) findViewById(R.id.o10);
        overlayButton11 = (Button) findViewById(R.id.o11);
        overlayButton12 = (Button) findViewById(R.id.o12);
        overlayButton13 = (Button) findViewById(R.id.o13);
        overlayButton14 = (Button) findViewById(R.id.o14);
        overlayButton15 = (Button) findViewById(R.id.o15);
        overlayButton16 = (Button) findViewById(R.id.o16);
        overlayButton17 = (Button) findViewById(R.id.o17);
        overlayButton18 = (Button) findViewById(R.id.o18);
        overlayButton19 = (Button) findViewById(R.id.o19);
        overlayButton20 = (Button) findViewById(R.id.o20);
        overlayButton21 = (Button) findViewById(R.id.o21);
        overlayButton22 = (Button) findViewById(R.id.o22);
        overlayButton23 = (Button) findViewById(R.id.o23);
        overlayButton24 = (Button) findViewById(R.id.o24);
        overlayButton25 = (Button) findViewById(R.id.o25);
        overlayButton26 = (Button) findViewById(R.id.o26);
        overlayButton27 = (Button) findViewById(R.id.o27);
        overlayButton28 = (Button) findViewById(R.id.o28);
        overlayButton29 = (Button) findViewById(R.id.o29);
        overlayButton30 = (Button) findViewById(R.id.o30);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_down);

        // Visibility is restored just before the slide-up animation starts, so the footer is shown
        // while the animation runs.
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(slideUpAnimation);

        // Reads the shared static image, which must already be set when this screen opens, since
        // the first setImageBitmap and OverlayTask's scaling both use it directly.
        originalBitmap = PhotoEditor.bitmap;
        currentBitmap = originalBitmap;



        imageView.setImageBitmap(originalBitmap);
        // A maximum of 255 matches the 0..255 range of Drawable.setAlpha, so the slider value goes
        // into blend without conversion.
        seekBar.setMax(255);
        // The change listener is attached only further down, so setting 80 here runs no blend.
        seekBar.setProgress(progress);
        // Both fonts are looked up by file name in the app's assets folder, so those files must
        // exist there.
        aspergitTypeface = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
        adamTypeface = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
        headerText.setTypeface(adamTypeface);
        compareButton.setTypeface(aspergitTypeface, Typeface.BOLD);


        // Started after originalBitmap is assigned, because execute runs onPreExecute at once on
        // this thread and onPreExecute scales originalBitmap.
        OverlayTask task = new OverlayTask();
        task.execute();

        findViewById(R.id.btn_bck).setOnClickListener(new BackClickListener());
        // Array position sets each button's number: index i gets i + 1, so o1 loads overlay1 and
        // o30 loads overlay30.
        Button[] overlayButtons = {overlayButton1, overlayButton2, overlayButton3, overlayButton4,
                overlayButton5, overlayButton6, overlayButton7, overlayButton8, overlayButton9,
                overlayButton10, overlayButton11, overlayButton12, overlayButton13, overlayButton14,
                overlayButton15, overlayButton16, overlayButton17, overlayButton18, overlayButton19,
                overlayButton20, overlayButton21, overlayButton22, overlayButton23, overlayButton24,
                overlayButton25, overlayButton26, overlayButton27, overlayButton28, overlayButton29,
                overlayButton30};
        for (int i = 0; i < overlayButtons.length; i++) {
            overlayButtons[i].setOnClickListener(new OverlayClickListener(i + 1));
        }


        // Only onProgressChanged does work; the fromUser flag is ignored, so every step of a drag,
        // and any change made in code, runs a full blend.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
               progress = i;
               // Re-blends from originalBitmap at full size into a new bitmap on each change
               // instead of building on the previous result, so going from 200 back to 50 gives
               // the same image as moving straight to 50.
               currentBitmap = blend(originalBitmap, overlayBitmap, progress);
               imageView.setImageBitmap(currentBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done is the only path that writes the result back to PhotoEditor.bitmap. The back
                // button finishes without writing, so any blend made here is dropped.
                PhotoEditor.bitmap = currentBitmap;
                finish();
            }
        });

        // Shows the original image while pressed, the edited one on release
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up are handled; other actions such as moves leave whichever image
                // is showing.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imageView.setImageBitmap(originalBitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        imageView.setImageBitmap(currentBitmap);
                        break;
                }
                // Returning true consumes the down event, which is what makes Android deliver the
                // matching up event to this listener.
                return true;
            }
        });


    }



    /**
     * Returns a new ARGB_8888 bitmap the size of a with b drawn over it at the given alpha.
     * LayerDrawable draws its layers in array order, a first, and setBounds stretches both to the
     * canvas, so b is scaled to a's size whatever its own; a 200x200 thumbnail with a larger
     * overlay gives a 200x200 result. Alpha 0 yields a plain copy of a, 255 draws b at its own
     * full opacity, and neither input is changed.
     */
    private Bitmap blend(Bitmap a, Bitmap b, int alpha){
        Bitmap c = Bitmap.createBitmap(a.getWidth(), a.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable[] layers = new  Drawable[]{new BitmapDrawable(a), new BitmapDrawable(b)};
        // Only the top layer gets the alpha; a stays fully opaque underneath it.
        layers[1].setAlpha(alpha);
        LayerDrawable d = new LayerDrawable(layers);
        Canvas canvas = new Canvas(c);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return c;
    }


    /**
     * Returns a new bitmap larger by twice borderSize in each dimension, filled with color and
     * with bmp drawn at offset (borderSize, borderSize). A 200x200 thumbnail with borderSize 3
     * becomes 206x206 with a 3-pixel frame on every side. The new bitmap takes bmp's own config.
     */
    private Bitmap addBorder(Bitmap bmp, int borderSize, int color) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(
                bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());

        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(color);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;

    }

    /**
     * Builds the thumbnails in three steps: onPreExecute scales the image on the UI thread,
     * doInBackground decodes and blends on a worker thread, and onPostExecute sets button
     * backgrounds back on the UI thread, where view changes must happen. Each thumbnail uses
     * progress as it is when that thumbnail is blended, and none is rebuilt when the slider moves
     * later.
     */
    class OverlayTask extends AsyncTask<Void, Void, Void>{

        /**
         * originalBitmap squeezed to 200x200, the base shared by all thirty thumbnails.
         */
        Bitmap scaledBitmap;

        /**
         * Full-size decodes of overlay1 to overlay30, used only to build thumbnails and kept apart
         * from the decode each button click makes.
         */
        Bitmap overlaySource1;
        Bitmap overlaySource2;
        Bitmap overlaySource3;
        Bitmap overlaySource4;
        Bitmap overlaySource5;
        Bitmap overlaySource6;
        Bitmap overlaySource7;
        Bitmap overlaySource8;
        Bitmap overlaySource9;
        Bitmap overlaySource10;
        Bitmap overlaySource11;
        Bitmap overlaySource12;
        Bitmap overlaySource13;
        Bitmap overlaySource14;
        Bitmap overlaySource15;
        Bitmap overlaySource16;
        Bitmap overlaySource17;
        Bitmap overlaySource18;
        Bitmap overlaySource19;
        Bitmap overlaySource20;
        Bitmap overlaySource21;
        Bitmap overlaySource22;
        Bitmap overlaySource23;
        Bitmap overlaySource24;
        Bitmap overlaySource25;
        Bitmap overlaySource26;
        Bitmap overlaySource27;
        Bitmap overlaySource28;
        Bitmap overlaySource29;
        Bitmap overlaySource30;



        /**
         * Finished thumbnails, each a blend given a 3-pixel white border, 206x206 in all.
         */
        Bitmap overlayBitmap1;
        Bitmap overlayBitmap2;
        Bitmap overlayBitmap3;
        Bitmap overlayBitmap4;
        Bitmap overlayBitmap5;
        Bitmap overlayBitmap6;
        Bitmap overlayBitmap7;
        Bitmap overlayBitmap8;
        Bitmap overlayBitmap9;
        Bitmap overlayBitmap10;
        Bitmap overlayBitmap11;
        Bitmap overlayBitmap12;
        Bitmap overlayBitmap13;
        Bitmap overlayBitmap14;
        Bitmap overlayBitmap15;
        Bitmap overlayBitmap16;
        Bitmap overlayBitmap17;
        Bitmap overlayBitmap18;
        Bitmap overlayBitmap19;
        Bitmap overlayBitmap20;
        Bitmap overlayBitmap21;
        Bitmap overlayBitmap22;
        Bitmap overlayBitmap23;
        Bitmap overlayBitmap24;
        Bitmap overlayBitmap25;
        Bitmap overlayBitmap26;
        Bitmap overlayBitmap27;
        Bitmap overlayBitmap28;
        Bitmap overlayBitmap29;
        Bitmap overlayBitmap30;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fixed 200x200 size ignores the aspect ratio, so a non-square image is stretched to
            // a square in every thumbnail; false turns off filtering while scaling.
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, 200, 200, false);


        }

        @Override
        protected Void doInBackground(Void... voids) {
            // All thirty overlays are decoded before any blending starts, so every full-size
            // overlay stays referenced by the task until it completes.
            overlaySource1 = loadOverlay(1);
            overlaySource2 = loadOverlay(2);
            overlaySource3 = loadOverlay(3);
            overlaySource4 = loadOverlay(4);
            overlaySource5 = loadOverlay(5);
            overlaySource6 = loadOverlay(6);
            overlaySource7 = loadOverlay(7);
            overlaySource8 = loadOverlay(8);
            overlaySource9 = loadOverlay(9);
            overlaySource10 = loadOverlay(10);
            overlaySource11 = loadOverlay(11);
            overlaySource12 = loadOverlay(12);
            overlaySource13 = loadOverlay(13);
            overlaySource14 = loadOverlay(14);
            overlaySource15 = loadOverlay(15);
            overlaySource16 = loadOverlay(16);
            overlaySource17 = loadOverlay(17);
            overlaySource18 = loadOverlay(18);
            overlaySource19 = loadOverlay(19);
            overlaySource20 = loadOverlay(20);
            overlaySource21 = loadOverlay(21);
            overlaySource22 = loadOverlay(22);
            overlaySource23 = loadOverlay(23);
            overlaySource24 = loadOverlay(24);
            overlaySource25 = loadOverlay(25);
            overlaySource26 = loadOverlay(26);
            overlaySource27 = loadOverlay(27);
            overlaySource28 = loadOverlay(28);
            overlaySource29 = loadOverlay(29);
            overlaySource30 = loadOverlay(30);

            // blend scales each overlay down to the 200x200 base, and addBorder then adds the
            // frame; progress is read at this moment, so a slider moved before this line changes
            // the thumbnail strength.
            overlayBitmap1 = blend(scaledBitmap, overlaySource1, progress);
            overlayBitmap1 = addBorder(overlayBitmap1, 3, Color.WHITE);

            overlayBitmap2 = blend(scaledBitmap, overlaySource2, progress);
            overlayBitmap2 = addBorder(overlayBitmap2, 3, Color.WHITE);

            overlayBitmap3 = blend(scaledBitmap, overlaySource3, progress);
            overlayBitmap3 = addBorder(overlayBitmap3, 3, Color.WHITE);

            overlayBitmap4 = blend(scaledBitmap, overlaySource4, progress);
            overlayBitmap4 = addBorder(overlayBitmap4, 3, Color.WHITE);

            overlayBitmap5 = blend(scaledBitmap, overlaySource5, progress);
            overlayBitmap5 = addBorder(overlayBitmap5, 3, Color.WHITE);

            overlayBitmap6 = blend(scaledBitmap, overlaySource6, progress);
            overlayBitmap6 = addBorder(overlayBitmap6, 3, Color.WHITE);

            overlayBitmap7 = blend(scaledBitmap, overlaySource7, progress);
            overlayBitmap7 = addBorder(overlayBitmap7, 3, Color.WHITE);

            overlayBitmap8 = blend(scaledBitmap, overlaySource8, progress);
            overlayBitmap8 = addBorder(overlayBitmap8, 3, Color.WHITE);

            overlayBitmap9 = blend(scaledBitmap, overlaySource9, progress);
            overlayBitmap9 = addBorder(overlayBitmap9, 3, Color.WHITE);

            overlayBitmap10 = blend(scaledBitmap, overlaySource10, progress);
            overlayBitmap10 = addBorder(overlayBitmap10, 3, Color.WHITE);

            overlayBitmap11 = blend(scaledBitmap, overlaySource11, progress);
            overlayBitmap11 = addBorder(overlayBitmap11, 3, Color.WHITE);

            overlayBitmap12 = blend(scaledBitmap, overlaySource12, progress);
            overlayBitmap12 = addBorder(overlayBitmap12, 3, Color.WHITE);

            overlayBitmap13 = blend(scaledBitmap, overlaySource13, progress);
            overlayBitmap13 = addBorder(overlayBitmap13, 3, Color.WHITE);

            overlayBitmap14 = blend(scaledBitmap, overlaySource14, progress);
            overlayBitmap14 = addBorder(overlayBitmap14, 3, Color.WHITE);

            overlayBitmap15 = blend(scaledBitmap, overlaySource15, progress);
            overlayBitmap15 = addBorder(overlayBitmap15, 3, Color.WHITE);

            overlayBitmap16 = blend(scaledBitmap, overlaySource16, progress);
            overlayBitmap16 = addBorder(overlayBitmap16, 3, Color.WHITE);

            overlayBitmap17 = blend(scaledBitmap, overlaySource17, progress);
            overlayBitmap17 = addBorder(overlayBitmap17, 3, Color.WHITE);

            overlayBitmap18 = blend(scaledBitmap, overlaySource18, progress);
            overlayBitmap18 = addBorder(overlayBitmap18, 3, Color.WHITE);

            overlayBitmap19 = blend(scaledBitmap, overlaySource19, progress);
            overlayBitmap19 = addBorder(overlayBitmap19, 3, Color.WHITE);

            overlayBitmap20 = blend(scaledBitmap, overlaySource20, progress);
            overlayBitmap20 = addBorder(overlayBitmap20, 3, Color.WHITE);

            overlayBitmap21 = blend(scaledBitmap, overlaySource21, progress);
            overlayBitmap21 = addBorder(overlayBitmap21, 3, Color.WHITE);

            overlayBitmap22 = blend(scaledBitmap, overlaySource22, progress);
            overlayBitmap22 = addBorder(overlayBitmap22, 3, Color.WHITE);

            overlayBitmap23 = blend(scaledBitmap, overlaySource23, progress);
            overlayBitmap23 = addBorder(overlayBitmap23, 3, Color.WHITE);

            overlayBitmap24 = blend(scaledBitmap, overlaySource24, progress);
            overlayBitmap24 = addBorder(overlayBitmap24, 3, Color.WHITE);

            overlayBitmap25 = blend(scaledBitmap, overlaySource25, progress);
            overlayBitmap25 = addBorder(overlayBitmap25, 3, Color.WHITE);

            overlayBitmap26 = blend(scaledBitmap, overlaySource26, progress);
            overlayBitmap26 = addBorder(overlayBitmap26, 3, Color.WHITE);

            overlayBitmap27 = blend(scaledBitmap, overlaySource27, progress);
            overlayBitmap27 = addBorder(overlayBitmap27, 3, Color.WHITE);

            overlayBitmap28 = blend(scaledBitmap, overlaySource28, progress);
            overlayBitmap28 = addBorder(overlayBitmap28, 3, Color.WHITE);

            overlayBitmap29 = blend(scaledBitmap, overlaySource29, progress);
            overlayBitmap29 = addBorder(overlayBitmap29, 3, Color.WHITE);

            overlayBitmap30 = blend(scaledBitmap, overlaySource30, progress);
            overlayBitmap30 = addBorder(overlayBitmap30, 3, Color.WHITE);





            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // setBackground exists only from API level 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable; both branches set the same drawables on the same buttons.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                overlayButton1.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap1));
                overlayButton2.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap2));
                overlayButton3.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap3));
                overlayButton4.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap4));
                overlayButton5.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap5));
                overlayButton6.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap6));
                overlayButton7.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap7));
                overlayButton8.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap8));
                overlayButton9.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap9));
                overlayButton10.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap10));
                overlayButton11.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap11));
                overlayButton12.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap12));
                overlayButton13.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap13));
                overlayButton14.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap14));
                overlayButton15.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap15));
                overlayButton16.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap16));
                overlayButton17.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap17));
                overlayButton18.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap18));
                overlayButton19.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap19));
                overlayButton20.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap20));
                overlayButton21.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap21));
                overlayButton22.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap22));
                overlayButton23.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap23));
                overlayButton24.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap24));
                overlayButton25.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap25));
                overlayButton26.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap26));
                overlayButton27.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap27));
                overlayButton28.setBackgroundDrawable(new BitmapDrawable(getResources(), this.overlayBitmap28));
                overlayButton29.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap29));
                overlayButton30.setBackgroundDrawable(new BitmapDrawable(getResources(), overlayBitmap30));

            }else{
                overlayButton1.setBackground(new BitmapDrawable(getResources(), overlayBitmap1));
                overlayButton2.setBackground(new BitmapDrawable(getResources(), overlayBitmap2));
                overlayButton3.setBackground(new BitmapDrawable(getResources(), overlayBitmap3));
                overlayButton4.setBackground(new BitmapDrawable(getResources(), overlayBitmap4));
                overlayButton5.setBackground(new BitmapDrawable(getResources(), overlayBitmap5));
                overlayButton6.setBackground(new BitmapDrawable(getResources(), overlayBitmap6));
                overlayButton7.setBackground(new BitmapDrawable(getResources(), overlayBitmap7));
                overlayButton8.setBackground(new BitmapDrawable(getResources(), overlayBitmap8));
                overlayButton9.setBackground(new BitmapDrawable(getResources(), overlayBitmap9));
                overlayButton10.setBackground(new BitmapDrawable(getResources(), overlayBitmap10));
                overlayButton11.setBackground(new BitmapDrawable(getResources(), overlayBitmap11));
                overlayButton12.setBackground(new BitmapDrawable(getResources(), overlayBitmap12));
                overlayButton13.setBackground(new BitmapDrawable(getResources(), overlayBitmap13));
                overlayButton14.setBackground(new BitmapDrawable(getResources(), overlayBitmap14));
                overlayButton15.setBackground(new BitmapDrawable(getResources(), overlayBitmap15));
                overlayButton16.setBackground(new BitmapDrawable(getResources(), overlayBitmap16));
                overlayButton17.setBackground(new BitmapDrawable(getResources(), overlayBitmap17));
                overlayButton18.setBackground(new BitmapDrawable(getResources(), overlayBitmap18));
                overlayButton19.setBackground(new BitmapDrawable(getResources(), overlayBitmap19));
                overlayButton20.setBackground(new BitmapDrawable(getResources(), overlayBitmap20));
                overlayButton21.setBackground(new BitmapDrawable(getResources(), overlayBitmap21));
                overlayButton22.setBackground(new BitmapDrawable(getResources(), overlayBitmap22));
                overlayButton23.setBackground(new BitmapDrawable(getResources(), overlayBitmap23));
                overlayButton24.setBackground(new BitmapDrawable(getResources(), overlayBitmap24));
                overlayButton25.setBackground(new BitmapDrawable(getResources(), overlayBitmap25));
                overlayButton26.setBackground(new BitmapDrawable(getResources(), overlayBitmap26));
                overlayButton27.setBackground(new BitmapDrawable(getResources(), overlayBitmap27));
                overlayButton28.setBackground(new BitmapDrawable(getResources(), this.overlayBitmap28));
                overlayButton29.setBackground(new BitmapDrawable(getResources(), overlayBitmap29));
                overlayButton30.setBackground(new BitmapDrawable(getResources(), overlayBitmap30));
            }





        }
    }
    /**
     * Decodes drawable overlayN, the overlay of button N.
     */
    private Bitmap loadOverlay(int number) {
        // getIdentifier resolves the name at run time, for example 12 becomes "overlay12" among
        // this package's drawables, so a renamed or missing drawable is not caught at build time.
        return BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("overlay" + number, "drawable", getPackageName()));
    }

    /**
     * Makes overlay N the one blended, and shows the blend at the slider's strength.
     */
    class OverlayClickListener implements View.OnClickListener {
        /**
         * 1-based overlay number, 1 to 30 as assigned from the button array in onCreate.
         */
        private final int number;

        OverlayClickListener(int number) {
            this.number = number;
        }

        @Override
        public void onClick(View view) {
            // Decodes the overlay again on each click instead of reusing the task's decodes, so a
            // click works even before the thumbnails are ready.
            overlayBitmap = loadOverlay(number);
            // Uses the current slider value, so a newly picked overlay appears at the same
            // strength as the previous one.
            currentBitmap = blend(originalBitmap, overlayBitmap, progress);
            imageView.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Leaves the screen without touching PhotoEditor.bitmap, so nothing blended here is kept.
     */
    class BackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
         finish();
        }
    }
}
