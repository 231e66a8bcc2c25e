/*
 * Builds a dynamic proxy that forwards each interface call by reflection to a lazily obtained
 * PlatformCipherImpl instance. The target is fetched on the first forwarded call, not when the
 * proxy is made. Every failure from the forwarded call surfaces as a SecurityKeyException, and
 * anything that is not already one is wrapped under code -1000.
 */
package c.e.f.platform;

import android.content.Context;

import lib.securekey.sdk.util.Logger;

import com.vivo.seckeysdk.platform.IPlatformCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PlatformCipherProxy implements InvocationHandler {
    public final Context context;
    public PlatformCipherImpl target = null;
    /**
     * Volatile so the unlocked check in ensureTarget sees target, which is written before this
     * flag is set.
     */
    public volatile boolean initialized = false;

    public PlatformCipherProxy(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking means the target is looked up once. If getInstance returns null the
     * flag is still set, so the lookup is never retried and every later call fails in invoke.
     */
    public final void ensureTarget() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    Logger.info("PlatformCipherProxy", "init target");
                    target = PlatformCipherImpl.getInstance(context);
                    initialized = true;
                }
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws SecurityKeyException {
        // Answered here so printing the proxy neither creates the target nor fails when the target
        // is null; equals and hashCode still go to the target.
        if (method.getName().equals("toString")) {
            return this.toString();
        }

        Object invoke = null;
        ensureTarget();
        PlatformCipherImpl target = this.target;
        if (target == null) {
            Logger.error("PlatformCipherProxy", "target is null");
            throw new SecurityKeyException("target is null", -1000);
        }

        try {
            invoke = method.invoke(target, args);
        } catch (Throwable cause) {
            Throwable throwable = cause;
            if (cause instanceof InvocationTargetException) {
                // Reflection wraps exceptions thrown by the target, so unwrapping lets the
                // target's own SecurityKeyException pass through unchanged.
                throwable = ((InvocationTargetException) cause).getCause();
            }
            Logger.error("PlatformCipherProxy", method.getName() + " invoke error, msg=" + throwable.toString());
            if (throwable instanceof SecurityKeyException) {
                throw (SecurityKeyException) throwable;
            }

            throw new SecurityKeyException(throwable, -1000);
        }
        return invoke;
    }

    public static IPlatformCipher createProxy(Context context) {
        if (context == null) {
            return null;
        }

        ClassLoader cl = PlatformCipherImpl.class.getClassLoader();
        if (cl == null) {
            Logger.error("PlatformCipherProxy", "classLoader is null");
            return null;
        }
        PlatformCipherProxy proxy = new PlatformCipherProxy(context);
        // The proxy implements only the interfaces PlatformCipherImpl itself declares, so this
        // cast needs IPlatformCipher to be one of them.
        IPlatformCipher cipher = (IPlatformCipher) Proxy.newProxyInstance(cl, PlatformCipherImpl.class.getInterfaces(), proxy);

        return cipher;
    }
}
