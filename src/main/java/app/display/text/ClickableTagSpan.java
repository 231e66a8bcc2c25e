/*
 * Makes a named tag into a clickable span that sends clicks to the subclass's onClick and draws
 * the text in the link color without underline.
 */
package app.display.text;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ClickableTagSpan extends ClickableTag {

    public ClickableTagSpan(String tagName) {
        super(tagName);
        // Repeats the null check already done by the superclass constructor.
        Intrinsics.checkNotNullParameter(tagName, "tagName");
    }

    public abstract void onClick(View view);

    @Override
    public CharacterStyle createSpan() {
        // A new span is made on each call, so each tagged range gets its own span object.
        return new ClickableSpan() {

            @Override
            public void onClick(View view) {
                Intrinsics.checkNotNullParameter(view, "view");
                // Forwards to the outer onClick that each subclass must implement.
                ClickableTagSpan.this.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                Intrinsics.checkNotNullParameter(ds, "ds");
                // Uses the paint's link color and turns off the underline that a plain
                // ClickableSpan draws.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
    }
}
