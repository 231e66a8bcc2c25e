/*
 * Handles custom tags while HTML is turned into styled text by applying the span of the matching
 * registered tag to the text the tag encloses. An opening tag records where the text starts, and
 * the closing tag looks up the first registered tag with the same name and marks from that start
 * to the current end. A Builder collects the tags into one handler.
 */
package app.display.text;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.XMLReader;

public final class HtmlTagHandler implements Html.TagHandler {

    /**
     * Only one start is held, so a tag opened inside another replaces the outer tag's start.
     */
    public int startIndex;
    public ArrayList<ClickableTag> tagList;

    public HtmlTagHandler() {
        tagList = new ArrayList<>();
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(output, "output");
        Intrinsics.checkNotNullParameter(xmlReader, "xmlReader");
        if (!opening) {
            // For example "Read <tag>terms</tag>" opens at 5 and closes at 10, so the span covers
            // "terms".
            int length = output.length();
            Iterator<ClickableTag> iterator = tagList.iterator();
            while (iterator.hasNext()) {
                ClickableTag next = iterator.next();
                if (TextUtils.equals(tag, next.getTagName())) {
                    CharacterStyle createSpan = next.createSpan();
                    if (createSpan != null) {
                        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not
                        // taken into the span.
                        output.setSpan(createSpan, startIndex, length, 33);
                    } else {
                        next.applyTag(output, startIndex, length);
                    }
                    return;
                }
            }
            // A closing tag with no registered match leaves the text unstyled.
            return;
        }
        startIndex = output.length();
    }

    public static final class Builder {

        public final HtmlTagHandler handlerHolder;

        public Builder() {
            handlerHolder = new HtmlTagHandler();
        }

        /**
         * Tags are added in order, and the first one with a given name wins when names repeat.
         */
        public final Builder addTag(ClickableTag tagHandler) {
            Intrinsics.checkNotNullParameter(tagHandler, "tagHandler");
            handlerHolder.tagList.add(tagHandler);
            return this;
        }

        /**
         * Returns the same instance each time, so tags added later also reach a handler that was
         * already built.
         */
        public final HtmlTagHandler build() {
            return handlerHolder;
        }
    }
}
