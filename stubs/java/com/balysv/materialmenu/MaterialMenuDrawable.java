// Stand-in for com.balysv.materialmenu.MaterialMenuDrawable (material-menu 2.0.0), which no registry
// serves. Only the members the app calls: a toolbar navigation icon that draws an arrow or a check.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState { BURGER, ARROW, X, CHECK }

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.strokeWidth * density);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState state) {
        iconState = state;
        invalidateSelf();
    }

    /** Switches to the state at once: the stand-in draws no transition. */
    public void animateIconState(IconState state) {
        setIconState(state);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width(), h = b.height(), l = b.left + w * 0.2f, r = b.right - w * 0.2f, cy = b.exactCenterY();
        switch (iconState) {
            case ARROW:
                canvas.drawLine(l, cy, r, cy, paint);
                canvas.drawLine(l, cy, l + w * 0.3f, cy - h * 0.3f, paint);
                canvas.drawLine(l, cy, l + w * 0.3f, cy + h * 0.3f, paint);
                break;
            case CHECK:
                canvas.drawLine(l, cy, l + w * 0.2f, cy + h * 0.25f, paint);
                canvas.drawLine(l + w * 0.2f, cy + h * 0.25f, r, cy - h * 0.25f, paint);
                break;
            case X:
                canvas.drawLine(l, b.top + h * 0.2f, r, b.bottom - h * 0.2f, paint);
                canvas.drawLine(l, b.bottom - h * 0.2f, r, b.top + h * 0.2f, paint);
                break;
            default:
                for (int i = -1; i <= 1; i++) {
                    canvas.drawLine(l, cy + i * h * 0.25f, r, cy + i * h * 0.25f, paint);
                }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
