// Stand-in for the circular progress bar library's CircularProgressDrawable: an arc that rotates
// while running and takes the next of its colours on each full turn.
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class CircularProgressDrawable extends Drawable implements Animatable {

    public enum Style { NORMAL, ROUNDED }

    private static final long FRAME_MS = 16;
    /**
     * A fixed 270-degree arc, unlike the library, whose arc grows and shrinks between a minimum
     * and a maximum sweep angle.
     */
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int[] colors;
    private final float degreesPerFrame;
    private int colorIndex;
    private float startAngle;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            startAngle += degreesPerFrame;
            if (startAngle >= 360f) {
                startAngle -= 360f;
                colorIndex = (colorIndex + 1) % colors.length;
                paint.setColor(colors[colorIndex]);
            }
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    };

    private CircularProgressDrawable(int[] colors, float sweepSpeed, float strokeWidth, Style style) {
        this.colors = colors;
        degreesPerFrame = 6f * sweepSpeed;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(style == Style.ROUNDED ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(colors[0]);
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        arcBounds.set(getBounds());
        arcBounds.inset(inset, inset);
        canvas.drawArc(arcBounds, startAngle, SWEEP_ANGLE, false, paint);
    }

    @Override
    public void start() {
        if (running)
            return;
        running = true;
        scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_MS);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        private int[] colors;
        private float sweepSpeed = 1f;
        private float strokeWidth;
        private Style style = Style.NORMAL;

        /**
         * The context is ignored: stroke width starts at 0 and there is no default colour, so
         * build() needs color or colors first. The library's Builder instead reads these defaults
         * from its resources.
         */
        public Builder(Context context) {
        }

        public Builder color(int color) {
            colors = new int[]{color};
            return this;
        }

        public Builder colors(int[] colors) {
            this.colors = colors;
            return this;
        }

        public Builder sweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder style(Style style) {
            this.style = style;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(colors, sweepSpeed, strokeWidth, style);
        }
    }
}
