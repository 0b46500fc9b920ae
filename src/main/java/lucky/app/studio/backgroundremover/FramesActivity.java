/*
 * Lets the user lay one of thirty frame drawables over the image held in the static
 * PhotoEditor.bitmap, then keep or drop the result. onCreate reads that bitmap into both
 * originalBitmap and resultBitmap and wires thirty buttons to FrameClickListener instances
 * numbered 1 to 30. Each frame tap rebuilds resultBitmap from originalBitmap, so frames replace
 * each other rather than stack. Holding the compare button shows originalBitmap until release.
 * Done writes resultBitmap back to PhotoEditor.bitmap before finishing, while back finishes
 * without writing.
 */
package lucky.app.studio.backgroundremover;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

public class FramesActivity extends Activity {
    ImageView imageView;
    Button compareButton, doneButton;
    SeekBar seekBar;
    TextView headerText;
    RelativeLayout headerLayout, footerLayout, contentLayout;
    Animation slideUpAnimation, slideDownAnimation;
    /**
     * originalBitmap is never reassigned after onCreate. resultBitmap starts as the same object
     * and is replaced by a fresh copy on each frame tap.
     */
    Bitmap originalBitmap, resultBitmap;
    Typeface aspergitFont, adamGorryFont;
    /**
     * These buttons are only used to attach listeners; their order in the array below decides
     * which frame each one draws.
     */
    Button frameButton1, frameButton2, frameButton3, frameButton4,
            frameButton5, frameButton6, frameButton7, frameButton8,
            frameButton9, frameButton10, frameButton11, frameButton12,
            frameButton13, frameButton14, frameButton15, frameButton16,
            frameButton17, frameButton18, frameButton19, frameButton20,
            frameButton21, frameButton22, frameButton23, frameButton24,
            frameButton25, frameButton26, frameButton27, frameButton28,
            frameButton29, frameButton30;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_frames);
        headerLayout= (RelativeLayout) findViewById(R.id.header);
        contentLayout= (RelativeLayout) findViewById(R.id.rel);
        footerLayout= (RelativeLayout) findViewById(R.id.footer);
        footerLayout.setVisibility(View.INVISIBLE);
        imageView= (ImageView) findViewById(R.id.image);
        doneButton= (Button) findViewById(R.id.done);
        seekBar= (SeekBar) findViewById(R.id.seek);
        headerText= (TextView) findViewById(R.id.headertext);
        compareButton= (Button) findViewById(R.id.compare);
        frameButton1= (Button) findViewById(R.id.f1);
        frameButton2= (Button) findViewById(R.id.f2);
        frameButton3= (Button) findViewById(R.id.f3);
        frameButton4= (Button) findViewById(R.id.f4);
        frameButton5= (Button) findViewById(R.id.f5);
        frameButton6= (Button) findViewById(R.id.f6);
        frameButton7= (Button) findViewById(R.id.f7);
        frameButton8= (Button) findViewById(R.id.f8);
        frameButton9= (Button) findViewById(R.id.f9);
        frameButton10= (Button) findViewById(R.id.f10);
        frameButton11= (Button) findViewById(R.id.f11);
        frameButton12= (Button) findViewById(R.id.f12);
        frameButton13= (Button) findViewById(R.id.f13);
        frameButton14= (Button) findViewById(R.id.f14);
        frameButton15= (Button) findViewById(R.id.f15);
        frameButton16= (Button) findViewById(R.id.f16);
        frameButton17= (Button) findViewById(R.id.f17);
        frameButton18= (Button) findViewById(R.id.f18);
        frameButton19= (Button) findViewById(R.id.f19);
        frameButton20= (Button) findViewById(R.id.f20);
        frameButton21= (Button) findViewById(R.id.f21);
        frameButton22= (Button) findViewById(R.id.f22);
        frameButton23= (Button) findViewById(R.id.f23);
        frameButton24= (Button) findViewById(R.id.f24);
        frameButton25= (Button) findViewById(R.id.f25);
        frameButton26= (Button) findViewById(R.id.f26);
        frameButton27= (Button) findViewById(R.id.f27);
        frameButton28= (Button) findViewById(R.id.f28);
        frameButton29= (Button) findViewById(R.id.f29);
        frameButton30= (Button) findViewById(R.id.f30);

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_down);
        // The footer is made visible again just before its slide-up animation starts, after being
        // hidden while the views were looked up.
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(slideUpAnimation);
        // Both fields point at the same shared bitmap until a frame is chosen, so pressing done
        // without choosing a frame writes back the unchanged bitmap.
        originalBitmap = PhotoEditor.bitmap;
        resultBitmap = PhotoEditor.bitmap;
        imageView.setImageBitmap(originalBitmap);

        aspergitFont = Typeface.createFromAsset(getAssets(),"Aspergit.otf");
        adamGorryFont = Typeface.createFromAsset(getAssets(),"AdamGorry_Inline.ttf");
        headerText.setTypeface(adamGorryFont);
        compareButton.setTypeface(aspergitFont, Typeface.BOLD);

        findViewById(R.id.btn_bck).setOnClickListener(new BackClickListener());
        Button[] frameButtons = {frameButton1, frameButton2, frameButton3, frameButton4,
                frameButton5, frameButton6, frameButton7, frameButton8, frameButton9, frameButton10,
                frameButton11, frameButton12, frameButton13, frameButton14, frameButton15,
                frameButton16, frameButton17, frameButton18, frameButton19, frameButton20,
                frameButton21, frameButton22, frameButton23, frameButton24, frameButton25,
                frameButton26, frameButton27, frameButton28, frameButton29, frameButton30};
        // Index i maps to frame i + 1: the first button in the array draws frame1 and the
        // thirtieth draws frame30.
        for (int i = 0; i < frameButtons.length; i++) {
            frameButtons[i].setOnClickListener(new FrameClickListener(i + 1));
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing to the static field is how the framed image reaches the editor.
                // Nothing is written if the user leaves by the back button instead.
                PhotoEditor.bitmap = resultBitmap;
                finish();
            }
        });
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The swap lasts only while the finger is down. Other actions, such as moves, fall
                // through and leave the preview as it is.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        imageView.setImageBitmap(originalBitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        imageView.setImageBitmap(resultBitmap);
                        break;
                }
                // Returning true consumes the DOWN event, so the later UP event is also delivered
                // to this listener.
                return true;
            }
        });
    }




    /**
     * Draws drawable frameN, stretched over the image, on a copy of the starting bitmap.
     */
    class FrameClickListener implements View.OnClickListener {
        private final int number;

        FrameClickListener(int number) {
            this.number = number;
        }

        @Override
        public void onClick(View view) {
            // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable
            // bitmap. Copying from originalBitmap on every tap means a second tap replaces the
            // first frame instead of drawing over it.
            resultBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(resultBitmap);
            // The drawable is looked up by name, so the listener built with number 7 loads the
            // resource named frame7. getIdentifier returns 0 when no drawable has that name.
            Drawable frame = getResources().getDrawable(
                    getResources().getIdentifier("frame" + number, "drawable", getPackageName()));
            // Bounds equal to the bitmap size stretch the frame to fill it, whatever the
            // drawable's own size. For example, a 600x800 bitmap gets the frame drawn from (0,0)
            // to (600,800).
            frame.setBounds(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
            frame.draw(canvas);
            imageView.setImageBitmap(resultBitmap);
        }
    }

    class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Finishes without touching PhotoEditor.bitmap, so any frame applied here is dropped.
            finish();
        }
    }
}
