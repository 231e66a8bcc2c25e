/*
 * Error panel for lost connectivity, inflated from a layout with an animated image, a retry text
 * and a settings text. Showing it restarts the image animation and hiding it stops the animation.
 * Retry hides the panel only when NetworkUtils reports the network available, and the settings
 * text opens the wireless settings screen. Child views are looked up through a per-instance id
 * cache.
 */
package com.vivo.remoteplugin.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ViewIds;
import app.util.NetworkUtils;

import com.vivo.remoteplugin.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class NetworkErrorLayout extends FrameLayout {
    /**
     * Cast from the inflated image's drawable, so any other drawable type fails the cast at
     * construction; a null drawable is tolerated by the checks in setVisibility.
     */
    public final AnimatedVectorDrawable emptyImageDrawable;

    @Override
    public void setVisibility(int i) {
        super.setVisibility(i);
        // 0 is View.VISIBLE: the animation is stopped and started again, so it starts over each
        // time the panel is shown; any other value just stops it.
        if (i == 0) {
            AnimatedVectorDrawable animatedVectorDrawable = this.emptyImageDrawable;
            if (animatedVectorDrawable != null) {
                animatedVectorDrawable.stop();
            }
            AnimatedVectorDrawable animatedVectorDrawable2 = this.emptyImageDrawable;
            if (animatedVectorDrawable2 != null) {
                animatedVectorDrawable2.start();
                return;
            }
            return;
        }
        AnimatedVectorDrawable animatedVectorDrawable3 = this.emptyImageDrawable;
        if (animatedVectorDrawable3 != null) {
            animatedVectorDrawable3.stop();
        }
    }

    public NetworkErrorLayout(Context context) {
        // Mask 14 defaults the attribute set, style attribute and style resource; the masks 12 and
        // 8 in the next constructors default fewer, passing the caller's values through.
        this(context, null, 0, 0, 14, null);
    }

    public NetworkErrorLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 0, 12, null);
    }

    public NetworkErrorLayout(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, 0, 8, null);
    }

    public NetworkErrorLayout(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        Intrinsics.checkNotNullParameter(context, "context");
        FrameLayout.inflate(context, R.layout.network_error_layout, this);
        ImageView imageView = (ImageView) findCachedView(ViewIds.empty_imageview);
        Intrinsics.checkNotNullExpressionValue(imageView, "empty_imageview");
        this.emptyImageDrawable = (AnimatedVectorDrawable) imageView.getDrawable();
        TextView textView = (TextView) findCachedView(ViewIds.network_error_retry);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // 8 is View.GONE and 0 is View.VISIBLE; the visibility change also drives the
                // animation through the override above.
                NetworkErrorLayout.this.setVisibility(NetworkUtils.isNetworkAvailable(context) ? 8 : 0);
            }
        });
        ((TextView) findCachedView(ViewIds.network_error_set)).setOnClickListener(new WirelessSettingsListener(context));
    }

    public /* synthetic */ NetworkErrorLayout(Context context, AttributeSet attributeSet, int i, int i2, int i3, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (i3 & 2) != 0 ? null : attributeSet, (i3 & 4) != 0 ? 0 : i, (i3 & 8) != 0 ? 0 : i2);
    }

    public HashMap viewCache;

    /**
     * Creates the cache on first use and stores the result of findViewById on a miss; a null
     * result is stored too, but since it reads back as null it triggers a fresh lookup next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View cachedView = (View) viewCache.get(id);
        if (cachedView == null) {
            cachedView = findViewById(id);
            viewCache.put(id, cachedView);
        }
        return cachedView;
    }
}
