package lib.spring.core.nested;

import android.view.View;

/**
 * Told of the scrolling child's own scroll and of the layout's over-scroll translation.
 */
public interface ScrollChangeListener {
    void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void onTranslationChanged(float translation);
}
