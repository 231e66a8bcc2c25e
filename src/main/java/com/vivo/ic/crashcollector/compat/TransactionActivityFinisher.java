/*
 * Ends the activity named by a ClientTransaction carried in message.obj. handleToken reads the
 * transaction's mActivityToken field through ReflectUtils, then calls finishActivity(token, 0,
 * null, 0) on the object from ActivityManager.getService(). The other three handlers are empty, so
 * only messages routed to handleToken have any effect.
 */
package com.vivo.ic.crashcollector.compat;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.vivo.ic.crashcollector.utils.ReflectUtils;

import java.lang.reflect.Method;

/**
 * Finishes the activity whose token is held by a ClientTransaction message object.
 */
public final class TransactionActivityFinisher implements MessageHandler {
    @Override
    public final void handleToken(Message message) {
        // The token stays null when the ClientTransaction class cannot be loaded. The
        // finishActivity call below still runs with that null token.
        IBinder iBinder = null;
        Object transaction = message.obj;
        try {
            iBinder = (IBinder) ReflectUtils.getFieldValue(Class.forName("android.app.servertransaction.ClientTransaction"), transaction, "mActivityToken");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Object invoke = ActivityManager.class.getDeclaredMethod("getService", new Class[0]).invoke(null, new Object[0]);
            Method declaredMethod = invoke.getClass().getDeclaredMethod("finishActivity", new Class[]{IBinder.class, Integer.TYPE, Intent.class, Integer.TYPE});
            // Makes the method callable even when it is not public on the runtime class of the
            // service object.
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(invoke, new Object[]{iBinder, Integer.valueOf(0), null, Integer.valueOf(0)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleObject(Message message) {
    }

    @Override
    public final void handleCallback(Message message) {
    }

    @Override
    public final void handleDelayed(Message message) {
    }
}
