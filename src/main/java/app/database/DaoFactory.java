/*
 * Turns a DAO interface into a dynamic proxy whose interface method calls each yield a
 * DatabaseCall tied to a shared helper, thread pool, debug flag and logger. The Builder collects
 * settings and freezes them into an instance, appending a default RawCallAdapterFactory after any
 * user factories. On each proxied call the method is parsed into a ServiceMethod and cached, and
 * the helper is deduplicated by its class. Both caches use double-checked lookups guarded by the
 * one cacheLock. ServiceMethod building calls back into getCallAdapter and nextResponseConverter
 * to choose how results are adapted and converted.
 */
package app.database;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DaoFactory {

    public static final class Builder {
        public String dbName;

        public boolean debug;

        public List<CallAdapter.Factory> callAdapterFactories;

        public Context context;

        public DbLogger logger;

        public Builder(Context context) {
            this.callAdapterFactories = new ArrayList<>();
            this.debug = false;
            this.context = context;
        }

        /**
         * 设置数据库名
         *
         * @param dbName 数据库名
         */
        public Builder setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        /**
         * 自定义 日志输出
         */
        public Builder setLogger(DbLogger logger) {
            this.logger = logger;
            return this;
        }


        // 创建 DaoFactory 对象
        public DaoFactory build() {
            Converter.Factory converterFactory = new ConverterFactory();
            // Copying the list keeps factories added to the builder after build() out of this
            // factory, and the unmodifiable wrapper keeps index-based lookups stable; the default
            // RawCallAdapterFactory is appended last so any user factory gets the first chance at
            // a return type.
            List<CallAdapter.Factory> callAdapterFactories =
                    new ArrayList<>(this.callAdapterFactories);

            // 加入默认的 CallAdapter 的工厂方法
            callAdapterFactories.add(new RawCallAdapterFactory());

            // Each build() call creates its own ThreadPool instance for the resulting DaoFactory.
            ThreadPool dispatcher = new ThreadPool("Sponsor-Dispatcher");

            return new DaoFactory(
                    context,
                    dbName,
                    converterFactory,
                    Collections.unmodifiableList(callAdapterFactories),
                    dispatcher,
                    debug,
                    logger);
        }

        /**
         * 设置Debug模式
         */
        public Builder enableDebug() {
            this.debug = true;
            return this;
        }

    }

    //ServiceMethod 缓存
    public final Map<Method, ServiceMethod<?, ?>> serviceMethodCache = new ConcurrentHashMap<>();

    /**
     * Maps a helper's concrete class to the first instance registered for that class; see
     * cacheHelper.
     */
    public final Map<Class<?>, BaseDbHelper> helperCache = new ConcurrentHashMap<>();

    /**
     * A single monitor shared by loadServiceMethod and cacheHelper, so a slow first-time
     * ServiceMethod build also holds up first-time helper registration.
     */
    public final Object cacheLock = new Object();

    public final Converter.Factory converterFactory;

    public final List<CallAdapter.Factory> callAdapterFactories;

    public final String dbName;

    public final ThreadPool dispatcher;

    public final boolean debug;

    public final DbLogger logger;

    public DaoFactory(
            Context context,
            String dbName,
            Converter.Factory converterFactory,
            List<CallAdapter.Factory> callAdapterFactories,
            ThreadPool dispatcher,
            boolean debug,
            DbLogger logger) {

        this.converterFactory = converterFactory;
        this.callAdapterFactories = callAdapterFactories;
        this.dbName = dbName;
        this.dispatcher = dispatcher;
        this.debug = debug;
        this.logger = logger;
    }

    public String getDbName(){
        return dbName;
    }

    /**
     * The helper is required up front, while the creator is only consulted when a method is parsed
     * for the first time. Each call to a non-Object interface method builds a fresh DatabaseCall
     * and returns it as the method's result, so interface return types must accept a DatabaseCall
     * or the proxy throws ClassCastException.
     */
    public <T> T createProxy(final Class<T> serviceClass,final BaseDbHelper helper,final Row.Creator creator){

        if (helper == null) {
            throw new IllegalArgumentException("DatabaseHelper instance == null");
        }

        return (T) Proxy.newProxyInstance(
                serviceClass.getClassLoader(),
                new Class[] { serviceClass },
                new InvocationHandler() {

                    @Override public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {

                        // If the method is a method from Object then defer to normal invocation.
                        if (method.getDeclaringClass() == Object.class) {
                            // Object methods such as toString or hashCode are answered by invoking
                            // them on the handler object itself, bypassing parsing and the
                            // database.
                            return method.invoke(this, args);
                        }

                        //解析 方法对象
                        ServiceMethod serviceMethod = loadServiceMethod(method, creator);

                        //解析 DBHelper
                        BaseDbHelper finalHelper = cacheHelper(helper);

                        //创建 实际执行者
                        DatabaseCall databaseCall = new DatabaseCall<>(

                                finalHelper,

                                dispatcher,

                                debug,

                                logger,

                                serviceMethod,

                                args
                        );

                        // The ServiceMethod is handed the call before it is returned; whatever
                        // invoke produces, the proxy method's result is always this databaseCall.
                        serviceMethod.invoke(databaseCall);
                        return databaseCall;
                    }
                });
    }

    /**
     * Keeps one helper per concrete class: the first instance registered wins, and a later,
     * different instance of the same class is replaced by the cached one. The unlocked get serves
     * the common hit; the second get inside the lock stops two threads that both missed from each
     * storing their own instance.
     */
    public final BaseDbHelper cacheHelper(BaseDbHelper helper){
        Class<? extends BaseDbHelper> clazz = helper.getClass();

        BaseDbHelper helperFromCache = helperCache.get(clazz);

        if(helperFromCache != null)
            return helperFromCache;

        synchronized (cacheLock){
            //double check
            helperFromCache = helperCache.get(clazz);
            if(helperFromCache != null)
                return helperFromCache;

            helperCache.put(clazz,helper);
        }

        return helper;
    }

    //解析 方法定义
    public final ServiceMethod<?, ?> loadServiceMethod(Method method,Row.Creator creator) {

        // The unlocked read is the fast path; a miss falls through to the locked double check, so
        // each Method is built at most once per DaoFactory.
        ServiceMethod<?, ?> result = serviceMethodCache.get(method);

        if (result != null) return result;

        synchronized (cacheLock) {
            result = serviceMethodCache.get(method);
            if (result == null) {

                //采用构造者模式创建 ServiceMethod对象,注意 method对象带入
                ServiceMethod.Builder builder = new ServiceMethod.Builder<>(this,method);
                // The creator only matters on this first build; later calls for the same Method
                // reuse the cached ServiceMethod even if they pass a different creator.
                builder.setCreator(creator);

                result = builder.build();
                serviceMethodCache.put(method, result);
            }
        }
        return result;
    }

    public CallAdapter<?, ?> getCallAdapter(final Type returnType, Annotation[] annotations) {
        return nextCallAdapter(null, returnType, annotations);
    }

    /**
     * indexOf returns -1 when skipPast is null or absent, so the search starts at 0. For example,
     * with [userFactory, RawCallAdapterFactory] and skipPast = userFactory, start is 1 and only
     * the default is asked. The first non-null adapter wins; running off the end throws.
     */
    public final CallAdapter<?, ?> nextCallAdapter(CallAdapter.Factory skipPast, final Type type, Annotation[] annotations) {
        // 从数组下标skipPast+1 开始查找
        int start = callAdapterFactories.indexOf(skipPast) + 1;
        for (int i = start, count = callAdapterFactories.size(); i < count; i++) {
            CallAdapter<?, ?> adapter = callAdapterFactories.get(i).get(type, annotations, this);
            if (adapter != null) {
                return adapter;
            }
        }

        throw new IllegalArgumentException("Could not locate call adapter!!");
    }

    /**
     * Only one converter factory exists, so index is forwarded to it rather than used to walk a
     * list; the cast to Converter<QueryResult, T> is unchecked.
     */
    public <T> Converter<QueryResult, T> nextResponseConverter(int index, final Type resultType, final Class<?> entityType, Row.Creator creator) {

        Converter.Factory factory = converterFactory;

        if(factory == null) throw new IllegalArgumentException("Could not locate ResponseBody converter!!");

        return (Converter<QueryResult, T>) factory.getConverter(index, resultType, entityType, creator);
    }
}
