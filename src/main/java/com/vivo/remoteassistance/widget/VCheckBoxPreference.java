/*
 * A CheckBoxPreference that shows its row with the item_preference_check layout, which init sets
 * from all four constructors, whether the preference is built in code or inflated from XML.
 */
package com.vivo.remoteassistance.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.vivo.remoteassistance.R;

public class VCheckBoxPreference extends CheckBoxPreference {
    public VCheckBoxPreference(Context context) {
        super(context);
        init();
    }

    public VCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout resource is read when the row view is created, so setting it in the constructor
     * applies it to every row.
     */
    private void init() {
        setLayoutResource(R.layout.item_preference_check);
    }
}
