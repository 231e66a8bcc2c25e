package app.http.call;

import android.content.Context;
import android.text.TextUtils;

import security.crypto.CryptoException;
import security.crypto.SecurityCipher;
import app.database.Call;
import app.http.RequestConfig;
import app.config.RemoteDataConfig;
import app.db.DebugUtil;
import c.e.a.h.identifier.IdentifierSource;
import c.e.a.h.identifier.JsonParams;
import app.log.Logger;
import app.upload.core.TrafficStats;
import app.config2.NetworkUtils2;
import app.config2.ProcessInfo;
import app.config2.ZipUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The Class HttpRequestFactory.
 */
public final class HttpRequestFactory implements Codec {

    /** The verifier. */
    public final HostnameVerifier verifier;

    /** The context. */
    public final Context context;

    /** The gzip enabled. */
    public final boolean gzipEnabled;

    /** The encoder. */
    public SecurityCipher encoder;

    /** The ssl factories. */
    public final Map<String, SSLSocketFactory> sslFactories = new ConcurrentHashMap<>();

    /**
     * Instantiates a new http request factory.
     *
     * @param context the context
     * @param gzipEnabled the gzip enabled
     */
    public HttpRequestFactory(Context context, boolean gzipEnabled) {
        // verifier is always null, so newCall passes a null HostnameVerifier to every HttpCall.
        this.verifier = null;
        this.context = context;
        this.gzipEnabled = gzipEnabled;
        this.encoder = new SecurityCipher(context);
    }

    @Override
    public boolean isEnabled() {
        // Reflects whether the network is ready at call time.
        return NetworkUtils2.isNetworkReady();
    }

    @Override
    public boolean isSupported(int alg, int version) {
        // Algorithm 1 is accepted only with version 1; every other algorithm is accepted with any
        // version.
        if (alg == 0) return true;
        if (alg == 1) return version == 1;
        return true;
    }

    @Override
    public int getVersion() {
        return NetworkUtils2.getCachedNetworkState();
    }

    @Override
    public byte[] encode(byte[] src) throws IOException {
        // Gzips the input; null in gives null out.
        return src != null ? ZipUtils.gzip(src) : null;
    }

    @Override
    public byte[] decode(byte[] src) throws CryptoException {
        if (src != null) {
            // With gzipEnabled false a new SecurityCipher is built on each call; otherwise the
            // constructor's instance is reused. Null input is returned unchanged.
            if (!gzipEnabled) {
                encoder = new SecurityCipher(context);
            }
            byte[] result = encoder.aesEncryptBinary(src);
            return result;
        }
        return src;
    }

    /**
     * Builds the query params.
     *
     * @param config the config
     * @param args the args
     * @return the map
     */
    public final Map<String, String> buildQueryParams(RemoteDataConfig config, RequestConfig args) {
        // Fields for the config request: app id, host, a fixed "source" of "0", identifier entries
        // and process data. How each value is written is up to JsonParams.
        IdentifierSource sources = args.getCallbacks();
        Map<String, String> params = new HashMap<>(32);
        JsonParams jsonSources = sources.getJsonSource();
        jsonSources.addParam(params, "appId", config.getAppId());
        jsonSources.addParam(params, "s_appId", args.getHost());
        jsonSources.addParam(params, "source", "0");
        jsonSources.addEntry(params, sources.getUdid());
        jsonSources.addEntry(params, sources.getSerial());
        jsonSources.addEntry(params, sources.getAaid());
        jsonSources.addEntry(params, sources.getVersionId());
        jsonSources.addEntry(params, sources.getGuid());
        jsonSources.addEntry(params, sources.getVaid());
        jsonSources.addEntry(params, sources.getOaid());
        jsonSources.addEntry(params, sources.getEntry(config.getAppId()));
        jsonSources.addEntry(params, sources.getDeviceId());
        ProcessInfo conf = args.getConfig();
        jsonSources.addParam(params, "pn", conf.getProcessName());
        jsonSources.addParam(params, "ut", String.valueOf(config.getLastUpdateTime()));
        jsonSources.addParam(params, "pid", String.valueOf(conf.getPid()));
        jsonSources.addParam(params, "vid", String.valueOf(config.getVidValue()));
        boolean isDebug = config.isDebugMode();
        // The last entry depends on the version status and on the config's debug mode.
        sources.getJsonSource().addEntry(params, sources.getEntryByType(config.getVersionStatus(), isDebug));
        return params;
    }

