/*
 * Supplies device identifiers through MdidSdkHelper, gated by the Android API level. The outer
 * provider compares SDK_INT with minSdkVersion in init. When the device is too old, every getter
 * returns "" and isSupported returns false, without touching the wrapper. Otherwise it calls
 * JLibrary.InitEntry and hands init on to MsaSupplierWrapper, which starts the library and
 * receives an IdSupplier through an asynchronous callback. The wrapper's getters block on a
 * one-shot latch until that callback or a failed init opens it, or until the timeout passes. init
 * must run first, since sdkSupported starts false.
 */
package app.identifier;

import android.content.Context;
import android.os.Build;

import app.log.Logger;
import c.e.a.h.identifier.MiitIdListener;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MsaIdProvider implements DeviceIdProvider {
    /**
     * Compared with Build.VERSION.SDK_INT in init; for example, API 22 against 23 leaves
     * sdkSupported false. It is non-final, so it can be changed before init runs.
     */
    public static int minSdkVersion = 23;

    public final DeviceIdProvider delegate;
    /**
     * Written only by init; until then every getter returns "" and isSupported returns false.
     */
    public boolean sdkSupported;

    public MsaIdProvider(int timeoutSeconds) {
        this.delegate = new MsaSupplierWrapper(timeoutSeconds);
    }

    @Override
    public String getUDID() {
        return sdkSupported ? delegate.getUDID() : "";
    }

    @Override
    public String getAAID() {
        return sdkSupported ? delegate.getAAID() : "";
    }

    @Override
    public String getGUID() {
        return sdkSupported ? delegate.getGUID() : "";
    }

    @Override
    public String getOAID() {
        return sdkSupported ? delegate.getOAID() : "";
    }

    @Override
    public String getVAID() {
        return sdkSupported ? delegate.getVAID() : "";
    }

    @Override
    public boolean init(Context context) {
        sdkSupported = Build.VERSION.SDK_INT >= minSdkVersion;
        boolean success = false;
        if (sdkSupported) {
            try {
                JLibrary.InitEntry(context);
            } catch (Throwable th) {
                // A failure here is only logged; the wrapper's init still runs, and the result
                // depends on that alone.
                if (Logger.enabled) Logger.debug("MSAIdentifier", "com.bun.miitmdid.core.JLibrary.InitEntry", th);
            }
            success = delegate.init(context);
        }
        return success;
    }

    @Override
    public boolean isSupported() {
        return sdkSupported && delegate.isSupported();
    }

    public static class MsaSupplierWrapper implements DeviceIdProvider {
        /**
         * Count of one, so the first countDown, from the callback or from a failed init, releases
         * all waiters; later calls have no effect.
         */
        public final CountDownLatch readyLatch = new CountDownLatch(1);
        /**
         * Bound for each wait; for example, 5 means each getter call made before the wrapper is
         * initialized can block for up to 5 seconds.
         */
        public final int timeoutSeconds;
        /**
         * Stays null until the callback delivers one; getters then fall back to "" or false.
         */
        public IdSupplier idSupplier;
        /**
         * Once set, by the callback or by a failed init, getters skip the latch wait.
         */
        public boolean initialized;

        public MsaSupplierWrapper(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
        }

        @Override
        public String getUDID() {
            if (!initialized) {
                waitUntilReady();
            }
            try {
                return idSupplier != null ? idSupplier.getUDID() : "";
            } catch (Throwable th) {
                if (Logger.enabled) Logger.debug("MSAIdentifier", "MSA getUDID", th);
                return "";
            }
        }

        public final void waitUntilReady() {
            if (Logger.enabled) Logger.debug("MSAIdentifier", "checkIsReady()");
            try {
                // The boolean result is ignored, so after a timeout the caller continues with
                // idSupplier possibly null and gets "".
                readyLatch.await(timeoutSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                if (Logger.enabled) Logger.error("MSAIdentifier", "await() timeout!", e);
            }
        }

        @Override
        public String getAAID() {
            if (!initialized) {
                waitUntilReady();
            }
            try {
                return idSupplier != null ? idSupplier.getAAID() : "";
            } catch (Throwable th) {
                if (Logger.enabled) Logger.debug("MSAIdentifier", "MSA getAAID", th);
                return "";
            }
        }

        @Override
        public String getGUID() {
            // Not read from the supplier; this getter returns "" in every case.
            return "";
        }

        @Override
        public String getOAID() {
            if (!initialized) {
                waitUntilReady();
            }
            try {
                return idSupplier != null ? idSupplier.getOAID() : "";
            } catch (Throwable th) {
                if (Logger.enabled) Logger.debug("MSAIdentifier", "MSA getOAID", th);
                return "";
            }
        }

        @Override
        public String getVAID() {
            if (!initialized) {
                waitUntilReady();
            }
            try {
                return idSupplier != null ? idSupplier.getVAID() : "";
            } catch (Throwable th) {
                if (Logger.enabled) Logger.debug("MSAIdentifier", "MSA getVAID", th);
                return "";
            }
        }

        @Override
        public boolean init(Context context) {
            // Stays -1 if InitSdk throws, which the code check below treats as failure.
            int code = -1;
            try {
                if (Logger.enabled) Logger.debug("MSAIdentifier", "init mas sdk");
                // The callback stores the supplier, marks the wrapper initialized and opens the
                // latch; the supported flag it receives is not kept.
                code = MdidSdkHelper.InitSdk(context, true, new MiitIdListener(new IdentifierMarker() {
                    @Override
                    public void onSupport(boolean supported, IdSupplier supplier) {
                        idSupplier = supplier;
                        initialized = true;
                        readyLatch.countDown();
                    }
                }));
            } catch (Throwable th) {
                if (Logger.enabled) Logger.debug("MSAIdentifier", th.toString());
            }
            if (Logger.enabled) Logger.debug("MSAIdentifier", "init mas code: " + code);

            // Only these two codes count as success; the listener then opens readyLatch.
            if (code == 0 || code == 1008614) return true;

            // Init failed: release any waiting callers right away
            initialized = true;
            readyLatch.countDown();

            return false;
        }

        @Override
        public boolean isSupported() {
            if (!initialized) {
                // Waits like the getters do, so isSupported can block for up to timeoutSeconds.
                waitUntilReady();
            }
            try {
                return idSupplier != null && idSupplier.isSupported();
            } catch (Throwable th) {
                if (Logger.enabled) Logger.debug("MSAIdentifier", "MSA isSupported", th);
                return false;
            }
        }
    }
}
