package app.display;

import android.widget.ScrollView;

import d.v.d.Intrinsics;

public final class ScrollEffects {

    public static final void enableSpringEffect(ScrollView scrollView) {
        Intrinsics.c(scrollView, "$this$enableScrollSpringEffect");
        // Any exception here is swallowed, so callers never see a failure.
        try {
            h.c.a.a(scrollView).a("setSpringEffect", new Object[]{true});
        } catch (Exception e) {
        }
    }

    public static final void disableEdgeEffect(ScrollView scrollView) {
        Intrinsics.c(scrollView, "$this$disableScrollEdgeEffect");
        // Same pattern: exceptions are swallowed and the call always returns normally.
        try {
            h.c.a.a(scrollView).a("setEdgeEffect", new Object[]{true});
        } catch (Exception e) {
        }
    }
}
