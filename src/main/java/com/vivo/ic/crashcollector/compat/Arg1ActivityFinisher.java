/*
 * Ends an activity by reflectively calling finishActivity(token, 0, null, 0) on the object
 * returned by ActivityManagerNative.getDefault(). handleToken reads the token from a field named
 * token on message.obj, while the other three handlers share finishFromArg1. No handler rethrows:
 * every failure, from a missing class to a wrong field type, is caught and only printed.
 */
package com.vivo.ic.crashcollector.compat;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Finishes an activity through ActivityManagerNative.finishActivity(IBinder, int, Intent, int),
 * reading the token from the "arg1" field of the message object for most messages.
 */
public final class Arg1ActivityFinisher implements MessageHandler {
    /**
     * getDeclaredMethod searches only the runtime class of the default object, not its
     * superclasses, and no setAccessible is applied. Any lookup or invocation failure propagates
     * as a checked exception to the calling handler.
     */
    public static void finishActivity(IBinder iBinder) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> cls = Class.forName("android.app.ActivityManagerNative");
        Object invoke = cls.getDeclaredMethod("getDefault", new Class[0]).invoke(null, new Object[0]);
        Class[] clsArr = new Class[4];
        Class cls2 = Integer.TYPE;
        clsArr[0] = IBinder.class;
        clsArr[1] = cls2;
        clsArr[2] = Intent.class;
        clsArr[3] = cls2;
        invoke.getClass().getDeclaredMethod("finishActivity", clsArr).invoke(invoke, new Object[]{iBinder, Integer.valueOf(0), null, Integer.valueOf(0)});
    }

    @Override
    public final void handleToken(Message message) {
        try {
            Field declaredField = message.obj.getClass().getDeclaredField("token");
            declaredField.setAccessible(true);
            finishActivity((IBinder) declaredField.get(message.obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handleObject(Message message) {
        finishFromArg1(message);
    }

    @Override
    public final void handleCallback(Message message) {
        finishFromArg1(message);
    }

    @Override
    public final void handleDelayed(Message message) {
        finishFromArg1(message);
    }

    public static void finishFromArg1(Message message) {
        try {
            // Reads a field named arg1 declared on the class of message.obj, not Message.arg1. A
            // null obj, a missing field or a value that is not an IBinder all end in the catch
            // below.
            Field declaredField = message.obj.getClass().getDeclaredField("arg1");
            declaredField.setAccessible(true);
            finishActivity((IBinder) declaredField.get(message.obj));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
