/*
 * Lets the user rotate by quarter turns or mirror the image taken from the static
 * PhotoEditor.bitmap, previewing each step, and writes the result back on done. Each button's
 * listener builds a new bitmap from currentBitmap through a Matrix, so the steps add up in the
 * order they are tapped. Done stores currentBitmap into PhotoEditor.bitmap and finishes. Back
 * finishes and leaves PhotoEditor.bitmap as it was.
 */
package lucky.app.studio.backgroundremover;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OrientationActivity extends Activity {
    ImageView imageView;
    Button leftRotateButton, rightRotateButton, verticalFlipButton, horizontalFlipButton,
           doneButton;
    TextView headerText;
    RelativeLayout headerLayout, contentLayout;
    LinearLayout footerLayout;
    Animation slideUpAnimation, slideDownAnimation;
    /**
     * The running result. It starts as the shared bitmap itself and is replaced by a new bitmap on
     * every rotate or flip.
     */
    Bitmap currentBitmap;
    Typeface aspergitFont, adamGorryFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_orientation);
        headerLayout= (RelativeLayout) findViewById(R.id.header);
        footerLayout= (LinearLayout) findViewById(R.id.footer);
        footerLayout.setVisibility(View.INVISIBLE);
        contentLayout= (RelativeLayout) findViewById(R.id.rel);
        imageView= (ImageView) findViewById(R.id.image);
        leftRotateButton= (Button) findViewById(R.id.leftrotate);
        rightRotateButton= (Button) findViewById(R.id.rightrotate);
        verticalFlipButton= (Button) findViewById(R.id.verticalflip);
        horizontalFlipButton= (Button) findViewById(R.id.horizontalflip);
        doneButton= (Button) findViewById(R.id.done);
        headerText= (TextView) findViewById(R.id.headertext);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_down);
        // The footer is made visible again just before its slide-up animation starts.
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(slideUpAnimation);
        // No copy is made here. Each transform returns a new bitmap instead of changing this one
        // in place, so the shared bitmap stays unchanged until done is pressed.
        currentBitmap = PhotoEditor.bitmap;
        imageView.setImageBitmap(currentBitmap);

        aspergitFont = Typeface.createFromAsset(getAssets(),"Aspergit.otf");
        adamGorryFont = Typeface.createFromAsset(getAssets(),"AdamGorry_Inline.ttf");
        headerText.setTypeface(adamGorryFont);
        ((TextView)findViewById(R.id.txt_1)).setTypeface(aspergitFont, Typeface.BOLD);
        ((TextView)findViewById(R.id.txt_2)).setTypeface(aspergitFont, Typeface.BOLD);
        ((TextView)findViewById(R.id.txt_3)).setTypeface(aspergitFont, Typeface.BOLD);
        ((TextView)findViewById(R.id.txt_4)).setTypeface(aspergitFont, Typeface.BOLD);

        findViewById(R.id.btn_bck).setOnClickListener(new BackClickListener());
        leftRotateButton.setOnClickListener(new RotateLeftListener());
        rightRotateButton.setOnClickListener(new RotateRightListener());
        verticalFlipButton.setOnClickListener(new VerticalFlipListener());
        horizontalFlipButton.setOnClickListener(new HorizontalFlipListener());
        doneButton.setOnClickListener(new DoneClickListener());
    }

    class RotateLeftListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Matrix rotationMatrix = new Matrix();
            // A rotation of 270 degrees is a quarter turn counterclockwise, and width and height
            // swap: a 400x300 image becomes 300x400. Four taps bring back the starting image.
            rotationMatrix.postRotate(270f);
            // createBitmap shifts the rotated result so it starts at (0,0); the filter flag true
            // smooths resampling.
            currentBitmap =Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), rotationMatrix, true);
            imageView.setImageBitmap(currentBitmap);
        }
    }

    class RotateRightListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Matrix rotationMatrix = new Matrix();
            // 90 degrees is the opposite quarter turn to the other rotate button. One tap of each
            // restores the starting orientation.
            rotationMatrix.postRotate(90f);
            currentBitmap= Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), rotationMatrix, true);
            imageView.setImageBitmap(currentBitmap);
        }
    }

    class VerticalFlipListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Matrix m = new Matrix();
            // Scaling y by -1 mirrors the image top to bottom without changing its size, so a
            // second tap restores it.
            m.preScale(1, -1);
            currentBitmap= Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), m, true);
            imageView.setImageBitmap(currentBitmap);
        }
    }

    class HorizontalFlipListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Matrix m = new Matrix();
            // Scaling x by -1 mirrors the image left to right. Size is kept, and a second tap
            // undoes it.
            m.preScale(-1, 1);
            currentBitmap= Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), m, true);
            imageView.setImageBitmap(currentBitmap);

        }
    }

    class DoneClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {

            // Publishing to the static field is how the rotated or flipped image reaches the
            // editor.
            PhotoEditor.bitmap =  currentBitmap;
           finish();
        }
    }

    class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Finishes without writing to PhotoEditor.bitmap, so every rotation and flip made here
            // is dropped.
            finish();
        }
    }




}
