/*
 * A FrameLayout that implements ScrollStateListener and PullRefreshListener with every callback
 * empty, so a refresh header can extend it and override only the refresh, drag, fling or
 * scroll-offset events it needs. The shorter constructors chain to the three-argument one with a
 * null attribute set and style 0.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.scroll.listener.PullRefreshListener;
import app.scroll.listener.ScrollStateListener;

public class RefreshHeaderLayoutAdapter extends FrameLayout implements ScrollStateListener, PullRefreshListener {

    public RefreshHeaderLayoutAdapter(Context context) {
        this(context, null);
    }

    public RefreshHeaderLayoutAdapter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderLayoutAdapter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRefresh() {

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

    /**
     * Gets the offset and three flags; the body is empty, so subclasses supply any header
     * movement.
     */
    @Override
    public void onScrollChanged(int offset, boolean flag, boolean secondFlag, boolean thirdFlag) {

    }
}
