/*
 * Draws a circular swatch sized from the view width, configured from XML attributes with colour
 * and dimension defaults. Unselected, it paints a filled disc and, if showRing is set, a thin ring
 * around it. Selected, it always paints the ring and adds an outer stroke. setCircleColor and
 * setSelect change state and invalidate to redraw.
 */
package com.vivo.remoteplugin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.vivo.ic.webview.rebound.springkit.nestedScroll.ScrollUtils;

import com.vivo.remoteplugin.R;

import kotlin.jvm.internal.Intrinsics;

public final class CircleView extends View {
    /**
     * Shared by every circle drawn; onDraw resets style, colour and stroke width before each
     * circle because those settings carry over.
     */
    public final Paint paint;
    public int strokeColor;
    public float strokeWidth;
    public int rectColor;
    /**
     * Read from attribute index 1 and changed by setSelect; it chooses between the two drawing
     * branches in onDraw.
     */
    public boolean selected;
    public float ringWidth;
    public int ringColor;
    public boolean showRing;

    public final int getRectColor() {
        return this.rectColor;
    }

    public CircleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.paint = new Paint();
        Intrinsics.checkNotNullParameter(context, "context");
        // The indices are positions in R.styleable.CircleView and must follow its order. The stroke
        // defaults to 2dp and the ring to 1dp.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.CircleView);
        Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes, "context.obtainStyledAttr\u2026, R.styleable.CircleView)");
        this.selected = obtainStyledAttributes.getBoolean(1, false);
        this.strokeColor = obtainStyledAttributes.getColor(4, ContextCompat.getColor(context, R.color.shadowColor));
        this.rectColor = obtainStyledAttributes.getColor(0, ContextCompat.getColor(context, R.color.shadowColor));
        this.strokeWidth = (float) obtainStyledAttributes.getDimensionPixelOffset(5, (int) ScrollUtils.dpToPx(context, 2.0f));
        this.ringWidth = (float) obtainStyledAttributes.getDimensionPixelOffset(3, (int) ScrollUtils.dpToPx(context, 1.0f));
        this.ringColor = obtainStyledAttributes.getColor(2, ContextCompat.getColor(context, R.color.circle_line_color));
        this.showRing = obtainStyledAttributes.getBoolean(6, false);
        obtainStyledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Half the width serves as both centre coordinate and outer radius, and the height is
        // never read. Example: width 100, strokeWidth 4, ringWidth 2 gives a fill radius of 50-4-2
        // = 44, the ring centred at 50-4-1 = 45 and the stroke centred at 50-2 = 48, so the three
        // bands meet edge to edge.
        float width = ((float) getWidth()) / ((float) 2);
        if (this.selected) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.rectColor);
            if (canvas != null) {
                canvas.drawCircle(width, width, (width - this.strokeWidth) - this.ringWidth, this.paint);
            }
            // The ring is centred half its width outside the fill edge, so it covers the band from
            // the fill edge to the inner edge of the stroke.
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(this.ringColor);
            this.paint.setStrokeWidth(this.ringWidth);
            if (canvas != null) {
                canvas.drawCircle(width, width, (width - this.strokeWidth) - (this.ringWidth / ((float) 2)), this.paint);
            }
            // The style stays STROKE from the ring step; only the colour and width change for the
            // outer band that ends at the view edge.
            this.paint.setColor(this.strokeColor);
            this.paint.setStrokeWidth(this.strokeWidth);
            if (canvas != null) {
                canvas.drawCircle(width, width, width - (this.strokeWidth / ((float) 2)), this.paint);
                return;
            }
            return;
        }
        // The unselected fill keeps the same radius, leaving the outer stroke band empty.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.rectColor);
        if (canvas != null) {
            canvas.drawCircle(width, width, (width - this.strokeWidth) - this.ringWidth, this.paint);
        }
        if (this.showRing) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(this.ringColor);
            this.paint.setStrokeWidth(this.ringWidth);
            if (canvas != null) {
                canvas.drawCircle(width, width, (width - this.strokeWidth) - (this.ringWidth / ((float) 2)), this.paint);
            }
        }
    }

    /**
     * Changes only the fill colour; the ring and stroke colours stay as read from XML.
     */
    public final void setCircleColor(int i) {
        this.rectColor = i;
        invalidate();
    }

    public final void setSelect(boolean z) {
        this.selected = z;
        invalidate();
    }
}
