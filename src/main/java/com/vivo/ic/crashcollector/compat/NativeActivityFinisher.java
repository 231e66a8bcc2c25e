/*
 * Ends an activity by reflectively calling the three-argument finishActivity(IBinder, int, Intent)
 * on the object from ActivityManagerNative.getDefault(), passing result code 0 and a null Intent.
 * handleToken takes the token from a field named token on message.obj. handleObject,
 * handleCallback and handleDelayed treat message.obj itself as the IBinder. Each handler catches
 * its exceptions and only prints them.
 */
package com.vivo.ic.crashcollector.compat;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Finishes an activity through ActivityManagerNative.finishActivity(IBinder, int, Intent).
 */
public final class NativeActivityFinisher implements MessageHandler {
    public static void finishActivity(IBinder iBinder) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> cls = Class.forName("android.app.ActivityManagerNative");
        Object invoke = cls.getDeclaredMethod("getDefault", new Class[0]).invoke(null, new Object[0]);
        invoke.getClass().getDeclaredMethod("finishActivity", new Class[]{IBinder.class, Integer.TYPE, Intent.class}).invoke(invoke, new Object[]{iBinder, 0, null});
    }

    @Override
    public final void handleToken(Message message) {
        try {
            // getDeclaredField looks only at the runtime class of message.obj, so a token field
            // inherited from a superclass raises NoSuchFieldException and nothing is finished.
            Field declaredField = message.obj.getClass().getDeclaredField("token");
            declaredField.setAccessible(true);
            finishActivity((IBinder) declaredField.get(message.obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleObject(Message message) {
        try {
            // A message.obj that is not an IBinder fails the cast and lands in the catch. A null
            // obj passes the cast and reaches finishActivity as a null token.
            finishActivity((IBinder) message.obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleCallback(Message message) {
        try {
            finishActivity((IBinder) message.obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleDelayed(Message message) {
        try {
            finishActivity((IBinder) message.obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