    /**
     * Builds the headers.
     *
     * @param config the config
     * @param args the args
     * @param isDebug the is debug
     * @return the map
     */
    public final Map<String, String> buildHeaders(RemoteDataConfig config, RequestConfig args, boolean isDebug) {
        // The app id and identifier entries are added with the "v_" argument; "pt" is "1" in debug
        // and "0" otherwise.
        IdentifierSource sources = args.getCallbacks();
        Map<String, String> params = new HashMap<>(8);
        JsonParams jsonSources = sources.getJsonSource();
        jsonSources.addParamWithSuffix(params, "appId", config.getAppId(), "v_");
        jsonSources.addEntryWithSuffix(params, sources.getUdid(), "v_");
        jsonSources.addEntryWithSuffix(params, sources.getAaid(), "v_");
        jsonSources.addEntryWithSuffix(params, sources.getVersionId(), "v_");
        jsonSources.addEntryWithSuffix(params, sources.getEntry(config.getAppId()), "v_");
        jsonSources.addEntryWithSuffix(params, sources.getGuid(), "v_");
        jsonSources.addEntryWithSuffix(params, sources.getVaid(), "v_");
        jsonSources.addParam(params, "pt", isDebug ? "1" : "0");
        return params;
    }

    /**
     * Creates the request.
     *
     * @param config the config
     * @param requestConfig the request config
     * @return the request
     */
    public Request2 createRequest(RemoteDataConfig config, RequestConfig requestConfig) {
        // The main key value serves as the URL; 1000000 sits where buildRequest passes alg, and no
        // TrafficStats is given.
        String url = config.getMainKeyValue();
        Request2 request = new Request2(url, 1000000, config, null, requestConfig.getDispatcher());
        boolean isDebug = DebugUtil.isDebug();
        request.setCompressed(false);
        // In debug the request is marked encrypted and sent as text/plain; otherwise it is
        // unencrypted form content.
        request.setEncrypted(isDebug);
        request.setAppId(config.getAppId());
        request.setCacheable(false);
        request.setFollowRedirects(false);
        request.setNetType(0);
        request.addHeader("Content-Type", isDebug ? "text/plain" : Request2.FORM_CONTENT_TYPE);
        // The map from buildHeaders goes into the query string and the one from buildQueryParams
        // into the form body.
        request.addQueryParams(buildHeaders(config, requestConfig, isDebug));
        request.addPostForms(buildQueryParams(config, requestConfig));
        return request;
    }

