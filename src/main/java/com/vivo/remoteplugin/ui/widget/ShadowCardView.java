/*
 * Frame layout that paints a rounded, shadowed card behind its children. Sizes and colours come
 * from XML attributes with dp-based defaults. applyShadow turns the insets into the view's padding
 * and sets a shadow layer on the fill paint. dispatchDraw fills the rounded rectangle inside those
 * insets before the children draw, leaving the padding area for the shadow to spread into.
 */
package com.vivo.remoteplugin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.vivo.ic.webview.rebound.springkit.nestedScroll.ScrollUtils;

import com.vivo.remoteplugin.R;

public class ShadowCardView extends FrameLayout {
    public int cornerRadius;
    /**
     * Insets in pixels; applyShadow also sets them as padding, so the children lay out inside the
     * card.
     */
    public int paddingTop;
    public int paddingBottom;
    public int paddingRight;
    public int paddingLeft;
    public int shadowDx;
    public int shadowDy;
    public int shadowRadius;
    public int shadowColor;
    public int backgroundColor;
    /**
     * Reused each frame; dispatchDraw recomputes it from the current size.
     */
    public RectF bounds = new RectF();
    public Paint paint;


    public ShadowCardView(Context context) {
        this(context, null);
    }

    public ShadowCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ShadowCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Must finish before applyShadow, which reads every field and the paint created here; the
     * finally block recycles the TypedArray even when a lookup throws.
     */
    public final void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ShadowCardView);
            // The indices are positions in R.styleable.ShadowCardView. Defaults are given in dp and
            // converted to pixels.
            cornerRadius = typedArray.getDimensionPixelSize(8, (int) ScrollUtils.dpToPx(context, 17));
            shadowColor = typedArray.getColor(2, ContextCompat.getColor(getContext(), R.color.float_bar_shadow_color));
            paddingTop = typedArray.getDimensionPixelSize(9,
                    (int) ScrollUtils.dpToPx(context, 5));
            paddingRight = typedArray.getDimensionPixelSize(7,
                    (int) ScrollUtils.dpToPx(context, 24));
            paddingLeft = typedArray.getDimensionPixelSize(3,
                    (int) ScrollUtils.dpToPx(context, 24));
            paddingBottom = typedArray.getDimensionPixelSize(0,
                    (int) ScrollUtils.dpToPx(context, 11));
            shadowDy = typedArray.getDimensionPixelSize(5,
                    (int) ScrollUtils.dpToPx(context, 13));
            shadowDx = typedArray.getDimensionPixelSize(4,
                    (int) ScrollUtils.dpToPx(context, 3));
            // Read as a plain integer, not a dimension; only the default is converted from dp.
            shadowRadius = typedArray.getInteger(6,
                    (int) ScrollUtils.dpToPx(context, 50));
            backgroundColor = typedArray.getColor(1, ContextCompat.getColor(getContext(), R.color.float_bar_bg_color));
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

        paint = new Paint();
        this.paint.setColor(backgroundColor);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        this.applyShadow();
    }

    public void applyShadow() {
        this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        // The shadow layer on the fill paint draws the card's shadow, e.g. with the defaults
        // offset 3 dp right and 13 dp down with a 50 dp blur radius.
        this.paint.setShadowLayer((float) this.shadowRadius, (float) this.shadowDx, (float) this.shadowDy, this.shadowColor);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Example: a width of 300 px with 24 px side insets gives a card from 24 to 276;
        // super.dispatchDraw runs afterward, so the children sit on top of it.
        this.bounds.left = (float) this.paddingLeft;
        this.bounds.right = (float) (this.getWidth() - this.paddingRight);
        this.bounds.top = (float) this.paddingTop;
        this.bounds.bottom = (float) (this.getHeight() - this.paddingBottom);
        canvas.drawRoundRect(this.bounds, (float) this.cornerRadius, (float) this.cornerRadius, this.paint);
        canvas.save();

        super.dispatchDraw(canvas);
    }
}
