/*
 * A FrameLayout that implements ScrollStateListener and StopCallback with every callback left
 * empty, so a load-more footer can extend it and override only the drag, fling, stop and
 * scroll-offset events it needs. The one- and two-argument constructors chain down to the
 * three-argument FrameLayout constructor, filling in a null attribute set and style 0.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scroll.listener.ScrollStateListener;
import app.scroll.listener.StopCallback;

public class LoadMoreFooterLayoutAdapter extends FrameLayout implements ScrollStateListener, StopCallback {

    public LoadMoreFooterLayoutAdapter(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreFooterLayoutAdapter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterLayoutAdapter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragEnd() {

    }

    @Override
    public void onFlingStart() {

    }

    @Override
    public void onFlingEnd() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Receives the scroll offset and three flags; nothing is done with them here, so subclasses
     * decide how the footer reacts.
     */
    @Override
    public void onScrollChanged(int offset, boolean flag, boolean secondFlag, boolean thirdFlag) {

    }
}
