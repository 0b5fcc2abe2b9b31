/*
 * Static locator that builds and hands out the APM components, with three lifetimes. Lazily
 * created singletons live in static fields under the class lock. Weakly referenced instances are
 * rebuilt once collected. Other objects, such as loggers, factories, mappers and readers, are
 * created fresh on every call. Getters call each other to wire dependencies, for example the
 * session store is built around the session holder. clearCaches nulls a subset of the singletons
 * so the next getter rebuilds them, while settings and several other services survive.
 */
package com.instabug.apm.locator;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabug.apm.ApmController;
import com.instabug.apm.storage.handler.traces.TraceCacheManager;
import com.instabug.apm.storage.handler.traces.TraceCacheManagerImpl;
import com.instabug.apm.storage.handler.sync.ApmCacheRepository;
import com.instabug.apm.storage.handler.sync.ApmCacheRepositoryImpl;
import com.instabug.apm.storage.handler.sync.ApmSyncWorker;
import com.instabug.apm.storage.handler.sync.ApmSyncWorkerImpl;
import com.instabug.apm.storage.handler.sync.ApmTraceRepository;
import com.instabug.apm.storage.handler.sync.ApmTraceRepositoryImpl;
import com.instabug.apm.storage.handler.tracesync.ApmTraceCacheReader;
import com.instabug.apm.storage.handler.tracesync.ApmTraceCacheReaderImpl;
import com.instabug.apm.storage.handler.tracesync.ApmTraceSyncer;
import com.instabug.apm.storage.handler.tracesync.ApmTraceSyncerImpl;
import com.instabug.apm.storage.handler.tracesync.ApmTraceWriter;
import com.instabug.apm.storage.handler.tracesync.ApmTraceWriterImpl;
import com.instabug.apm.storage.handler.counter.SyncTraceCache;
import com.instabug.apm.storage.handler.counter.SyncTraceCacheImpl;
import com.instabug.apm.storage.handler.counter.SyncTraceHelper;
import com.instabug.apm.storage.handler.session.ApmSessionLocker;
import com.instabug.apm.storage.handler.session.ApmSessionLockerImpl;
import com.instabug.apm.data.cache.TraceCache;
import com.instabug.apm.data.cache.TraceCacheImpl;
import com.instabug.apm.data.batch.ApmBatchStore;
import com.instabug.apm.data.batch.ApmBatchStoreImpl;
import com.instabug.apm.data.sync.SyncCache;
import com.instabug.apm.data.sync.SyncCacheImpl;
import com.instabug.apm.data.reader.ApmTraceReader;
import com.instabug.apm.data.reader.ApmTraceReaderImpl;
import com.instabug.apm.data.dao.ApmTraceDao;
import com.instabug.apm.data.dao.ApmTraceDaoImpl;
import com.instabug.apm.data.dao.ApmSessionProvider;
import com.instabug.apm.data.dao.ApmSessionProviderImpl;
import com.instabug.apm.data.session.ApmCacheTraces;
import com.instabug.apm.data.session.ApmDataSource;
import com.instabug.apm.data.session.ApmSessionHolder;
import com.instabug.apm.data.session.ApmSessionHolderImpl;
import com.instabug.apm.data.session.store.ApmSessionStore;
import com.instabug.apm.data.session.store.ApmSessionStoreImpl;
import com.instabug.apm.data.session.store.ApmTraceFactory;
import com.instabug.apm.data.session.store.ApmTraceFactoryImpl;
import com.instabug.apm.data.session.memory.ApmDataStore;
import com.instabug.apm.data.session.memory.ApmDataStoreImpl;
import com.instabug.apm.state.ApmRepository;
import com.instabug.apm.state.ApmStateHolder;
import com.instabug.apm.interactor.ApmInteractor;
import com.instabug.apm.interactor.ApmInteractorImpl;
import com.instabug.apm.ratelimit.ApmRateLimiter;
import com.instabug.apm.ratelimit.ApmRateLimiterImpl;
import com.instabug.apm.util.mapping.ApmTraceMapper;
import com.instabug.apm.util.mapping.ApmTraceMapperImpl;
import com.instabug.apm.util.helper.ApmTraceHelper;
import com.instabug.apm.util.helper.ApmTraceHelperImpl;
import com.instabug.apm.util.exception.ApmExceptionPenalty;
import com.instabug.apm.util.threading.NamedThreadFactory;
import com.instabug.apm.logger.internal.ApmLogger;
import com.instabug.apm.networking.requests.ApmRequestCache;
import com.instabug.apm.networking.requests.ApmRequestCacheImpl;
import com.instabug.apm.networking.data.factory.ApmRequestFactory;
import com.instabug.apm.networking.data.factory.ApmRequestFactoryImpl;
import com.instabug.apm.networking.data.network.ApmNetworkCache;
import com.instabug.apm.networking.data.network.ApmNetworkCacheImpl;
import com.instabug.apm.networking.data.reader.ApmNetworkReader;
import com.instabug.apm.networking.data.reader.ApmNetworkReaderImpl;
import com.instabug.apm.networking.data.upload.NetworkCache;
import com.instabug.apm.networking.data.upload.NetworkCacheImpl;
import com.instabug.apm.networking.data.response.ApmResponseCache;
import com.instabug.apm.networking.data.response.ApmResponseCacheImpl;
import com.instabug.apm.settings.ApmSettings;
import com.instabug.apm.settings.ApmSettingsImpl;
import com.instabug.apm.settings.KeyFilter;
import com.instabug.apm.settings.KeyFilterImpl;
import com.instabug.apm.settings.KeyValueStore;
import com.instabug.apm.settings.MapKeyValueStore;
import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.eventbus.OnSessionCrashedEventBus;
import com.instabug.library.internal.servicelocator.CoreServiceLocator;
import com.instabug.library.internal.storage.cache.db.DatabaseManager;
import com.instabug.library.internal.utils.stability.handler.exception.ExceptionHandler;
import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.threading.PoolProvider;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApmServiceLocator {
    /**
     * Settings singleton; clearCaches does not reset it, so every rebuilt service receives the
     * same settings object.
     */
    private static ApmSettingsImpl sessionManager;
    private static ApmInteractor traceSettings;
    /**
     * Reset by clearCaches together with the trace storage, so a rebuilt TraceCacheImpl picks up
     * the new manager rather than the old one.
     */
    private static TraceCacheManager apmSessionCache;
    private static ApmCacheRepository apmNetworkManager;
    private static ApmSessionStore apmTracesCache;
    private static Context context;
    private static ApmDataStore apmMemoryCache;
    private static SyncCache apmCacheManager;
    private static TraceCache apmTraceStorage;
    /**
     * The SyncTraceCache lives only while some caller holds it strongly; once collected, the next
     * getter creates a new instance.
     */
    private static WeakReference<SyncTraceCache> sessionCacheRef;
    private static ApmTraceRepository apmTraceCache;
    private static WeakReference<ApmRequestCache> networkCacheRef;
    /**
     * Points at DatabaseManager.getInstance() after initialisation; rebuilt by getDatabaseManager
     * when empty or collected.
     */
    private static WeakReference<DatabaseManager> databaseRef;
    private static ApmSessionHolder apmSessionStore;
    private static WeakReference<NetworkCache> uploadCacheRef;
    private static ApmSessionLocker apmLogger;
    private static ApmSessionProvider apmDataSource;
    private static ApmBatchStore apmBatchStore;
    private static WeakReference<ApmResponseCache> fetchCacheRef;
    private static ApmRepository apmSettingsStore;
    /**
     * Assigned only by getApmStateHolderInstance and never reset here.
     */
    private static ApmStateHolder apmStateHolder;
    private static ApmTraceDao apmSyncManager;
    /**
     * Holds one single-thread executor per name. It is dropped by clearCaches; the executors
     * already handed out are not tracked afterwards, and their thread ends after 30 idle minutes.
     */
    private static Map<String, ThreadPoolExecutor> executors;
    private static KeyFilter apmConfig;


    /**
     * All synchronized getters share the class monitor, which is reentrant, so a constructor that
     * calls other getters while this lock is held does not block.
     */
    public static synchronized ApmSettings getApmSettings() {
        if (sessionManager == null) {
            sessionManager = new ApmSettingsImpl();
        }
        return sessionManager;
    }

    /**
     * Each controller gets its own new logger, but all loggers wrap the same settings singleton.
     */
    public static ApmController getApmController() {
        return new ApmController(getApmLogger());
    }

    public static ApmLogger getApmLogger() {
        return new ApmLogger(getApmSettings());
    }

    /**
     * Returns a new instance on every call; nothing here keeps it, so a caller that needs one
     * shared store must keep the returned object.
     */
    public static KeyValueStore getApmConfigProvider() {
        return new MapKeyValueStore();
    }

    public static synchronized ApmInteractor getApmInteractor() {
        if (traceSettings == null) {
            traceSettings = new ApmInteractorImpl();
        }
        return traceSettings;
    }

    public static synchronized TraceCacheManager getTraceCacheManager() {
        if (apmSessionCache == null) {
            apmSessionCache = new TraceCacheManagerImpl();
        }
        return apmSessionCache;
    }

    public static synchronized ApmRepository getApmRepository() {
        if (apmSettingsStore == null) {
            apmSettingsStore = new ApmRepository();
        }
        return apmSettingsStore;
    }

    public static ApmRequestFactory getApmRequestFactory() {
        return new ApmRequestFactoryImpl();
    }

    /**
     * TraceCacheImpl's constructor calls getTraceCacheManager, getSyncTraceCache and
     * getApmSettings while this lock is held.
     */
    public static synchronized TraceCache getApmTraceStorage() {
        if (apmTraceStorage == null) {
            apmTraceStorage = new TraceCacheImpl();
        }
        return apmTraceStorage;
    }


    public static String getAppToken() {
        return SettingsManager.getInstance().getAppToken();
    }

    public static ApmTraceFactory getApmTraceFactory() {
        return new ApmTraceFactoryImpl();
    }

    /**
     * The holder is resolved first; because clearCaches nulls both fields, the rebuilt store is
     * paired with a new holder.
     */
    public static synchronized ApmSessionStore getApmSessionStore() {
        if (apmTracesCache == null) {
            apmTracesCache = new ApmSessionStoreImpl(getApmSessionHolder());
        }
        return apmTracesCache;
    }

    /**
     * A context passed to setContext takes precedence; otherwise the Instabug application context
     * is used once the SDK is built, and null is returned before that.
     */
    public static synchronized Context getContext() {
        if (context != null) return context;
        if (Instabug.isBuilt()) return Instabug.getApplicationContext();
        return null;
    }

    public static synchronized ApmDataStore getApmDataStore() {
        if (apmMemoryCache == null) {
            // Built with a new trace helper and a new logger. getApmCacheTraces returns this same
            // instance cast to ApmCacheTraces.
            apmMemoryCache = new ApmDataStoreImpl(getApmTraceHelper(), getApmSettings(), getApmLogger());
        }
        return apmMemoryCache;
    }

    public static synchronized ApmTraceRepository getApmTraceRepository() {
        if (apmTraceCache == null) {
            // Receives whatever getDatabaseManager returns at the first call, which is null when
            // no context is available yet. clearCaches does not reset this field.
            apmTraceCache = new ApmTraceRepositoryImpl(getDatabaseManager(), getApmLogger());
        }
        return apmTraceCache;
    }

    public static ApmTraceCacheReader getApmTraceCacheReader() {
        return new ApmTraceCacheReaderImpl(getDatabaseManager());
    }

    /**
     * Initialises the database only when the reference is missing or its target has been
     * collected, and only if a context exists. Example: a first call before the SDK is built
     * leaves databaseRef null and returns null, and a later call after the build performs the
     * init.
     */
    public static synchronized DatabaseManager getDatabaseManager() {
        if (databaseRef == null || databaseRef.get() == null) {
            if (getContext() != null) {
                DatabaseManager.init(InstabugCore.getInstabugDbHelper(getContext()));
                databaseRef = new WeakReference<>(DatabaseManager.getInstance());
            }
        }

        return databaseRef != null ? databaseRef.get() : null;
    }

    public static ApmTraceMapper getApmTraceMapper() {
        return new ApmTraceMapperImpl();
    }

    public static ApmTraceHelper getApmTraceHelper() {
        return new ApmTraceHelperImpl();
    }

    public static ExceptionHandler getExceptionHandler() {
        // Each handler carries a penalty that logs through a freshly created ApmLogger.
        return new ExceptionHandler().withPenalty(new ApmExceptionPenalty(getApmLogger()));
    }

    public static synchronized ApmCacheRepository getApmCacheRepository() {
        if (apmNetworkManager == null)
            apmNetworkManager = new ApmCacheRepositoryImpl();
        return apmNetworkManager;
    }

    public static synchronized SyncCache getApmSyncCache() {
        if (apmCacheManager == null) {
            apmCacheManager = new SyncCacheImpl();
        }
        return apmCacheManager;
    }

    /**
     * Synchronized, but it still returns a new object on every call.
     */
    public static synchronized ApmNetworkCache getApmNetworkCache() {
        return new ApmNetworkCacheImpl();
    }

    public static ApmSyncWorker getApmSyncWorker() {
        // Each worker is new, but it shares the singleton cache repository, trace repository and
        // settings, and the currently held SyncTraceCache, with other callers.
        return new ApmSyncWorkerImpl(getApmCacheRepository(), getApmTraceRepository(), getApmSettings(), PoolProvider.getSyncExecutor(), getSyncTraceCache());
    }

    public static Executor getBackgroundExecutor() {
        return PoolProvider.getInstance().getBackgroundExecutor();
    }

    public static ApmTraceWriter getApmTraceWriter() {
        return new ApmTraceWriterImpl();
    }

    public static ApmTraceReader getApmTraceReader() {
        return new ApmTraceReaderImpl();
    }

    public static ApmNetworkReader getApmNetworkReader() {
        return new ApmNetworkReaderImpl();
    }

    public static ApmTraceSyncer getApmTraceSyncer() {
        // The syncer is new each call but shares settings and the current SyncTraceCache; its
        // cache reader is new and bound to the database manager at creation time.
        return new ApmTraceSyncerImpl(getApmTraceWriter(), getApmTraceCacheReader(), getApmSettings(), getSyncTraceCache());
    }

    public static NetworkManager getNetworkManager() {
        return new NetworkManager();
    }

    public static synchronized ApmBatchStore getApmBatchStore() {
        if (apmBatchStore == null)
            apmBatchStore = new ApmBatchStoreImpl();
        return apmBatchStore;
    }

    public static OnSessionCrashedEventBus getCrashEventBus() {
        return OnSessionCrashedEventBus.getInstance();
    }

    /**
     * Uses DatabaseManager.getInstance() directly instead of getDatabaseManager, so no
     * initialisation happens here. The helper and the DAO share one exception handler and one
     * logger. The DAO is built once and survives clearCaches.
     */
    public static synchronized ApmTraceDao getApmTraceDao() {
        if (apmSyncManager == null) {
            final DatabaseManager instance = DatabaseManager.getInstance();
            final ExceptionHandler exceptionHandler = getExceptionHandler();
            final ApmLogger logger = getApmLogger();
            final SyncTraceHelper helper = new SyncTraceHelper(instance, exceptionHandler, logger);
            apmSyncManager = new ApmTraceDaoImpl(getApmSettings(), helper, exceptionHandler, logger);
        }
        return apmSyncManager;
    }

    /**
     * Returns the existing cache while any caller still holds it strongly; after collection a new
     * one is created and weakly remembered.
     */
    public static synchronized NetworkCache getNetworkCache() {
        NetworkCache uploadCache;
        if (uploadCacheRef != null && uploadCacheRef.get() != null) {
            uploadCache = uploadCacheRef.get();
        } else {
            uploadCache = new NetworkCacheImpl();
            uploadCacheRef = new WeakReference<NetworkCache>(uploadCache);
        }
        return uploadCache;
    }

    public static synchronized SyncTraceCache getSyncTraceCache() {
        // The referent is read once into a local, so a non-null value is already held strongly
        // before it is returned.
        SyncTraceCache traceCache = sessionCacheRef != null ? sessionCacheRef.get() : null;
        if (traceCache == null) {
            traceCache = new SyncTraceCacheImpl();
            sessionCacheRef = new WeakReference<SyncTraceCache>(traceCache);
        }
        return traceCache;
    }

    public static synchronized ApmSessionProvider getApmSessionProvider() {
        if (apmDataSource == null) {
            apmDataSource = new ApmSessionProviderImpl();
        }
        return apmDataSource;
    }

    public static synchronized SharedPreferences getSharedPreferences() {
        Context context = getContext();
        // The preferences are opened under the name "instabug_apm" and are null whenever no
        // context can be resolved.
        return context != null ? CoreServiceLocator.getInstabugSharedPreferences(context, "instabug_apm") : null;
    }

    /**
     * Follows the same weak-reuse rule as getNetworkCache.
     */
    public static synchronized ApmRequestCache getApmRequestCache() {
        ApmRequestCache requestCache;

        if (networkCacheRef != null && networkCacheRef.get() != null) {
            requestCache = networkCacheRef.get();
        } else {
            requestCache = new ApmRequestCacheImpl();
            networkCacheRef = new WeakReference<ApmRequestCache>(requestCache);
        }

        return requestCache;
    }

    public static synchronized Executor getSyncExecutor() {
        return PoolProvider.getSyncExecutor();
    }

    public static ApmCacheTraces getApmCacheTraces() {
        // Returns the singleton data store, so both getters share state through one object.
        return (ApmCacheTraces) getApmDataStore();
    }

    public static synchronized ApmSessionLocker getApmSessionLocker() {
        if (apmLogger == null) {
            apmLogger = new ApmSessionLockerImpl();
        }
        return apmLogger;
    }

    public static synchronized ApmSessionHolder getApmSessionHolder() {
        if (apmSessionStore == null) {
            apmSessionStore = new ApmSessionHolderImpl();
        }
        return apmSessionStore;
    }


    /**
     * Follows the same weak-reuse rule as the other weakly held caches.
     */
    public static synchronized ApmResponseCache getApmResponseCache() {
        ApmResponseCache responseCache;
        if (fetchCacheRef != null && fetchCacheRef.get() != null) {
            responseCache = fetchCacheRef.get();
        } else {
            responseCache = new ApmResponseCacheImpl();
            fetchCacheRef = new WeakReference<ApmResponseCache>(responseCache);
        }
        return responseCache;
    }


    /**
     * Dropping the executor map does not stop executors already handed out, which keep running
     * their queued tasks. A later getNamedExecutor call with the same name creates a second
     * executor, so tasks for that name can then run alongside the old ones. Settings, the
     * repository, the state holder, the key filter, the session provider, the batch store, the
     * trace repository, the DAO and all weak references are left intact.
     */
    public synchronized static void clearCaches() {
        executors = null;
        traceSettings = null;
        apmCacheManager = null;
        apmNetworkManager = null;
        apmTraceStorage = null;
        apmSessionCache = null;
        apmSessionStore = null;
        apmTracesCache = null;
        apmLogger = null;
        apmMemoryCache = null;
    }

    /**
     * Returns null until getApmStateHolderInstance has been called at least once.
     */
    public static synchronized ApmStateHolder getApmStateHolder() {
        return apmStateHolder;
    }

    /**
     * Only the first call's arguments take effect. Example: if the first call passes isEnabled
     * false, a later call passing true still returns the holder built with false.
     */
    public static synchronized ApmStateHolder getApmStateHolderInstance(final Context context, boolean isEnabled) {
        if (apmStateHolder == null) {
            apmStateHolder = new ApmStateHolder(context, isEnabled);
        }

        return apmStateHolder;
    }

    /**
     * A new limiter on every call, so any limiting state is kept per returned object.
     */
    public static ApmRateLimiter getApmRateLimiter(ApmDataSource dataSource, float repushFactor) {
        return new ApmRateLimiterImpl(dataSource, repushFactor);
    }


    public synchronized static Executor getNamedExecutor(String name) {

        // Created lazily here and after each clearCaches; all access happens under the class lock.
        if (executors == null) {
            executors = new ConcurrentHashMap<>();
        }

        ThreadPoolExecutor executor = executors.get(name);
        if (executor == null) {
            // One thread per name with an unbounded queue, so tasks submitted under one name run
            // one at a time in submission order. Thread.MAX_PRIORITY is passed to the thread
            // factory.
            executor = new ThreadPoolExecutor(1, 1,
                    30L, TimeUnit.MINUTES,
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory(Thread.MAX_PRIORITY));
            // Lets the single core thread end after 30 idle minutes; a new thread is started on
            // the next submit.
            executor.allowCoreThreadTimeOut(true);
            executors.put(name, executor);
        }
        return executor;
    }

    public static void setContext(Context pContext) {
        // Overrides the Instabug application context in getContext for all later lookups.
        context = pContext;
    }

    public static synchronized KeyFilter getKeyFilter() {
        if (apmConfig == null) {
            // Built once from the settings singleton and not reset by clearCaches.
            apmConfig = new KeyFilterImpl(getApmSettings());
        }
        return apmConfig;
    }
}
