/*
 * A ListView that restyles itself for settings screens: its background colour comes from the
 * backgroundColor attribute, and setCompatUI gives it a zero-height divider on every version.
 * Before Lollipop it also paints the list background, turns off overscroll and recolours each
 * laid-out row by its id, together with that row's title and summary text. setCompatUI runs again
 * on every onDraw, so rows that appear later are styled too.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.util.ResourceUtils;

public class PreferenceListView extends ListView {
    private int mBackgroundColor;

    public PreferenceListView(Context context) {
        super(context);
        // This constructor has no attributes to read, so it is the only path that keeps this
        // hard-coded white.
        mBackgroundColor = Color.parseColor("#FFFFFF");
        init(null);
    }

    public PreferenceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundColor = Color.parseColor("#FFFFFF");
        init(attrs);
    }

    public PreferenceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackgroundColor = Color.parseColor("#FFFFFF");
        init(attrs);
    }

    public PreferenceListView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mBackgroundColor = Color.parseColor("#FFFFFF");
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // When the attribute is absent the colour falls back to the background_white resource,
            // not to the white set before init.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VPreferenceListView);
            mBackgroundColor = a.getColor(R.styleable.VPreferenceListView_backgroundColor, ResourceUtils.getColor(R.color.background_white));
            a.recycle();
        }
        setCompatUI();
    }

    private void setCompatUI() {
        Drawable dividerDrawble = new ColorDrawable(ResourceUtils.getColor(R.color.gray_separator));
        setDivider(dividerDrawble);
        // A divider drawable is set but given zero height, so no line shows between rows.
        setDividerHeight(0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundColor(mBackgroundColor);
            setOverScrollMode(OVER_SCROLL_NEVER);

            // Only the children laid out right now are visited; rows scrolled in later are handled
            // by the next onDraw.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int color;
                // Category rows get the setting background, the four item kinds get white, and any
                // other child is made transparent.
                if (child.getId() == R.id.preference_item_category) {
                    color = ResourceUtils.getColor(R.color.background_setting);
                } else if (child.getId() == R.id.preference_item_setting
                        || child.getId() == R.id.preference_item_switch
                        || child.getId() == R.id.preference_item_check
                        || child.getId() == R.id.preference_item_btn) {
                    color = ResourceUtils.getColor(R.color.background_white);
                } else {
                    color = ResourceUtils.getColor(R.color.transparent);
                }
                child.setBackgroundColor(color);

                TextView title = (TextView) getChildAt(i).findViewById(android.R.id.title);
                if (title != null) {
                    title.setTextColor(ResourceUtils.getColor(R.color.black_less));
                }
                TextView summary = (TextView) getChildAt(i).findViewById(android.R.id.summary);
                if (summary != null) {
                    summary.setTextColor(ResourceUtils.getColor(R.color.gray_dark));
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setCompatUI();
    }
}
