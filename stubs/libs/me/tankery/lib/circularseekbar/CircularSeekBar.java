// Stand-in for the CircularSeekBar library (not served by any reachable registry): a round seek bar
// that draws its track and progress, and moves its progress to where the ring is touched.
package me.tankery.lib.circularseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a gray track ring with an orange progress arc starting at the top, and sets progress from
 * the clockwise angle of each touch, so a touch at the right of the ring gives a quarter of max.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float max = 100;
    private float progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    /**
     * The attrs are only passed to View: colors, max and progress set in a layout are ignored
     * here, unlike the library, which reads them from its own attributes.
     */
    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(255, 152, 0));
    }

    public void setMax(float max) {
        this.max = max > 0 ? max : 1;
        setProgressInternal(progress, false);
    }

    public void setProgress(float progress) {
        setProgressInternal(progress, false);
    }

    public float getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void setProgressInternal(float value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch point sets the progress
            case MotionEvent.ACTION_MOVE:
                // angle measured clockwise from the top of the ring
                double angle = Math.toDegrees(Math.atan2(dx, -dy));
                if (angle < 0) {
                    angle += 360;
                }
                setProgressInternal((float) (angle / 360 * max), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        ring.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(ring, 0, 360, false, trackPaint);
        canvas.drawArc(ring, -90, 360 * progress / max, false, progressPaint);
    }
}
