/*
 * Keeps a single RectF, the window, in bitmap coordinates, and converts only at the edges. onDraw
 * maps the window through the image matrix into view space to shade around it, and onTouchEvent
 * maps touches back through the inverse. A touch-down chooses either a corner handle or the
 * interior, and later moves resize or shift the window, clamped to the bitmap bounds. The aspect
 * setters and setImageBitmap reshape the window through applyAspectRatio when the ratio is fixed,
 * and getCroppedImage cuts the bitmap at the window's rounded bounds.
 */
package lucky.app.studio.backgroundremover.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap, fitted to the view, with a crop window over it, at first over the whole image.
 * The window is kept in the bitmap's own pixels. A finger moves it from inside and resizes it
 * from a corner, always inside the image; with a fixed aspect ratio it keeps that ratio.
 */
public class CropImageView extends ImageView {
    /**
     * Smallest width and height, in bitmap pixels, that a corner drag shrinks the window to.
     */
    private static final float MIN_SIZE = 10f;

    /**
     * Null until setImageBitmap runs. onDraw, onTouchEvent and applyAspectRatio do nothing while
     * it is null.
     */
    private Bitmap bitmap;
    /**
     * Bitmap pixels, not view pixels. setImageBitmap resets it to the whole bitmap.
     */
    private final RectF window = new RectF();
    private boolean fixedAspectRatio;
    /**
     * Width and height parts of the ratio. They are read only while fixedAspectRatio is set.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /** -1 none, 0 move, 1..4 the corner dragged: top-left, top-right, bottom-left, bottom-right. */
    private int dragging = -1;
    /**
     * Last touch position in bitmap pixels. A move shifts the window by the difference from it.
     */
    private float lastX;
    private float lastY;
    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_CENTER scales the bitmap uniformly and centres it, and the resulting image matrix is
        // what onDraw and onTouchEvent use to map between view and bitmap.
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        // A new bitmap always starts with the window over all of it. A fixed ratio then shrinks
        // the window around the centre.
        window.set(0, 0, bm.getWidth(), bm.getHeight());
        if (fixedAspectRatio) {
            applyAspectRatio();
        }
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio) {
            applyAspectRatio();
        }
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        if (fixedAspectRatio) {
            applyAspectRatio();
        }
    }

    /** The part of the bitmap under the window, in the bitmap's own pixels. */
    public Bitmap getCroppedImage() {
        // Rounding can put the right or bottom edge one pixel past the bitmap, so the size is
        // capped at the room left from left or top. Example: left 10.5 rounds to 11 and width
        // 189.5 rounds to 190 on a 200-wide bitmap, so the width is capped to 189.
        int left = Math.round(window.left);
        int top = Math.round(window.top);
        int width = Math.min(Math.round(window.width()), bitmap.getWidth() - left);
        int height = Math.min(Math.round(window.height()), bitmap.getHeight() - top);
        // createBitmap rejects a zero width or height, so each side is at least 1.
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    /** The largest window of the ratio that fits the image, centred where the window was. */
    private void applyAspectRatio() {
        if (bitmap == null) {
            return;
        }
        // Example: a 1:1 ratio on a 400x200 bitmap with the full window gives width min(400, 200)
        // = 200 and height 200. Left is clamp(200 - 100, 0, 200) = 100 and top is 0, so the window
        // becomes 100..300 by 0..200.
        float ratio = (float) aspectRatioX / aspectRatioY;
        // The limiting side decides the size: either the full width, or the width the full height
        // allows at this ratio.
        float width = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratio);
        float height = width / ratio;
        // Clamping keeps the re-centred window inside the image. A window that was near an edge
        // moves inward rather than being cut.
        float left = clamp(window.centerX() - width / 2, 0, bitmap.getWidth() - width);
        float top = clamp(window.centerY() - height / 2, 0, bitmap.getHeight() - height);
        window.set(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // A copy is mapped so the stored window stays in bitmap pixels. Padding is added because
        // ImageView applies the image matrix inside its padding.
        RectF shown = new RectF(window);
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());
        // Full-width bands go above and below the window. The side bands span only the window's
        // height, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
        canvas.drawRect(shown, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Touches are turned into the bitmap's pixels through the inverse of the fitting matrix.
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        // Padding is taken off before inverting, to match the offset added in onDraw.
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toBitmap.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The handle reach is 24 density-independent pixels, scaled into bitmap pixels by
                // the inverse matrix, so it keeps the same size on screen whatever the bitmap's
                // resolution.
                dragging = pickCorner(x, y, toBitmap.mapRadius(24 * getResources().getDisplayMetrics().density));
                // A touch near a corner that is also inside the window resizes rather than moves.
                if (dragging < 0 && window.contains(x, y)) {
                    dragging = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    // The step is limited by the distance from each edge to the image border, so
                    // the window slides along an edge instead of leaving the image. Example: left
                    // 5 with a step of -20 moves by -5.
                    float dx = clamp(x - lastX, -window.left, bitmap.getWidth() - window.right);
                    float dy = clamp(y - lastY, -window.top, bitmap.getHeight() - window.bottom);
                    window.offset(dx, dy);
                } else if (dragging > 0) {
                    resize(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                break;
        }
        // Updated on every event, including the down, so the first move is measured from the
        // touch-down point.
        lastX = x;
        lastY = y;
        // Returning false for a down that misses the window and every handle means the view gets
        // no further events from that gesture.
        return dragging >= 0;
    }

    /**
     * Returns 1..4 in the order the dragging field lists. Reach is half the side of a square, not
     * a radius, and when several corners are in reach of a small window, the first in that order
     * wins.
     */
    private int pickCorner(float x, float y, float reach) {
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.left, window.bottom}, {window.right, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i + 1;
            }
        }
        return -1;
    }

    /** Moves the dragged corner to (x, y) inside the image; the opposite corner stays. */
    private void resize(float x, float y) {
        // The anchor is the opposite corner. maxWidth and maxHeight are the room from the anchor
        // to the image border on the dragged side.
        boolean left = dragging == 1 || dragging == 3;
        boolean top = dragging == 1 || dragging == 2;
        float anchorX = left ? window.right : window.left;
        float anchorY = top ? window.bottom : window.top;
        float maxWidth = left ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = top ? anchorY : bitmap.getHeight() - anchorY;
        // abs keeps the size positive when the finger crosses the anchor, so the window stays on
        // the dragged corner's side instead of flipping.
        float width = clamp(Math.abs(x - anchorX), MIN_SIZE, maxWidth);
        float height = clamp(Math.abs(y - anchorY), MIN_SIZE, maxHeight);
        // The width leads and the height follows. If that height does not fit, the height is
        // capped and the width recomputed from it. Example: with 2:1 and width 300 against a
        // maxHeight of 100, the height of 150 becomes 100 and the width becomes 200.
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        window.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