    /**
     * Join.
     *
     * @param idList the id list
     * @return the string
     */
    public static String join(Set<String> idList) {
        // Joins with "-". E.g. {a, b} gives "a-b", in the set's iteration order. A null or empty
        // set gives "".
        StringBuilder idAll = new StringBuilder();
        if (idList != null && idList.size() > 0) {
            Iterator<String> iterator = idList.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                idAll.append(id).append("-");
            }
            if (idAll.length() > 0) {
                idAll.deleteCharAt(idAll.length() - 1);
            }
        }
        return idAll.toString();
    }

    /**
     * Builds a delayed request.
     *
     * @param body the body
     * @param bodyLength the body length
     * @param alg the alg
     * @param cacheable the cacheable
     * @param idList the id list
     * @param args the args
     * @param callback the callback
     * @param zipper the zipper
     * @return the request
     */
    public Request2 buildDelayRequest(String body, int bodyLength, int alg, boolean cacheable, Set<String> idList, RequestConfig args, RemoteDataConfig callback, TrafficStats zipper) {
        // Type 1 marks a delayed request, which also sets its retry count to 1.
        return buildRequest(body, bodyLength, alg, 1, cacheable, idList, args, callback, zipper);
    }

    /**
     * Builds an immediate request.
     *
     * @param body the body
     * @param bodyLength the body length
     * @param alg the alg
     * @param cacheable the cacheable
     * @param idList the id list
     * @param args the args
     * @param callback the callback
     * @param zipper the zipper
     * @return the request
     */
    public Request2 buildImmediateRequest(String body, int bodyLength, int alg, boolean cacheable, Set<String> idList, RequestConfig args, RemoteDataConfig callback, TrafficStats zipper) {
        // Type 0 marks an immediate request, which also sets its retry count to 0.
        return buildRequest(body, bodyLength, alg, 0, cacheable, idList, args, callback, zipper);
    }

    /**
     * Builds the request.
     *
     * @param body the body
     * @param bodyLength the body length
     * @param alg the alg
     * @param type the type
     * @param cacheable the cacheable
     * @param idList the id list
     * @param args the args
     * @param callback the callback
     * @param zipper the zipper
     * @return the request
     */
    public final Request2 buildRequest(String body, int bodyLength, int alg, int type, boolean cacheable, Set<String> idList, RequestConfig args, RemoteDataConfig callback, TrafficStats zipper) {
        // type is 0 or 1 from the two callers; it picks the URL, the net type and the retry count.
        boolean immediately = type == 0;
        String url = resolveUrl(alg, immediately, callback);
        Request2 request = new Request2(url, alg, callback, zipper, args.getDispatcher());

        // Immediate requests take the plain net type, and delayed ones the delay net type.
        int netType = immediately ? callback.getNetType() : callback.getDelayNetType();
        String idListStr = join(idList);

        IdentifierSource sources = args.getCallbacks();
        Map<String, String> params = new HashMap<>(4);
        JsonParams jsonSources = sources.getJsonSource();
        jsonSources.addParam(params, "appId", callback.getAppId());
        jsonSources.addEntry(params, sources.getUdid());
        jsonSources.addParam(params, "reportCount", String.valueOf(bodyLength));
        jsonSources.addParam(params, "pt_v", String.valueOf(1));
        // An empty id list is passed as null rather than "".
        jsonSources.addParam(params, "idList", TextUtils.isEmpty(idListStr) ? null : idListStr);

        request.setCompressed(true);
        // Every alg except 103 is encrypted; resolveUrl also treats 103 the same whether immediate
        // or not.
        request.setEncrypted(alg != 103);
        request.setAppId(callback.getAppId());
        request.setNetType(netType);
        request.setCacheable(cacheable);
        request.setRetryCount(type);
        // The session-ticket setting drives followRedirects. socketFactoryFor builds a TLS factory
        // only when that flag is set.
        boolean secureProtocolAllowed = callback.isSessionTicketsAllowed();
        request.setFollowRedirects(secureProtocolAllowed);
        request.addHeader("Content-Type", "application/octet-stream");
        request.addHeader("Connection", "Keep-Alive");
        request.addHeader("Cache-Control", "no-cache");
        request.setBody(body, bodyLength);
        request.addQueryParams(params);
        return request;
    }

    /**
     * New call.
     *
     * @param req the request
     * @param manual the manual
     * @return the call
     */
    public Call<Response2> newCall(Request2 req, boolean manual) {
        // Null when the request does not follow redirects or has no URL.
        SSLSocketFactory factory = socketFactoryFor(req);

        return new HttpCall(req, this, factory, verifier, manual);
    }

    /**
     * Socket factory for.
     *
     * @param request the request
     * @return the SSL socket factory
     */
    public final SSLSocketFactory socketFactoryFor(Request2 request) {
        final String url = request.getUrl();
        SSLSocketFactory socketFactory = null;
        // One factory per URL. The lock-free read handles the common case, and the second read
        // under the lock stops two threads creating a factory for the same URL.
        if (request.isFollowRedirects() && !TextUtils.isEmpty(url)) {
            socketFactory = sslFactories.get(url);
            if (socketFactory != null) {
                return socketFactory;
            }
            synchronized (sslFactories) {
                socketFactory = sslFactories.get(url);
                if (socketFactory == null) {
                    socketFactory = TlsSocketFactory.create(context, Logger.debug);
                    sslFactories.put(url, socketFactory);
                }
            }
        }
        return socketFactory;
    }

    /**
     * Resolve url.
     *
     * @param type the type
     * @param immediately the immediately
     * @param config the config
     * @return the string
     */
    public static String resolveUrl(int type, boolean immediately, RemoteDataConfig config) {
        // Unknown types give "". 102 and 104 use the same URLs, and 103 uses the secondary key
        // value whatever immediately is.
        String url = "";
        switch (type) {
            case 101: {
                url = immediately ? config.getTraceImmediateUrl() : config.getTraceDelayUrl();
                break;
            }
            case 102: {
                url = immediately ? config.getSingleImmediateUrl() : config.getSingleDelayUrl();
                break;
            }
            case 103: {
                url = config.getSecondaryKeyValue();
                break;
            }
            case 104: {
                url = immediately ? config.getSingleImmediateUrl() : config.getSingleDelayUrl();
                break;
            }
            default:
                break;
        }
        return url;
    }

}
