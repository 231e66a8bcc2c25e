/*
 * Ends an activity through the object returned by the static ActivityManager.getService(),
 * reflectively calling finishActivity(IBinder, int, Intent, int) with 0, null and 0. handleToken
 * reads a token field from message.obj. handleObject, handleCallback and handleDelayed share
 * finishFromArg1, which reads an arg1 field from it instead. Failures at any step are caught and
 * printed, never rethrown.
 */
package com.vivo.ic.crashcollector.compat;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Finishes an activity through ActivityManager.getService().finishActivity(IBinder, int, Intent, int).
 */
public final class ServiceActivityFinisher implements MessageHandler {
    public static void finishActivity(IBinder iBinder) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getService is looked up by name, so when ActivityManager declares no such method the
        // result is a NoSuchMethodException caught by the calling handler.
        Object invoke = ActivityManager.class.getDeclaredMethod("getService", new Class[0]).invoke(null, new Object[0]);
        Class[] clsArr = new Class[4];
        Class cls = Integer.TYPE;
        clsArr[0] = IBinder.class;
        clsArr[1] = cls;
        clsArr[2] = Intent.class;
        clsArr[3] = cls;
        Method declaredMethod = invoke.getClass().getDeclaredMethod("finishActivity", clsArr);
        // setAccessible lets the invocation go through even when finishActivity is not public on
        // the runtime class of the service object.
        declaredMethod.setAccessible(true);
        declaredMethod.invoke(invoke, new Object[]{iBinder, Integer.valueOf(0), null, Integer.valueOf(0)});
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
            // The field is looked up on the class of message.obj, not on Message. A null obj or a
            // non-IBinder value is caught as a Throwable below, so Errors are absorbed too.
            Field declaredField = message.obj.getClass().getDeclaredField("arg1");
            declaredField.setAccessible(true);
            finishActivity((IBinder) declaredField.get(message.obj));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
