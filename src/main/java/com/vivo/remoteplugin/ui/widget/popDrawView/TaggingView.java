/*
 * Custom view that draws annotation shapes with one of four lazily created tag tools, chosen by an
 * integer draw mode. Touch events arrive through handleEvent, which forwards them to the tool for
 * the current mode and queues a redraw. onDraw then does one of two things: in mode 12 the hand
 * tool paints the single working shape; otherwise it walks the shape list and draws each entry
 * with the tool matching its class. The shape list is static, so every instance and the companion
 * see and edit the same list.
 */
package com.vivo.remoteplugin.ui.widget.popDrawView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.UiThread;

import app.tagging.tool.OvalTool;
import app.tagging.tool.PathTagTool;
import app.tagging.tool.RectTagTool;
import app.tagging.tool.TagTool;
import app.tagging.tool.TagToolFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Iterator;
import java.util.LinkedList;

import vivo.util.VLog;

public final class TaggingView extends View {
    public static final Companion Companion = new Companion(null);
    /**
     * Static, so all TaggingView instances share this one list; undo, clearShapes and onDraw all
     * act on it.
     */
    public static final LinkedList<TagTool.TagShape> shapes = new LinkedList<>();
    /**
     * Starts at -100, which matches no mode, so until setDrawMode runs, touches reach no tool and
     * onDraw draws the stored shapes. Modes 8, 10, 12 and 14 are the same numbers the tool holders
     * pass to createTool.
     */
    public int drawMode = -100;
    /**
     * Created on the first getFactory call; all four tool holders below pull their tools from this
     * one factory.
     */
    public final Lazy<TagToolFactory> factory = LazyKt.lazy(DefaultPaintFactory.INSTANCE);
    public final Lazy<TagTool> circleProduct;
    /**
     * Working shape that onDraw hands to the hand tool in mode 12; it is created once per view and
     * never replaced.
     */
    public final TagTool.TagShape info;
    public final Lazy<TagTool> pathProduct;
    public final Lazy<TagTool> handProduct;
    public final Lazy<TagTool> rectProduct;

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final LinkedList<TagTool.TagShape> getShapes() {
            return TaggingView.shapes;
        }
    }

    /**
     * No range check is made: any value other than 8, 10, 12 or 14 leaves touches unhandled, and
     * no redraw is requested here.
     */
    public final void setDrawMode(int i) {
        this.drawMode = i;
    }

    public final void undo() {
        int i = this.drawMode;
        // Only the circle, rectangle and path modes can undo; in mode 12 or an unknown mode the
        // list is left alone. pop removes the list's first element.
        if ((i == 8 || i == 10 || i == 14) && (!shapes.isEmpty())) {
            shapes.pop();
        }
        // The redraw is requested even when nothing was removed.
        postInvalidate();
    }

    private final TagToolFactory getFactory() {
        return this.factory.getValue();
    }

    private final TagTool getCirclePaintProduct() {
        return this.circleProduct.getValue();
    }

    private final TagTool getRectPaintProduct() {
        return this.rectProduct.getValue();
    }

    private final TagTool getPathPaintProduct() {
        return this.pathProduct.getValue();
    }

    private final TagTool getHandPaintProduct() {
        return this.handProduct.getValue();
    }

    public final int getDrawMode() {
        return this.drawMode;
    }

    public final TagTool.TagShape getInfo() {
        return this.info;
    }

    public TaggingView(Context context) {
        // Mask 14 sets bits 2, 4 and 8, so the masked constructor replaces attributeSet with null
        // and both style arguments with 0.
        this(context, null, 0, 0, 14, null);
    }

    public TaggingView(Context context, AttributeSet attributeSet) {
        // Mask 12 sets bits 4 and 8, so both style arguments default to 0 while attributeSet is
        // kept.
        this(context, attributeSet, 0, 0, 12, null);
    }

    public TaggingView(Context context, AttributeSet attributeSet, int i) {
        // Mask 8 defaults only the style resource to 0.
        this(context, attributeSet, i, 0, 8, null);
    }

    public TaggingView(Context context, AttributeSet attributeSet, int i, int i2) {
        // The four-argument View constructor exists only from API 21.
        super(context, attributeSet, i, i2);

        // Each tool is built on first use by asking the shared factory for its mode number, so a
        // tool that is never needed is never created.
        this.circleProduct = LazyKt.lazy(new Function0<TagTool>() {
            @Override
            public final TagTool invoke() {
                return TaggingView.factoryOf(TaggingView.this).createTool(8);
            }
        });
        this.handProduct = LazyKt.lazy(new Function0<TagTool>() {
            @Override
            public final TagTool invoke() {
                return TaggingView.factoryOf(TaggingView.this).createTool(12);
            }
        });
        this.pathProduct = LazyKt.lazy(new Function0<TagTool>() {
            @Override
            public final TagTool invoke() {
                return TaggingView.factoryOf(TaggingView.this).createTool(14);
            }
        });
        this.rectProduct = LazyKt.lazy(new Function0<TagTool>() {
            @Override
            public final TagTool invoke() {
                return TaggingView.factoryOf(TaggingView.this).createTool(10);
            }
        });
        this.info = new TagTool.TagShape();
    }

    public TaggingView(Context context, AttributeSet attributeSet, int i, int i2, int i3, DefaultConstructorMarker defaultConstructorMarker) {
        // Each set bit of i3 replaces the matching argument with its default; bit 1 is not tested,
        // so context always passes through.
        this(context, (i3 & 2) != 0 ? null : attributeSet, (i3 & 4) != 0 ? 0 : i, (i3 & 8) != 0 ? 0 : i2);
    }

    @UiThread
    public final void handleEvent(MotionEvent event) {
        TagTool pathPaintProduct;
        // Mode 8 goes to the circle tool, 10 to the rectangle tool, 12 to the hand tool and 14 to
        // the path tool; any other mode drops the event.
        int i = this.drawMode;
        if (i == 8) {
            TagTool circlePaintProduct = getCirclePaintProduct();
            if (circlePaintProduct != null) {
                circlePaintProduct.onTouch(event);
            }
        } else if (i != 10) {
            if (i != 12) {
                if (i == 14 && (pathPaintProduct = getPathPaintProduct()) != null)
                    pathPaintProduct.onTouch(event);
            } else {
                VLog.e("xxxx", "onCmdMessageArrived 12");
                TagTool handPaintProduct = getHandPaintProduct();
                if (handPaintProduct != null)
                    handPaintProduct.onTouch(event);
            }
        } else {
            TagTool rectPaintProduct = getRectPaintProduct();
            if (rectPaintProduct != null)
                rectPaintProduct.onTouch(event);
        }
        // postInvalidate queues the redraw for the UI thread rather than drawing here.
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            // In mode 12 only the working shape is drawn, and the stored shapes are skipped
            // entirely.
            if (this.drawMode == 12) {
                TagTool handPaintProduct = getHandPaintProduct();
                if (handPaintProduct != null) {
                    handPaintProduct.draw(canvas, this.info);
                    return;
                }
                return;
            }
            LinkedList<TagTool.TagShape> linkedList = shapes;
            Iterator<TagTool.TagShape> it = linkedList.iterator();
            while (it.hasNext()) {
                TagTool.TagShape next = it.next();
                // Dispatch is by shape class, so a shape of any other class is skipped; fetching a
                // tool here can trigger its lazy creation.
                if (next instanceof OvalTool.OvalShape) {
                    TagTool circlePaintProduct = getCirclePaintProduct();
                    if (circlePaintProduct != null)
                        circlePaintProduct.draw(canvas, next);
                } else if (next instanceof PathTagTool.PathShape) {
                    TagTool pathPaintProduct = getPathPaintProduct();
                    if (pathPaintProduct != null)
                        pathPaintProduct.draw(canvas, next);
                } else if (next instanceof RectTagTool.RectShape) {
                    TagTool rectPaintProduct = getRectPaintProduct();
                    if (rectPaintProduct != null)
                        rectPaintProduct.draw(canvas, next);
                }
            }
        }
    }

    public final void clearShapes() {
        // Clears the static list, so every TaggingView loses its shapes, not just this one.
        shapes.clear();
        postInvalidate();
    }

    /**
     * Static bridge that the lazy tool initializers use to reach the private factory getter.
     */
    public static final TagToolFactory factoryOf(TaggingView taggingView) {
        return taggingView.getFactory();
    }

    public static final LinkedList getShapes() {
        return shapes;
    }
}
