package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Eraser view. Each action changes a mutable copy of the image: an erase stroke, an auto area or a
 * lasso cut punch transparent pixels with CLEAR, a restore stroke paints the original back.
 * paths, strokeWidths and actionModes are parallel lists. currentIndex is the last applied action,
 * -1 when none; entries after it are redo history.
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
    Paint erasePaint = new Paint();
    private int defaultStrokeSize = 18;
    Path curPath = new Path();

    /** Each action's kind, as the ActionListener hears it: 1 erase, 2 auto, 3 lasso, 4 restore. */
    private ArrayList<Integer> actionModes = new ArrayList<Integer>();
    private int mode = 0;
    private int radius = 18;
    private int offset = 0;
    private int threshold = 30;
    private float zoomScale = 1f;
    private Path lassoPath;
    private Paint restorePaint;
    private Paint fillPaint = new Paint();
    private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    public interface UndoRedoListener {
        void onUndoChanged(boolean canUndo);

        void onRedoChanged(boolean canRedo);
    }

    public interface ActionListener {
        void onAction(int mode);
    }

    
    public DrawingImageView(Context context) {
        super(context);
        init(context);
    }
 
    private void init(Context context) {
        con = context;
        setFocusable(true);
        setFocusableInTouchMode(true);

        erasePaint.setAlpha(0x00);
        erasePaint.setColor(0X00000000); 
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR ignores the paint colour and alpha and always erases to transparent.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setAntiAlias(true);
        erasePaint.setStrokeWidth(toPixels(getContext(), strokeSize));

        // Restore paints the original image's pixels back through a shader of it.
        restorePaint = new Paint(erasePaint);
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        restorePaint.setAlpha(0xff);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setColor(Color.RED);
    }
 
    @Override
    public void setImageBitmap(Bitmap source) {
        if (source != null) {
            // This stays an unpainted starting point. Undo and redo pass it back in here, which
            // makes a new copy, so strokes never land on it.
            originalBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            restorePaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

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
                // while only the current path is added. A lasso outline is only shown.
                if (mode == 1 || mode == 4) {
                    Paint paint = mode == 4 ? restorePaint : erasePaint;
                    paint.setStrokeWidth(toPixels(getContext(), strokeSize));
                    origCanvas.drawPath(curPath, paint);
                } else if (mode == 3) {
                    canvas.drawPath(curPath, outlinePaint);
                }
                canvas.drawCircle(lastX, lastY, toPixels(getContext(), strokeSize) / 2f, outlinePaint);
            } else if (lassoPath != null) {
                // Applied actions are already in the bitmap: addAction, undo and redo draw them.
                canvas.drawPath(lassoPath, outlinePaint);
            }
        }
    } 
 
    @Override
    public boolean onTouch(View v, MotionEvent event) { 
        // The point acted on lies offset pixels above the finger. Brush and offset keep their
        // size on screen whatever the parent's zoom.
        lastX = event.getX(); 
        lastY = event.getY() - offset / zoomScale;
        switch (event.getAction()) { 
            case MotionEvent.ACTION_DOWN:  // Be pressed
            	drawing = true;
                strokeSize = Math.max(1, (int) (radius / zoomScale));
                erasePaint.setStrokeWidth( toPixels(getContext(), strokeSize) );
                lassoPath = null;
                curPath = new Path();
                curPath.moveTo(lastX, lastY);
                allPath.moveTo(lastX, lastY);
                this.invalidate();
                break; 
            case MotionEvent.ACTION_UP:  // Be released
                allPath.lineTo(lastX, lastY); 
                curPath.lineTo(lastX, lastY); 
                this.invalidate(); 
                drawing = false;
                if (mode == 2) {
                    // A tap that hits no pixel records nothing, so the redo history stays.
                    Path area = autoArea((int) lastX, (int) lastY);
                    if (!area.isEmpty()) {
                        addAction(area, 2);
                    }
                } else if (mode == 3) {
                    // The closed outline waits for setInsideMode to choose the side to cut.
                    curPath.close();
                    lassoPath = new Path(curPath);
                    if (actionListener != null) {
                        actionListener.onAction(5);
                    }
                } else {
                    addAction(new Path(curPath), mode);
                }
                curPath.reset();  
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
            actionModes.remove(indx);
        }
    }

    /**
     * The new action goes right after currentIndex, and trimRedo then drops everything beyond it.
     * A fresh action therefore discards any redo history. It is drawn at once, so the image holds
     * it whether or not the view is drawn.
     */
    private void addAction(Path path, int actionMode) {
        paths.add(currentIndex + 1, path);
        strokeWidths.add(currentIndex + 1, strokeSize);
        actionModes.add(currentIndex + 1, actionMode);
        currentIndex++;
        trimRedo();
        drawAction(origCanvas, currentIndex);
        invalidate();
        notifyUndoRedo();
        if (actionListener != null) {
            actionListener.onAction(actionMode);
        }
    }

    private void drawAction(Canvas canvas, int i) {
        int actionMode = actionModes.get(i);
        if (actionMode == 2 || actionMode == 3) {
            canvas.drawPath(paths.get(i), fillPaint);
        } else {
            Paint paint = actionMode == 4 ? restorePaint : erasePaint;
            paint.setStrokeWidth(toPixels(getContext(), strokeWidths.get(i)));
            canvas.drawPath(paths.get(i), paint);
        }
    }

    /**
     * The connected area around (x, y) whose colour lies within the threshold of that pixel's
     * colour, in every channel, as one rectangle per run of pixels in a row.
     */
    private Path autoArea(int x, int y) {
        Path area = new Path();
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return area;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int target = pixels[y * width + x];
        boolean[] inArea = new boolean[pixels.length];
        ArrayDeque<Integer> stack = new ArrayDeque<Integer>();
        inArea[y * width + x] = true;
        stack.push(y * width + x);
        while (!stack.isEmpty()) {
            int i = stack.pop();
            int px = i % width;
            int[] neighbours = {px > 0 ? i - 1 : -1, px < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int n : neighbours) {
                if (n >= 0 && n < pixels.length && !inArea[n] && isNear(pixels[n], target)) {
                    inArea[n] = true;
                    stack.push(n);
                }
            }
        }
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (inArea[row * width + col]) {
                    int start = col;
                    while (col < width && inArea[row * width + col]) {
                        col++;
                    }
                    area.addRect(start, row, col, row + 1, Path.Direction.CW);
                }
            }
        }
        return area;
    }

    private boolean isNear(int color, int target) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((color >>> shift) & 0xff) - ((target >>> shift) & 0xff)) > threshold) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cuts with the closed lasso: inside clears the outline's inside, outside everything else.
     */
    public void setInsideMode(boolean inside) {
        if (lassoPath == null) {
            return;
        }
        Path cut = lassoPath;
        lassoPath = null;
        if (!inside) {
            cut.toggleInverseFillType();
        }
        addAction(cut, 3);
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoChanged(currentIndex >= 0);
            undoRedoListener.onRedoChanged(currentIndex + 1 < paths.size());
        }
    }

    /** The image with every applied action and no undone one. */
    public Bitmap getFinalBitmap() {
        Bitmap result = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i <= currentIndex; i++) {
            drawAction(canvas, i);
        }
        return result;
    }

    /** 0 zoom (no editing), 1 erase, 2 auto, 3 lasso, 4 restore, 5 display only. */
    public void setMODE(int mode) {
        this.mode = mode;
        lassoPath = null;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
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
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Widths are in dp and converted with the system display density. Example: 18 dp at
        // density 3 gives 54 px.
        return (int) (dipValue * metrics.density);

    }

    public void undo() {
        setImageBitmap( originalBitmap );
        
        Log.i("testings", " Curindx " + currentIndex);
        // Replays strokes 0 to currentIndex-1, which leaves out the last applied one. Example:
        // with currentIndex 2, strokes 0 and 1 are redrawn and the index becomes 1. At -1 nothing
        // is replayed and the index stays -1.
        for( int i = currentIndex, indx = 0; i > 0; i--, indx++ ) {
            drawAction(origCanvas, indx);
            Log.i("testings", i + "  "+indx+ " " + strokeWidths.get(indx));
        }
        if(currentIndex >= 0) {
            currentIndex--;
            Log.i("testings", " Curindx " + currentIndex);
        }
        notifyUndoRedo();
    }

    public void redo() {
        Log.i("testings", (currentIndex + 1 >= paths.size()) +" Curindx " + currentIndex + " " + paths.size());
        if( ( currentIndex + 1 ) < paths.size() ) {
            setImageBitmap( originalBitmap );
            Log.i("testings", " Empty " + paths.get( currentIndex + 1).isEmpty());
            for(int i = 0; i <= currentIndex + 1; i++ ) {
                drawAction(origCanvas, i);
            }
            currentIndex++;
        }
        notifyUndoRedo();
    }

}
