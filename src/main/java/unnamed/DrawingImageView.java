package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import lucky.app.studio.backgroundremover.MainActivity;

/**
 * Eraser view. Each stroke uses CLEAR mode to punch transparent pixels into a mutable copy of the
 * image. paths and strokeWidths are parallel lists. currentIndex is the last applied stroke, -1
 * when none; entries after it are redo history.
 */
public class DrawingImageView extends ImageView implements View.OnTouchListener { 
    Context con;
    Canvas origCanvas;
    float lastX = 0;
    float lastY = 0; 
    private ArrayList<Integer> strokeWidths = new ArrayList<Integer>();
    private int strokeSize = 18;
    private Bitmap originalBitmap;
    private ArrayList<Path> paths = new ArrayList<Path>();
    private int currentIndex = -1;
    Path allPath = new Path();
    private boolean touchEnabled = false;
    private boolean drawing = false;
    Paint p = new Paint();
    private int defaultStrokeSize = 18;
    Path curPath = new Path();

    
    public DrawingImageView(Context context) {
        super(context);
        init(context);
    }
 
    private void init(Context context) {
        con = context;
        setFocusable(true);
        setFocusableInTouchMode(true);

        p.setAlpha(0x00);
        p.setColor(0X00000000); 
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR ignores the paint colour and alpha and always erases to transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        p.setAntiAlias(true);
        p.setStrokeWidth(toPixels(getContext(), strokeSize));
 
    }
 
    @Override
    public void setImageBitmap(Bitmap source) {
        if (source != null) {
            // This stays an unpainted starting point. Undo and redo pass it back in here, which
            // makes a new copy, so strokes never land on it.
            originalBitmap = source.copy(Bitmap.Config.ARGB_8888, true);

            Bitmap rbitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            origCanvas = new Canvas();
            origCanvas.setBitmap(rbitmap);
            origCanvas.drawBitmap(source, 0, 0, null); 
            super.setImageBitmap(rbitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if ( origCanvas != null) { 

            if ( drawing ) {
                // origCanvas draws into a bitmap that persists, so earlier strokes stay visible
                // while only the current path is added.
                origCanvas.drawPath(curPath, p);
            } else {

                if ( currentIndex >= 0 ) {
                    for ( int i = 0; i <= currentIndex; i++) {

                        curPath = new Path(paths.get( i ));
                        p.setStrokeWidth( toPixels(getContext(), strokeWidths.get(i) ));
                        origCanvas.drawPath( curPath, p);
                        curPath.reset();
                    }
                }
            }
        }
    } 
 
    @Override
    public boolean onTouch(View v, MotionEvent event) { 
        lastX = event.getX(); 
        lastY = event.getY(); 
        switch (event.getAction()) { 
            case MotionEvent.ACTION_DOWN:  // Be pressed
            	drawing = true;
                strokeSize = MainActivity.brushSizeSeekBar.getProgress();
                p.setStrokeWidth( toPixels(getContext(), strokeSize) );
                curPath = new Path();
                curPath.moveTo(lastX, lastY);
                allPath.moveTo(lastX, lastY);
                this.invalidate();
                break; 
            case MotionEvent.ACTION_UP:  // Be released
                allPath.lineTo(lastX, lastY); 
                curPath.lineTo(lastX, lastY); 
                this.invalidate(); 
                // The new stroke goes right after currentIndex, and trimRedo then drops everything
                // beyond it. A fresh stroke therefore discards any redo history.
                paths.add( currentIndex + 1 , new Path( curPath));
                strokeWidths.add( currentIndex + 1, strokeSize);
                curPath.reset();  
                currentIndex++;
                drawing = false;
                trimRedo();
                MainActivity.onStrokeAdded();
                break;
            case MotionEvent.ACTION_MOVE:  // Is drawing
                allPath.lineTo(lastX, lastY); 
                curPath.lineTo(lastX, lastY); 
                this.invalidate(); 
                break;
            default:
                return false;
        } 
 
        return true;
    } 
    
    private void trimRedo() {
        int count = paths.size();
        Log.i("testings", " Curindx " + currentIndex + " Size " + count);
        // The size is re-read after each removal. Removing at the same index shifts later entries
        // down onto it.
        for ( int indx = (currentIndex + 1); count > indx; count = paths.size() ) {
            Log.i("testings", " indx " + indx);
            paths.remove( indx );
            strokeWidths.remove(indx);
        }
    }
   
        
    public boolean isTouchEnabled() {
        return touchEnabled;
    }



    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        if( touchEnabled ) {
            this.setOnTouchListener(this);  
        }
        else {
            this.setOnTouchListener(null); 
        }
    }
    private int toPixels(Context context, int dipValue) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Widths are in dp and converted with the system display density. Example: 18 dp at
        // density 3 gives 54 px.
        int px = (int) (dipValue * metrics.density);  
        return px;

    }

    public void undo() {
        setImageBitmap( originalBitmap );
        
        Log.i("testings", " Curindx " + currentIndex);
        // Replays strokes 0 to currentIndex-1, which leaves out the last applied one. Example:
        // with currentIndex 2, strokes 0 and 1 are redrawn and the index becomes 1. At -1 nothing
        // is replayed and the index stays -1.
        for( int i = currentIndex, indx = 0; i > 0; i--, indx++ ) {
            curPath = new Path(paths.get( indx ));
            p.setStrokeWidth( toPixels(getContext(), strokeWidths.get(indx) ));
            origCanvas.drawPath( curPath, p);
            curPath.reset();
            Log.i("testings", i + "  "+indx+ " " + strokeWidths.get(indx));
        }
        if(currentIndex >= 0) {
            currentIndex--;
            Log.i("testings", " Curindx " + currentIndex);
        }
    }

    public void redo() {
        Log.i("testings", (currentIndex + 1 >= paths.size()) +" Curindx " + currentIndex + " " + paths.size());
        if( ( currentIndex + 1 ) < paths.size() ) {
            setImageBitmap( originalBitmap );
            Log.i("testings", " Empty " + paths.get( currentIndex + 1).isEmpty());
            for(int i = 0; i <= currentIndex + 1; i++ ) {
                curPath = new Path(paths.get( i ));
                p.setStrokeWidth( toPixels(getContext(), strokeWidths.get(i) ));
                origCanvas.drawPath( curPath, p);
                curPath.reset();
            }
            currentIndex++;
        }
    }

}
