/*
 * Declares the settings and collaborators a request component reads: enabled and retry flags, a
 * priority and a list of resolvers per name, a Looper, a host string, several factory and cache
 * objects, and buildRequest, which returns a ParamSink for a name, type and flag.
 */
package app.http;

import android.os.Looper;

import app.config2.ProcessInfo;
import app.core.ValueResolver;
import app.database.DaoFactory;
import app.http.call.HttpRequestFactory;
import c.e.a.h.n.warning.ParamCacheFactory;
import c.e.a.h.identifier.IdentifierSource;
import app.task.TaskManager;
import app.warn.EventCache;

import java.util.List;

public interface RequestConfig {
    boolean isEnabled();

    List<ValueResolver> getTargets(String name);

    boolean isRetryable();

    int getPriority(String name);

    Looper getLooper();

    String getHost();

    EventCache getDispatcher();

    ProcessInfo getConfig();

    DaoFactory getCache();

    TaskManager getResponseHandler();

    HttpRequestFactory getStorage();

    IdentifierSource getCallbacks();

    ParamCacheFactory.ParamSink buildRequest(String name, int type, boolean useWs);
}
