/*
 * Runs on callbacks. A second finger down calls onScaleBegin, whose answer decides whether the
 * gesture is followed. Each later move measures the first two pointers again and calls onScale. A
 * lift of either of those fingers, or a final up or cancel, calls onScaleEnd once. The getters
 * return fields that every event overwrites, so during a callback they describe the event being
 * handled.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the first two fingers on a view. While both are down it reports their midpoint, the
 * vector from the first to the second, and how the span changed since the last event that the
 * listener accepted (onScaleBegin, or onScale returning true).
 */
public class MultiTouchDetector {

    /**
     * By default, begin accepts and scale accepts nothing, so the factor keeps measuring from the
     * span at the start. End does nothing.
     */
    public static class SimpleListener {
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            return true;
        }

        public boolean onScale(View view, MultiTouchDetector detector) {
            return false;
        }

        public void onScaleEnd(View view, MultiTouchDetector detector) {
        }
    }

    private final SimpleListener listener;
    /**
     * True from an accepted onScaleBegin until onScaleEnd. While it is false, moves call nothing.
     */
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private final Vector2D spanVector = new Vector2D(0, 0);
    private float currentSpan;
    /**
     * Span at the last accepted event, and the divisor of getScaleFactor.
     */
    private float acceptedSpan;

    public MultiTouchDetector(SimpleListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only reaching a second finger starts a gesture. A third finger during a gesture
                // changes nothing, since measure reads only pointer indices 0 and 1.
                if (!inProgress && event.getPointerCount() >= 2) {
                    measure(event);
                    // Set before onScaleBegin, so a factor read inside that callback is 1.
                    acceptedSpan = currentSpan;
                    // If the listener declines, moves are ignored until another finger goes down.
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    measure(event);
                    // Accepting makes this span the new base. Example: spans 100, 120 and 150,
                    // each accepted, report 1.2 and then 1.25.
                    if (listener.onScale(view, this)) {
                        acceptedSpan = currentSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // One of the first two fingers lifting ends the gesture.
                if (inProgress && event.getActionIndex() < 2) {
                    endGesture(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    endGesture(view);
                }
                break;
        }
        // Always claims the event, whether or not a gesture is running.
        return true;
    }

    private void endGesture(View view) {
        inProgress = false;
        listener.onScaleEnd(view, this);
    }

    private void measure(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        spanVector.set(x1 - x0, y1 - y0);
        currentSpan = spanVector.length();
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * Returns the live field, which measure overwrites in place. A caller that keeps it to compare
     * with a later event must copy it.
     */
    public Vector2D getSpanVector() {
        return spanVector;
    }

    public float getScaleFactor() {
        // A zero starting span, with both fingers on one spot, gives 1 instead of dividing by
        // zero.
        return acceptedSpan > 0 ? currentSpan / acceptedSpan : 1f;
    }
}
