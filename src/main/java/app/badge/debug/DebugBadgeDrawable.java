/*
 * Draws a debug frame for a badge: a rectangle outline and an optional text label, both colored
 * from the label string by TorviRiaDebugUtils.
 */
package app.badge.debug;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

/**
 * 徽章调试的drawable, 用与
 *  徽章的调试线
 */
public class DebugBadgeDrawable extends GradientDrawable {

    public String text;
    public Paint paint;
    public int textColor;
    public DebugBadgeDrawable(String labelStr) {
        applyLabel(labelStr);
    }

    /**
     * A null or empty label leaves text and paint null, so drawLabel draws nothing.
     */
    public final void applyLabel(String labelStr) {
        if (!TextUtils.isEmpty(labelStr)) {
            text = TorviRiaDebugUtils.labelFor(labelStr);
            textColor = TorviRiaDebugUtils.colorFor(labelStr);
            paint = new Paint();
            paint.setColor(textColor);
            paint.setTextSize(16f);
            setShape(GradientDrawable.RECTANGLE);
            setStroke(5,textColor);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The label goes first, so the outline drawn by super.draw covers any text it crosses.
        drawLabel(canvas);
        super.draw(canvas);
    }

    public void drawLabel(Canvas canvas){
        if(!TextUtils.isEmpty(text) && paint!= null){
            canvas.drawText(text, 20,20, paint);
        }
    }
}
