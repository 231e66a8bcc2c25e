/*
 * Draws the text through a linear gradient shader and shifts the shader's local matrix a little on
 * each frame, so a bright band sweeps across the text. onSizeChanged sets up the gradient, the
 * matrix and the start offset once, when the view first gets a positive width. After that, onDraw
 * moves the offset, schedules the next frame 20 ms later and stops after 50 full sweeps. Until
 * onSizeChanged has created the matrix, onDraw only draws the plain text.
 */
package com.vivo.remoteplugin.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ShiningTextView extends TextView {
    public Paint mPaint;
    public LinearGradient mLinearGradient;
    /**
     * Stays 0 until the first positive measured width, and is never updated after that.
     */
    public int viewWidth = 0;
    public Matrix mGradientMatrix;
    public int translateX;
    /**
     * Number of completed sweeps; when it reaches 50 the animation stops and the text keeps its
     * last shader position.
     */
    public int mCount;

    public ShiningTextView(@NonNull Context context) {
        super(context);
    }

    public ShiningTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShiningTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sweep the highlight across the text, at most 50 passes
        if (mGradientMatrix != null && mCount < 50) {
            // The step is one fiftieth of the width, with a minimum of 1 px. For example, a width
            // of 300 moves 6 px per frame, so one sweep from -300 to past 300 takes about 100
            // frames.
            translateX += Math.max(1, viewWidth / 50);
            if (translateX > viewWidth) {
                ++mCount;
                // Restarting one full width to the left lets the band enter from outside the text
                // instead of jumping into view.
                this.translateX = -viewWidth;
            }
            mGradientMatrix.setTranslate((float) translateX, 0f);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
            // onDraw runs again from this request and posts the next one, which forms the
            // animation loop; the mCount check ends it.
            postInvalidateDelayed(20);
        }
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Setup runs only for the first positive size, so later resizes keep the original width
        // and sweep distance.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            getMeasuredHeight();
            if (viewWidth > 0) {
                mPaint = getPaint();
                mCount = 0;
                // The gradient spans from (0,0) to (50,50) in text coordinates. CLAMP repeats the
                // edge color beyond that span, so only a short diagonal band is bright.
                this.mLinearGradient = new LinearGradient(0, 0, 50, 50,
                        new int[]{0x66ffffff,Color.WHITE, 0x66ffffff},
                        null, Shader.TileMode.CLAMP);
                // The shader is set on the TextView's own paint, so it applies to all the text
                // this view draws.
                mPaint.setShader(mLinearGradient);
                mGradientMatrix = new Matrix();
                translateX = -viewWidth;
            }
        }
    }
}
