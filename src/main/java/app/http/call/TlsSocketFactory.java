/*
 * Wraps an SSLSocketFactory built from an SSLContext that is initialised with the platform's
 * default trust managers, and falls back to the system default factory if that setup throws. When
 * asked, the constructor installs a session cache, stored on disk where possible, into the context
 * by reflection and sets its client session cache size to 1. Every createSocket overload delegates
 * to the wrapped factory and then passes the socket through configureSocket, which turns on TLS
 * session tickets for SSL sockets when enabled. Diagnostic logging happens only when the logging
 * flag is set and Logger.DEBUG is true.
 */
package app.http.call;

import android.content.Context;
import android.net.SSLSessionCache;
import android.net.ssl.SSLSockets;
import android.os.Build;

import app.log.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    public final SSLSocketFactory delegate;
    /**
     * Set only when both the constructor's logging flag and Logger.DEBUG are true.
     */
    public final boolean debugLogging;
    public final boolean useSessionTickets;

    public TlsSocketFactory(Context paramContext, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3) {
        useSessionTickets = paramBoolean1;
        debugLogging = (paramBoolean3 && Logger.DEBUG);
        SSLContext sSLContext = null;
        try {
            // Any failure while getting or initialising the context leaves sSLContext null, which
            // selects the default factory at the end of the constructor.
            SSLContext instance = SSLContext.getInstance("SSL");
            // With null key managers and null randomness, the context uses no client certificates
            // and the default source of randomness.
            instance.init(null, defaultTrustManagers(), null);
            sSLContext = instance;
        } catch (Throwable localThrowable1) {
            // falls back to the default factory below
        }

        // The cache is installed only when requested and a Context is available; a failed install
        // is logged whenever the logging flag is set, even if Logger.DEBUG is false, and
        // construction carries on.
        if (sSLContext != null) {
            if ((paramBoolean2) && (paramContext != null) &&
                    (!installCache(createSessionCache(paramContext), sSLContext))) {
                if (paramBoolean3) {
                    Logger.warn("SSLSocketFactory", "install() invoke failed!!!");
                }
            }

            // Limits the in-memory client session cache to a single entry.
            SSLSessionContext clientSessionContext = sSLContext.getClientSessionContext();
            if (clientSessionContext != null) {
                clientSessionContext.setSessionCacheSize(1);
            }

            this.delegate = sSLContext.getSocketFactory();
        } else {
            // No custom context, no session cache and no cache size change apply on this path;
            // configureSocket still runs on each socket.
            this.delegate = ((SSLSocketFactory) SSLSocketFactory.getDefault());
        }
    }

    /**
     * Always enables session tickets and session cache installation; the flag only controls
     * logging.
     */
    public static SSLSocketFactory create(Context paramContext, boolean paramBoolean) {
        return new TlsSocketFactory(paramContext, true, true, paramBoolean);
    }

    @Override
    public Socket createSocket(Socket paramSocket, String paramString, int paramInt, boolean paramBoolean) throws IOException {
        Socket localSocket = this.delegate.createSocket(paramSocket, paramString, paramInt, paramBoolean);
        configureSocket(localSocket);
        return localSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    /**
     * Returns null if the factory cannot be created or initialised; SSLContext.init treats a null
     * array as a request for the default trust managers.
     */
    public final TrustManager[] defaultTrustManagers() {
        TrustManagerFactory localTrustManagerFactory = null;
        try {
            localTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            localTrustManagerFactory.init((KeyStore) null);
        } catch (Throwable localThrowable) {
            localTrustManagerFactory = null;
        }

        return localTrustManagerFactory != null ? localTrustManagerFactory.getTrustManagers() : null;
    }

    @Override
    public Socket createSocket(String paramString, int paramInt) throws IOException {
        Socket localSocket = this.delegate.createSocket(paramString, paramInt);
        configureSocket(localSocket);
        return localSocket;
    }

    /**
     * Looks up a public static install(SSLSessionCache, SSLContext) method on the cache's runtime
     * class and calls it with a null receiver; any failure, including a missing method, yields
     * false.
     */
    public final boolean installCache(SSLSessionCache paramSSLSessionCache, SSLContext paramSSLContext) {
        Class localClass = paramSSLSessionCache.getClass();
        try {
            Method localMethod = localClass.getMethod("install", new Class[]{SSLSessionCache.class, SSLContext.class});
            localMethod.invoke(null, new Object[]{paramSSLSessionCache, paramSSLContext});
            return true;
        } catch (Throwable localThrowable) {
            if (this.debugLogging) {
                Logger.debug("SSLSocketFactory", "install()", localThrowable);
            }
        }

        return false;
    }

    @Override
    public Socket createSocket(String paramString, int paramInt1, InetAddress paramInetAddress, int paramInt2) throws IOException {
        Socket localSocket = this.delegate.createSocket(paramString, paramInt1, paramInetAddress, paramInt2);
        configureSocket(localSocket);
        return localSocket;
    }

    @Override
    public Socket createSocket(InetAddress paramInetAddress, int paramInt) throws IOException {
        Socket localSocket = this.delegate.createSocket(paramInetAddress, paramInt);
        configureSocket(localSocket);
        return localSocket;
    }

    /**
     * Prefers a cache directory named sslCache under the app cache directory.
     */
    public final SSLSessionCache createSessionCache(Context paramContext) {
        try {
            return new SSLSessionCache(new File(paramContext.getCacheDir(), "sslCache"));
        } catch (IOException localIOException) {
            // fall back to the context-based cache below
        }

        // Reached when the directory-based cache throws IOException; the Context-based cache is
        // used instead.
        return new SSLSessionCache(paramContext);
    }

    @Override
    public Socket createSocket(InetAddress paramInetAddress1, int paramInt1, InetAddress paramInetAddress2, int paramInt2) throws IOException {
        Socket localSocket = this.delegate.createSocket(paramInetAddress1, paramInt1, paramInetAddress2, paramInt2);
        configureSocket(localSocket);
        return localSocket;
    }

    /**
     * Non-SSL sockets, or any socket when tickets are disabled, are returned unchanged; failure to
     * enable tickets is only logged and never thrown.
     */
    public final Socket configureSocket(Socket paramSocket) {
        if ((this.useSessionTickets) && ((paramSocket instanceof SSLSocket))) {
            if ((!enableSessionTickets((SSLSocket) paramSocket)) &&
                    (this.debugLogging)) {
                Logger.warn("SSLSocketFactory", "setUseSessionTickets() invoke failed!!!");
            }

        }

        return paramSocket;
    }

    /**
     * Below API level 29 the method is reached by reflection, because the public SSLSockets helper
     * is only available from API level 29.
     */
    public final boolean enableSessionTickets(SSLSocket paramSSLSocket) {
        if (Build.VERSION.SDK_INT < 29) {
            Class localClass = paramSSLSocket.getClass();
            try {
                // getMethod finds only public methods, so an implementation without a public
                // setUseSessionTickets(boolean) lands in the catch and returns false.
                Method localMethod = localClass.getMethod("setUseSessionTickets", new Class[]{Boolean.TYPE});
                localMethod.invoke(paramSSLSocket, new Object[]{Boolean.valueOf(true)});
                return true;
            } catch (Throwable localThrowable1) {
                if (this.debugLogging) {
                    Logger.error("SSLSocketFactory", "setUseSessionTickets()", localThrowable1);
                }
                return false;
            }
        }

        // On API level 29 and above the platform helper is used; it can throw for sockets it does
        // not support, which is caught and reported as false.
        try {
            SSLSockets.setUseSessionTickets(paramSSLSocket, true);
            return true;
        } catch (Throwable localThrowable2) {
            if (this.debugLogging) {
                Logger.error("SSLSocketFactory", "setUseSessionTickets()", localThrowable2);
            }
        }
        return false;
    }
}
