/*
 * A plain Preference shown with the item_preference_setting row layout, which init sets from every
 * constructor.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.vivo.remoteassistance.R;

public class VPreference extends Preference {
    public VPreference(Context context) {
        super(context);
        init();
    }

    public VPreference(Context context, AttributeSet attrs) {
        // Delegating to the three-argument constructor already runs init, so on this path init
        // runs twice and sets the same layout both times.
        this(context, attrs, 0);
        init();
    }

    public VPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayoutResource(R.layout.item_preference_setting);
    }
}
