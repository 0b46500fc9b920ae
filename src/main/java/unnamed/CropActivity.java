/*
 * Lets the user crop the image held in the shared static PhotoEditor.bitmap, with a free frame, a
 * square or one of fifteen other fixed aspect ratios. onCreate scales that bitmap to fit the
 * screen, hands it to the CropImageView and wires each button to a listener that sets the view's
 * ratio. Done writes the cropped result back to PhotoEditor.bitmap and closes; back closes without
 * writing anything.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lucky.app.studio.backgroundremover.PhotoEditor;
import lucky.app.studio.backgroundremover.R;
import lucky.app.studio.backgroundremover.crop.CropImageView;

public class CropActivity extends Activity  {
    Button doneButton,ratio1Button,ratio2Button,ratio3Button,ratio4Button,ratio5Button,
            ratio6Button,ratio7Button,ratio8Button,ratio9Button,ratio10Button
            ,ratio11Button,ratio12Button,ratio13Button,ratio14Button,ratio15Button
            ,customButton,squareButton;
    CropImageView cropImage;
    /**
     * Holds the screen-scaled copy shown for cropping, and after done the cropped result.
     */
    Bitmap bitmap;
    RelativeLayout headerLayout,footerLayout,relativeLayout;
    Animation bottomUpAnim,bottomDownAnim;
    TextView headerText;
    Typeface regularFont,headerFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or the window throws; with the
        // fullscreen flag this removes both the title and the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        relativeLayout = (RelativeLayout) findViewById(R.id.rel);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        footerLayout.setVisibility(View.INVISIBLE);
        cropImage = (CropImageView) findViewById(R.id.cropimage);
        doneButton = (Button) findViewById(R.id.done);
        customButton = (Button) findViewById(R.id.cutom);
        squareButton = (Button) findViewById(R.id.square);

        ratio1Button = (Button)findViewById(R.id.ratio1);
        ratio2Button = (Button)findViewById(R.id.ratio2);
        ratio3Button = (Button)findViewById(R.id.ratio3);
        ratio4Button= (Button)findViewById(R.id.ratio4);
        ratio5Button = (Button)findViewById(R.id.ratio5);
        ratio6Button= (Button)findViewById(R.id.ratio6);
        ratio7Button = (Button)findViewById(R.id.ratio7);
        ratio8Button = (Button)findViewById(R.id.ratio8);
        ratio9Button = (Button)findViewById(R.id.ratio9);
        ratio10Button = (Button)findViewById(R.id.ratio10);
        ratio11Button = (Button)findViewById(R.id.ratio11);
        ratio12Button = (Button)findViewById(R.id.ratio12);
        ratio13Button = (Button)findViewById(R.id.ratio13);
        ratio14Button = (Button)findViewById(R.id.ratio14);
        ratio15Button = (Button)findViewById(R.id.ratio15);
        headerText = (TextView) findViewById(R.id.headertext);
        bottomUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_up);
        bottomDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_down);
        // The footer is hidden above and shown here just as the bottom_up animation starts, so it
        // slides in when the screen first appears.
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(bottomUpAnim);
        // Both typefaces load from the app's assets; the regular one is applied in bold to the
        // free and square buttons.
        regularFont = Typeface.createFromAsset(getAssets(),"Aspergit.otf");
        headerFont = Typeface.createFromAsset(getAssets(),"AdamGorry_Inline.ttf");
        headerText.setTypeface(headerFont);
        customButton.setTypeface(regularFont,Typeface.BOLD);
        squareButton.setTypeface(regularFont,Typeface.BOLD);

        bitmap= PhotoEditor.bitmap;
        // The "forcal" extra is the number of pixels taken off the screen height when fitting, 102
        // when the intent carries none.
        bitmap=scaleToScreen(bitmap,getIntent().getIntExtra("forcal",102));
        cropImage.setImageBitmap(bitmap);
        findViewById(R.id.btn_bck).setOnClickListener(new BackClickListener());
        doneButton.setOnClickListener(new DoneClickListener());
        customButton.setOnClickListener(new FreeRatioListener());
        squareButton.setOnClickListener(new SquareRatioListener());
        // Each ratio button fixes the frame to width:height: ratio1 to ratio5 use named listener
        // classes (1:2, 2:1, 2:3, 3:2, 3:4), ratio6 to ratio15 inline ones (3:5, 4:3, 4:5, 4:7,
        // 5:3, 5:4, 5:6, 5:7, 9:16, 16:9).
        ratio1Button.setOnClickListener(new Ratio1x2Listener());
        ratio2Button.setOnClickListener(new Ratio2x1Listener());
        ratio3Button.setOnClickListener(new Ratio2x3Listener());
        ratio4Button.setOnClickListener(new Ratio3x2Listener());
        ratio5Button.setOnClickListener(new Ratio3x4Listener());
        ratio6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(3,5);
            }
        });
        ratio7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(4,3);
            }
        });
        ratio8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(4,5);
            }
        });
        ratio9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(4,7);
            }
        });
        ratio10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(5,3);
            }
        });
        ratio11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(5,4);
            }
        });
        ratio12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(5,6);
            }
        });
        ratio13Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(5,7);
            }
        });
        ratio14Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(9,16);
            }
        });
        ratio15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage.setFixedAspectRatio(true);
                cropImage.setAspectRatio(16,9);
            }
        });
    }

    /**
     * Returns a copy of mb scaled, with its proportions kept, to fit either the display width or
     * the usable height, the screen height minus num. The branches are tried in order and the
     * first match picks the side to fit, so a bitmap smaller than the screen is enlarged as well.
     */
    Bitmap scaleToScreen(Bitmap mb, int num) {

        float heightPx;
        float widthPx;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPx = dm.widthPixels;
        heightPx = dm.heightPixels-num;
        float heightBm;
        float widthBm;
        heightBm = mb.getHeight();
        widthBm = mb.getWidth();
        float widthToHeight = widthBm / heightBm;
        float heightToWidth = heightBm / widthBm;
        // A bitmap wider than the screen takes the full width, unless its height would then pass
        // the usable height: the next branch fits that height instead.
        if (widthBm > widthPx && widthPx * heightToWidth <= heightPx) {
            // On a 1080x1920 screen with num 102, usable height 1818, a 2000x1000 bitmap becomes
            // 1080x540.
            heightBm = (widthPx * heightToWidth);
            widthBm = widthPx;
        } else if (heightBm > heightPx) {
            // Too tall for the usable height: 1000x3000 becomes 606x1818, the width being 1818
            // times 1000/3000.
            widthBm = (heightPx * widthToHeight);
            heightBm = heightPx;
        } else if (widthToHeight > 0.75f) {
            // Already fits but is wider than 3:4, so it fills the width: 800x600 grows to
            // 1080x810.
            heightBm = (widthPx * heightToWidth);
            widthBm = widthPx;
        } else if (heightToWidth > 1.5){
            // Height over 1.5 times the width, so it fills the height: 400x700 becomes 1038x1818
            // after truncation.
            widthBm = (heightPx * widthToHeight);
            heightBm = heightPx;
        }
        else
        {
            // Left with width over height between 1/1.5 and 0.75; filling the width keeps the
            // height at most 1.5 times the screen width: 640x900 becomes 1080x1518.
            heightBm = (widthPx * heightToWidth);
            widthBm = widthPx;
        }
        // filter false takes the nearest pixels with no smoothing, and the casts truncate both
        // sizes toward zero.
        mb = Bitmap.createScaledBitmap(mb, (int) widthBm, (int) heightBm, false);
        return mb;
    }

    /**
     * Closes without touching PhotoEditor.bitmap, so the crop is dropped.
     */
    class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            finish();
        }
    }
    /**
     * The crop replaces PhotoEditor.bitmap, the same field onCreate read, before the activity
     * closes.
     */
    class DoneClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            bitmap = cropImage.getCroppedImage();
            PhotoEditor.bitmap=bitmap;
            finish();
        }
    }
    /**
     * Passes false to setFixedAspectRatio and sets no ratio, unlike every other ratio button.
     */
    class FreeRatioListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            cropImage.setFixedAspectRatio(false);
        }
    }
    /**
     * Square is the 1:1 case of the same fix-then-set pair the numbered buttons use.
     */
    class SquareRatioListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            cropImage.setFixedAspectRatio(true);
            cropImage.setAspectRatio(1,1);
        }
    }
    class Ratio1x2Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            cropImage.setFixedAspectRatio(true);
            cropImage.setAspectRatio(1,2);
        }
    }
    class Ratio2x1Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            cropImage.setFixedAspectRatio(true);
            cropImage.setAspectRatio(2,1);
        }
    }
    class Ratio2x3Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            cropImage.setFixedAspectRatio(true);
            cropImage.setAspectRatio(2,3);
        }
    }
    class Ratio3x2Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            cropImage.setFixedAspectRatio(true);
            cropImage.setAspectRatio(3,2);
        }
    }
    class Ratio3x4Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            cropImage.setFixedAspectRatio(true);
            cropImage.setAspectRatio(3,4);
        }
    }
}
