/*
 * Names an HTML tag and says how text inside it is styled: createSpan gives the style, and
 * applyTag is used when createSpan returns null.
 */
package app.display.text;

import android.text.Editable;
import android.text.style.CharacterStyle;

import kotlin.jvm.internal.Intrinsics;

public abstract class ClickableTag {


    public final String tagName;

    /**
     * The name is matched against closing tags, so it must not be null.
     */
    public ClickableTag(String mTagName) {
        Intrinsics.checkNotNullParameter(mTagName, "mTagName");
        tagName = mTagName;
    }


    public final String getTagName() {
        return tagName;
    }


    public abstract CharacterStyle createSpan();

    /**
     * Only checks that output is not null; the text is left unchanged.
     */
    public final void applyTag(Editable output, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(output, "output");
    }
}
