/*
 * Supplies the application object from MainApplication's companion as a Context for
 * NotificationHelper's lazy appContext field, so the lookup happens on first use.
 */
package app.util;

import android.content.Context;

import com.vivo.remoteplugin.MainApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContextProvider extends Lambda<Context> implements Function0<Context> {
    public static final ContextProvider INSTANCE = new ContextProvider();

    public ContextProvider() {
        super(0);
    }

    @Override
    public final Context invoke() {
        return MainApplication.Companion.getApp();
    }
}
