/*
 * Singleton no-argument function that returns a new TagToolFactory each time it is invoked;
 * TaggingView passes it to a lazy holder, so the factory is built on first use.
 */
package com.vivo.remoteplugin.ui.widget.popDrawView;

import app.tagging.tool.TagToolFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultPaintFactory extends Lambda<TagToolFactory> implements Function0<TagToolFactory> {
    public static final DefaultPaintFactory INSTANCE = new DefaultPaintFactory();

    public DefaultPaintFactory() {
        super(0);
    }

    @Override
    public final TagToolFactory invoke() {
        return new TagToolFactory();
    }
}
