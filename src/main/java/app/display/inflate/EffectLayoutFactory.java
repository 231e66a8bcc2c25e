/*
 * Acts as a layout inflater factory that reads custom display attributes on each inflated view and
 * applies effects to it. Three handlers run in a fixed order: each may first wrap the context used
 * for inflation, the view is then created with that context, and after that each handler may
 * change the view. Views that got a wrapped context or a reported change are kept per context
 * until releaseAll clears them and releases the handlers.
 */
package app.display.inflate;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.vivo.remoteplugin.R;
import app.display.inflate.style.ContextEffect;
import app.display.inflate.style.TextSizeEffect;
import app.display.inflate.style.TypefaceEffect;
import app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectLayoutFactory implements LayoutInflater.Factory2 {

    /**
     * Order matters: wrapContext and apply run in list order, so a later handler sees the context
     * returned by an earlier one.
     */
    public final List<ViewEffectHandler> handlers = new ArrayList<>();
    /**
     * Holds strong references to the affected views until releaseAll runs.
     */
    public final Map<Context, List<View>> contextViews = new HashMap<>();

    public EffectLayoutFactory() {
        handlers.add(new TextSizeEffect());
        handlers.add(new ContextEffect());
        handlers.add(new TypefaceEffect());
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Handlers read fixed indices of this array: 0 for the default-density flag, 1 for the
        // text size level, 2 and 3 for weight and width.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DisplayEffect);
        View result = null;
        // A view with none of these attributes is not created here; returning null lets the
        // inflater create it the usual way.
        if (ta != null && ta.getIndexCount() > 0) {
            Context viewContext = context;
            for (ViewEffectHandler handler : handlers) {
                viewContext = handler.wrapContext(viewContext, ta);
            }
            try {
                LayoutInflater inflater = LayoutInflater.from(viewContext);
                // A dotted name is a full class name; a bare name like TextView is passed to the
                // inflater's own lookup with the wrapped context.
                if (name.contains(".")) {
                    result = inflater.createView(name, null, attrs);
                } else {
                    result = inflater.onCreateView(viewContext, parent,name, attrs);
                }
            } catch (Exception e) {
                Logger.logNothing("VLayoutFactory", "VLayoutInflater create view failed: " + e.getMessage());
                ta.recycle();
                return result;
            }
            boolean applied = false;
            for (ViewEffectHandler handler : handlers) {
                applied |= handler.apply(result, ta);
            }
            // A view is kept when a handler swapped its context or any apply call reported a
            // change.
            if (viewContext != context || applied) {
                contextViews.computeIfAbsent(viewContext, con -> new ArrayList<>()).add(result);
            }
        }
        if (ta != null) {
            ta.recycle();
        }
        return result;
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;

    }

    public void releaseAll() {
        for (ViewEffectHandler handler : handlers) {
            handler.release();
        }
        contextViews.clear();
    }
}
