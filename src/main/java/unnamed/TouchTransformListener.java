/*
 * Lets the user drag, pinch-scale and twist-rotate a view by changing its translation, pivot,
 * scale and rotation properties. Each touch event goes first to a MultiTouchDetector, whose
 * GestureHandler turns two-finger movement into a TransformState that applyTransform puts on the
 * view. The single-finger drag in onTouch runs only while no such gesture is in progress. When the
 * last finger lifts, the ZoomGestureListener learns whether a two-finger gesture took place.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

public class TouchTransformListener implements View.OnTouchListener {

    /**
     * Told when a touch ends (last finger up): onShowInstructions if a two-finger gesture happened
     * in it, onSkipped if not.
     */
    public interface ZoomGestureListener {
        void onSkipped(View view);

        void onShowInstructions(View view);
    }

    private ZoomGestureListener gestureListener;
    /**
     * Cleared on ACTION_DOWN and set in onScaleBegin, so it covers one touch from the first finger
     * down to the last one up.
     */
    private boolean twoFingerGesture;

    public void setGestureListener(ZoomGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * The pivot moves first, with the view held in place, so the scale and rotation below turn
     * about the gesture focus. The new scale is clamped: 9 times 1.5 is 13.5, which becomes 10
     * with the default maxScale.
     */
    private static void applyTransform(View view, TransformState state) {
        setPivot(view, state.pivotX, state.pivotY);
        translateView(view, state.deltaX, state.deltaY);

        float prevScale = view.getScaleX();
        float scale = state.deltaScale * prevScale;
        float minScale = state.minScale;
        float maxScale = state.maxScale;
        scale = Math.max(minScale, Math.min(maxScale, scale));

        view.setScaleX(scale);
        view.setScaleY(scale);

        float rotation = normalizeAngle(view.getRotation() + state.deltaRotation);
        view.setRotation(rotation);
    }

    /**
     * Folds a single turn back into -180..180: 170 + 20 = 190 becomes -170. Only one 360 is ever
     * added or removed.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180.0f) {
            angle -= 360.0f;
        } else if (angle < -180.0f) {
            angle += 360.0f;
        }
        return angle;
    }

    /**
     * Changing the pivot of a scaled or rotated view moves it on screen; mapping local (0, 0)
     * before and after and taking the difference off the translation keeps it where it was.
     */
    private static void setPivot(View view, float pivotX, float pivotY) {
        if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
            float[] mapPointsBefore = { 0f, 0f };
            view.getMatrix().mapPoints(mapPointsBefore);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] mapPointsAfter = { 0f, 0f };
            view.getMatrix().mapPoints(mapPointsAfter);

            float translationX = mapPointsAfter[0] - mapPointsBefore[0];
            float translationY = mapPointsAfter[1] - mapPointsBefore[1];

            view.setTranslationX(view.getTranslationX() - translationX);
            view.setTranslationY(view.getTranslationY() - translationY);
        }
    }

    /**
     * mapVectors applies the view's scale and rotation but not its translation, turning a movement
     * in the view's own coordinates into a translation in its parent's.
     */
    private static void translateView(View view, float dx, float dy) {
        Matrix matrix = view.getMatrix();

        float[] delta = { dx, dy };

        matrix.mapVectors(delta);

        view.setTranslationX(view.getTranslationX() + delta[0]);
        view.setTranslationY(view.getTranslationY() + delta[1]);
    }

    public boolean rotationEnabled = true;
    public boolean scalingEnabled = true;
    public boolean translationEnabled = true;

    private float lastX;
    private float lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    private MultiTouchDetector multiTouchDetector = new MultiTouchDetector(new GestureHandler());

    /**
     * Copied into each TransformState at every scale step, so changes take effect on the next
     * step.
     */
    public float maxScale = 10f;
    public float minScale = 0.10f;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        multiTouchDetector.onTouchEvent(view, event);
        
        // move it to front 
        view.bringToFront();

        // Everything below, the ZoomGestureListener callbacks included, runs only while
        // translationEnabled is true.
        if (translationEnabled) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    twoFingerGesture = false;
                    lastX = event.getX();
                    lastY = event.getY();
                    activePointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);

                        // Touch coordinates are local to the view, which moves with the finger, so
                        // the offset from the down point is the drag step and lastX and lastY need
                        // no update here.
                        if (!multiTouchDetector.isInProgress()) {
                            translateView(view, x - lastX, y - lastY);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    if (gestureListener != null) {
                        if (twoFingerGesture) {
                            gestureListener.onShowInstructions(view);
                        } else {
                            gestureListener.onSkipped(view);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When the tracked finger lifts, the drag moves to the other of the first two
                    // pointers: index 0 up gives index 1, any other gives 0. Reseeding lastX and
                    // lastY keeps the view from jumping.
                    int upPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(upPointerIndex);
                    if (pointerId == activePointerId) {
                        int newPointerIndex = upPointerIndex == 0 ? 1 : 0;
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Deltas are measured from the focus and span vector recorded in onScaleBegin; onScale never
     * updates them, so the pivot stays at the focus where the gesture started.
     */
    class GestureHandler extends MultiTouchDetector.SimpleListener {
        private float focusX;
        private float focusY;
        /**
         * Starts as (0, 0), since focusX and focusY still hold their defaults here; onScaleBegin
         * overwrites it.
         */
        private Vector2D lastVector = new Vector2D(focusX, focusY);

        private GestureHandler() {}

        @Override
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            twoFingerGesture = true;
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            lastVector.set(detector.getSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, MultiTouchDetector detector) {
            TransformState state = new TransformState();
            // A disabled transform contributes its neutral value: factor 1, zero angle, zero
            // shift.
            state.deltaScale = scalingEnabled ? detector.getScaleFactor() : 1.0f;
            state.deltaRotation = rotationEnabled ? Vector2D.getAngle(lastVector, detector.getSpanVector()) : 0.0f;

            state.deltaX = translationEnabled ? detector.getFocusX() - focusX : 0.0f;
            state.deltaY = translationEnabled ? detector.getFocusY() - focusY : 0.0f;

            state.pivotX = focusX;
            state.pivotY = focusY;

            state.minScale = minScale;
            state.maxScale = maxScale;

            applyTransform(view, state);
            return false;
        }
    }

    /**
     * One scale step's changes and limits, built by onScale and read only by applyTransform.
     */
    class TransformState {
        public float deltaX;
        public float deltaY;
        public float deltaRotation;
        public float pivotX;
        public float pivotY;
        public float deltaScale;
        public float minScale;
        public float maxScale;

        private TransformState() {}
    }
}
