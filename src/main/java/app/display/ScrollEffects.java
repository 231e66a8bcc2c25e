/*
 * Turns two scroll effects on a ScrollView on or off by calling methods by name through jOOR
 * reflection, and ignores any failure.
 */
package app.display;

import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollEffects {

    public static final void enableSpringEffect(ScrollView scrollView) {
        Intrinsics.checkNotNullParameter(scrollView, "$this$enableScrollSpringEffect");
        // If the runtime ScrollView has no matching method, the reflection call throws and the
        // empty catch makes the call a silent no-op.
        try {
            org.joor.Reflect.on(scrollView).call("setSpringEffect", new Object[]{true});
        } catch (Exception e) {
        }
    }

    public static final void disableEdgeEffect(ScrollView scrollView) {
        Intrinsics.checkNotNullParameter(scrollView, "$this$disableScrollEdgeEffect");
        try {
            org.joor.Reflect.on(scrollView).call("setEdgeEffect", new Object[]{false});
        } catch (Exception e) {
        }
    }
}
