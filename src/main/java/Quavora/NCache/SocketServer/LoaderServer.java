/*
 * Manages cache startup loaders and refreshers for each cache id. startLoader builds a
 * CacheStartupLoader from the config, registers it in caches with a heartbeat timestamp and starts
 * it when it is enabled; stopLoader stops and unregisters it. taskCompletedStatus reports a
 * loader's progress and also acts as its heartbeat by refreshing that timestamp. After initialize,
 * a daemon observer thread wakes about every 15 seconds, counts a pass against each loader and
 * stops those with no heartbeat for over an hour. startLoader, stopLoader and taskCompletedStatus
 * take the write lock of rwLock and then the syncCaches monitor, in that order, and dispose stops
 * every registered loader.
 */
package Quavora.NCache.SocketServer;

import Quavora.NCache.Common.CacheLoader.LoaderConfig;
import Quavora.NCache.Common.CacheLoader.LoaderStatusInfo;
import Quavora.NCache.Common.Enum.LoaderStatus;
import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.Common.RPCFramework.TargetMethodAttribute;
import Quavora.NCache.SocketServer.CacheLoader.CacheStartupLoader;
import Quavora.NCache.SocketServer.CacheLoader.CacheStartupLoaderInfo;
import Quavora.NCache.SocketServer.CacheLoader.ICacheStartupLoader;
import Quavora.NCache.Util.MiscUtil;

import com.quavora.ncache.runtime.cacheloader.RefreshPreference;
import com.quavora.ncache.runtime.exceptions.ConfigurationException;

import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Start/Stop cache startup loader server-side tasks.
 */
@Deprecated
public class LoaderServer implements ILoaderServer {
    /**
     * Collection of caches index by cachename. Value is the corresponding cache startup loader info.
     */
    private Map<String, CacheStartupLoaderInfo> caches;

    /**
     * Instance of the logger class.
     */
    private ILogger logger;

    /**
     * Logger level.
     */
    private String loggerLevel;

    //fields for observing cache activities
    private Thread thread;
    /**
     * Loop condition for the observer thread; it is volatile so that a false written by
     * stopObservingCaches on another thread is seen by run without a lock.
     */
    private volatile boolean running;
    private final Object mutex = new Object();
    /**
     * Guards creation and teardown of thread, so repeated initialize calls start at most one
     * observer while one exists.
     */
    private final Object threadMutex = new Object();
    /**
     * Milliseconds, because the value is passed to both Object.wait and Thread.sleep in run; one
     * observer pass therefore lasts at least this long.
     */
    private final int poolingThreshold = 15 * 1000; /// 15 seconds interval
    /**
     * In seconds. run() stops a loader whose last heartbeat is older than this.
     */
    private final int cushionTime = 60 * 60; /// 1 hour
    /**
     * run stops a loader only once its retry count, raised by one on every pass, exceeds this
     * value. At about 15 seconds per pass that happens on the fifth pass, so the one-hour
     * cushionTime is normally the limit that decides.
     */
    private final int maxWaitRetry = 4;

    /**
     * The write lock serializes startLoader, stopLoader and taskCompletedStatus. It is reentrant,
     * so startLoader can call stopLoader while already holding it.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Guards the caches map. The observer thread waits on it while no loaders are registered, and
     * calls stopLoader only after leaving it, so rwLock is always taken before this monitor.
     */
    private final Object syncCaches = new Object();

    /**
     * Initializes an instance of the LoaderServer.
     *
     * @param logger
     */
    public LoaderServer(ILogger logger) {
        this.logger = logger;
    }

    /**
     * Initializes the LoaderServer.
     *
     * @param logger
     * @param logLevel
     */
    @TargetMethodAttribute(privateMethod = "Initialize", privateOverload = 1)
    @Override
    public void initialize(ILogger logger, String logLevel) {
        try {
            // Registers serialization types before anything else; if this throws, the observer
            // thread is not started and the error is only logged.
            MiscUtil.RegisterCompactTypes();
            this.logger = logger;
            this.loggerLevel = logLevel;

            // Started only after the logger fields are set, since run logs through logger.
            startObservingCaches();
        } catch (Exception e) {
            if (logger != null && logger.getIsErrorEnabled()) {
                logger.Error("LoaderServer.initialize()", e.toString());
            }
        }
    }

    /**
     * Starts cache startup loader.
     *
     * @param cacheId
     * @param config
     * @return error message on failure, otherwise null
     */
    @TargetMethodAttribute(privateMethod = "StartLoader", privateOverload = 1)
    @Override
    public Object startLoader(String cacheId, LoaderConfig config) {
        Object returnVal = null;
        String extension = ".dll";

        // Taken before any validation, so the finally block always has a held lock to release even
        // when the arguments are rejected.
        rwLock.writeLock().lock();
        try {
            // The exception is caught below and its message is returned, so callers receive a
            // string rather than a thrown exception.
            if (cacheId == null || config == null) {
                throw new java.lang.IllegalArgumentException("Cannot initialize cache startup loader.");
            }
            // The map is created lazily and stays null until the first startLoader or
            // getRefreshedDatasets call.
            if (this.caches == null) {
                this.caches = new HashMap<String, CacheStartupLoaderInfo>();
            }

            String assemblyFullName = String.valueOf(config.getFullName());// classname,jar
            if (!assemblyFullName.isEmpty()) {

                // Keeps the whole file name, not only its suffix, so the checks below are suffix
                // tests on it. For example, lib/loader.jar gives loader.jar, which ends with .jar
                // and is accepted. An empty full name leaves .dll, which is rejected.
                extension = Paths.get(assemblyFullName).getFileName().toString();
            }
            CacheStartupLoader loader = null;
            // Only .class and .jar names build a loader; anything else throws
            // ConfigurationException, whose message is returned.
            if (extension.endsWith(".class") || extension.endsWith(".jar")) {

                loader = new CacheStartupLoader(config, cacheId, logger);
            } else {
                throw new ConfigurationException("The extension of the deployed assembly full-name is either invalid or not supported.");
            }

            if (loader != null) {
                CacheStartupLoaderInfo loaderInfo = new CacheStartupLoaderInfo(loader);
                // The registration time counts as the first heartbeat, so a new loader gets the
                // full cushion time before run can expire it.
                loaderInfo.setLastAliveTimestamp(new java.util.Date(System.currentTimeMillis()));

                synchronized (syncCaches) {
                    // Registering again under an existing cache id first stops and removes the old
                    // loader. The nested stopLoader call re-enters both rwLock and this monitor,
                    // which this thread already holds.
                    if (this.caches.containsKey(cacheId)) {
                        this.stopLoader(cacheId);
                    }
                    this.caches.put(cacheId, loaderInfo);
                }
                // A disabled loader is still registered, so taskCompletedStatus reports it and run
                // can expire it, but it is never started.
                if (loader.isCacheloaderEnabled()) {
                    loader.start();

                    if (logger != null) {
                        if (config.getToLoad()) {
                            logger.Info("LoaderServer.startLoader()", "Cache startup loader is started for cache name [" + cacheId + "] with dataset: " + config.getTag());
                        } else {
                            logger.Info("LoaderServer.startRefresher()", "Cache refresher is started for cache name [" + cacheId + "] with dataset: " + config.getTag());
                        }
                    }
                }

                // Signals the observer thread, which waits on syncCaches while no loaders are
                // registered.
                synchronized (syncCaches) {
                    syncCaches.notify();
                }
            }
        } catch (java.io.IOException e) {
            // I/O failures return only the exception's toString and skip the error log.
            returnVal = e.toString();
        } catch (Exception e) {
            if (logger != null && logger.getIsErrorEnabled()) {
                logger.Error("LoaderServer.startLoader()", e.toString());
            }
            // Null means success. Other failures are logged and return the message, or toString
            // when the message is null.
            returnVal = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            rwLock.writeLock().unlock();
        }

        return returnVal;
    }

    /**
     * Stops cache startup loader by name.
     *
     * @param cacheId of the cache
     * @return the exception on failure, otherwise null
     */
    @TargetMethodAttribute(privateMethod = "StopLoader", privateOverload = 1)
    @Override
    public Object stopLoader(String cacheId) {
        Object returnVal = null;
        // Takes rwLock before syncCaches, the same order used by every public method here that
        // takes both.
        rwLock.writeLock().lock();
        try {
            // A null id is not thrown to the caller; the IllegalArgumentException is logged and
            // returned as the result.
            if (cacheId == null) {
                throw new java.lang.IllegalArgumentException("Cache name is empty.");
            }

            synchronized (syncCaches) {
                if (this.caches != null && this.caches.containsKey(cacheId)) {
                    CacheStartupLoaderInfo loaderInfo = null;

                    if (caches.containsKey(cacheId)) {
                        loaderInfo = this.caches.get(cacheId);
                        // An entry whose info or loader is null is left in the map; only an entry
                        // whose loader was stopped gets removed.
                        if (loaderInfo != null && loaderInfo.getLoader() != null) {
                            loaderInfo.getLoader().stop();

                            if (logger != null) {
                                if (loaderInfo.getLoader().getConfig() != null && loaderInfo.getLoader().getConfig().getToLoad()) {
                                    logger.Info("LoaderServer.stopLoader()", "Cache startup loader stopped for cache name [" + cacheId + "] with dataset: " + loaderInfo.getLoader().getDistributionHint());
                                } else {
                                    logger.Info("LoaderServer.stopRefresher()", "Cache refresher stopped for cache name [" + cacheId + "] with dataset: " + loaderInfo.getLoader().getDistributionHint());
                                }

                            }
                            this.caches.remove(cacheId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (logger != null && logger.getIsErrorEnabled()) {
                logger.Error("LoaderServer.stopLoader()", e.toString());
            }

            // Returns the exception object itself, not its message as startLoader does. Null means
            // either the loader was stopped or no loader was registered under that id.
            returnVal = e;
        } finally {
            rwLock.writeLock().unlock();
        }

        return returnVal;
    }

    /**
     * Returns the status of the cache startup loader task.
     *
     * @param cacheId of the cache
     * @return LoaderStatusInfo
     */
    @TargetMethodAttribute(privateMethod = "TaskCompletedStatus", privateOverload = 1)
    @Override
    public LoaderStatusInfo taskCompletedStatus(String cacheId) {
        LoaderStatusInfo loaderStatus = new LoaderStatusInfo();

        // The write lock is used even though this method reports status, because it also rewrites
        // the heartbeat timestamp.
        rwLock.writeLock().lock();
        try {
            if (cacheId == null) {
                throw new java.lang.IllegalArgumentException("Cache name is empty.");
            }

            synchronized (syncCaches) {
                if (this.caches != null && this.caches.containsKey(cacheId)) {
                    CacheStartupLoaderInfo loaderInfo = this.caches.get(cacheId);
                    if (loaderInfo != null && loaderInfo.getLoader() != null) {
                        ICacheStartupLoader startupLoader = loaderInfo.getLoader();
                        // Each status poll is the heartbeat: refreshing the timestamp here keeps
                        // run from stopping a loader whose caller keeps asking for its status.
                        loaderInfo.setLastAliveTimestamp(new java.util.Date(System.currentTimeMillis()));

                        caches.put(cacheId, loaderInfo);
                        loaderStatus.setLoaderStatus(startupLoader.getLoaderStatus());
                        loaderStatus.setCompleted(startupLoader.isCacheLoaderTaskCompleted());
                        loaderStatus.setUserContext(startupLoader.getUserContext());

                    }
                } else {
                    // An id with no registered loader is reported as a completed, interrupted
                    // task. This includes a null map and an id already removed by run or
                    // stopLoader.
                    loaderStatus.setLoaderStatus(LoaderStatus.Interrupted);
                    loaderStatus.setUserContext(null);
                    loaderStatus.setCompleted(true);
                }
            }
        } catch (Exception e) {
            if (logger != null && logger.getIsErrorEnabled()) {
                logger.Error("LoaderServer.taskCompletedStatus()", e.toString());
            }

        } finally {
            rwLock.writeLock().unlock();
        }

        // On a null id the error is only logged, and a LoaderStatusInfo with its default values is
        // returned.
        return loaderStatus;
    }

    /**
     * Returns whether the loader server is running.
     */
    @TargetMethodAttribute(privateMethod = "IsRunning", privateOverload = 1)
    @Override
    public boolean isRunning() {

        // Always true, whether or not the observer thread is running.
        return true;
    }

    /**
     * Returns the Datasets to be refreshed
     *
     * @return Datasets to be refreshed from external data source with their refresh timestamps.
     */
    @TargetMethodAttribute(privateMethod = "GetRefreshedDatasets", privateOverload = 1)
    @Override
    public Map<String, RefreshPreference> getRefreshedDatasets(String cacheId, LoaderConfig config) {
        String extension = ".dll";
        Map<String, RefreshPreference> newDistributionHints = null;
        // Builds a new loader from config only to ask it for the datasets to refresh; that loader
        // is neither registered in caches nor started.
        try {
            if (cacheId == null || config == null) {
                throw new java.lang.IllegalArgumentException("Cannot initialize cache startup loader.");
            }
            if (this.caches == null) {
                this.caches = new HashMap<String, CacheStartupLoaderInfo>();
            }

            String assemblyFullName = String.valueOf(config.getFullName());
            if (assemblyFullName != null && !assemblyFullName.isEmpty()) {
                // Here the extension is taken from the last dot, so lib/loader.jar gives .jar. A
                // name with no dot makes substring(-1) throw, which is logged and yields null.
                extension = assemblyFullName.substring(assemblyFullName.lastIndexOf('.'));
            }

            ICacheStartupLoader loader = null;
            if (extension.endsWith(".class") || extension.endsWith(".jar")) {

                loader = new CacheStartupLoader(config, cacheId, logger);
            } else {
                throw new ConfigurationException("The extension of the deployed assembly full-name is either invalid or not supported.");
            }

            // Null stands both for a disabled loader and for any failure above.
            if (loader != null && loader.isCacheloaderEnabled()) {
                newDistributionHints = loader.getDatasetsToRefresh();
            }
        } catch (Exception e) {
            if (logger != null && logger.getIsErrorEnabled()) {
                logger.Error("LoaderServer.getRefreshedDatasets()", e.toString());
            }
        }
        return newDistributionHints;
    }

    private void startObservingCaches() {
        synchronized (this.threadMutex) {
            // Creates the thread only when none exists, so calling initialize again does not start
            // a second observer.
            if (this.thread == null) {
                this.running = true;

                this.thread = new Thread(this::run);
                this.thread.setName("LoaderServerObservingTask");
                // Daemon, so the observer alone does not keep the JVM running.
                this.thread.setDaemon(true);
                this.thread.start();
            }
        }
    }

    private void stopObservingCaches() {
        synchronized (this.threadMutex) {
            // running is cleared before the interrupt so the loop exits either way. An interrupt
            // caught inside a pass is followed by one more sleep before the loop checks running,
            // so shutdown can take up to one pooling interval.
            this.running = false;

            if (this.thread != null && this.thread.isAlive()) {
                this.thread.interrupt();
            }
            // Dropping the reference lets a later startObservingCaches call create a fresh thread.
            this.thread = null;
        }
    }

    /**
     * Running in cache state observation thread. Loop that observes the registered cache loaders and stops those
     * whose last alive timestamp is older than the cushion time and whose wait retries exceed the maximum.
     */
    private void run() {
        try {
            while (this.running) {
                try {
                    // Stale ids are collected while holding the monitor and are stopped only after
                    // it is released.
                    List<String> staleKeys = new ArrayList<String>();
                    synchronized (syncCaches) {
                        if (this.caches != null && !this.caches.isEmpty()) {
                            List<String> keys = new ArrayList<String>(this.caches.keySet());
                            for (String key : keys) {
                                CacheStartupLoaderInfo loaderInfo = this.caches.get(key);
                                if (loaderInfo != null) {
                                    int waitRetries = loaderInfo.getWaitRetries();
                                    waitRetries++;
                                    loaderInfo.setWaitRetries(waitRetries);

                                    Instant lastAliveTimestamp = loaderInfo.getLastAliveTimestamp().toInstant();
                                    Instant thresholdTimestamp = lastAliveTimestamp.plus(this.cushionTime, ChronoUnit.SECONDS);

                                    // Both conditions must hold. Example: a loader last polled at
                                    // time T is kept at T plus 59 minutes even with a retry count
                                    // near 240. It is marked stale on the first pass after T plus
                                    // 60 minutes, since its count passed 4 long before.
                                    if (thresholdTimestamp.isBefore(Instant.now()) && waitRetries > this.maxWaitRetry) {
                                        if (logger != null) {
                                            logger.CriticalInfo("LoaderServer.UnregisterLoader()", "LoaderInfo.WaitRetries: " + loaderInfo.getWaitRetries() + " LoaderInfo.LastAliveTimestamp: " + loaderInfo.getLastAliveTimestamp());
                                        }
                                        staleKeys.add(key);
                                    }
                                }
                            }
                        } else {
                            // With no loaders registered, waits on syncCaches, which releases it,
                            // for up to poolingThreshold before the regular pause.
                            this.syncCaches.wait(this.poolingThreshold);
                        }
                    }
                    // Stopped outside syncCaches, because stopLoader takes rwLock first.
                    for (String key : staleKeys) {
                        this.stopLoader(key);
                    }
                } catch (InterruptedException e) {

                } catch (Exception e) {
                    // Any other failure in a pass is logged and the loop continues, so one bad
                    // entry does not end observation.
                    if (logger != null && logger.getIsErrorEnabled()) {
                        logger.Error("StartObservingCaches.Run()", e.toString());
                    }
                }
                // Also runs after the empty-map wait, so an idle pass lasts up to two pooling
                // intervals. An interrupt during this sleep leaves the loop through the outer
                // catch.
                Thread.sleep(this.poolingThreshold);
            }
        } catch (InterruptedException e) {

        }
    }

    public void dispose() {
        try {
            // Signals the observer to end; it may still finish its current pass while the loaders
            // below are being stopped.
            this.stopObservingCaches();

            synchronized (syncCaches) {
                // Registered loaders are stopped before they are dropped from the map.
                for (CacheStartupLoaderInfo loaderInfo : this.caches.values()) {
                    if (loaderInfo != null && loaderInfo.getLoader() != null) {
                        loaderInfo.getLoader().stop();
                    }
                }
                this.caches.clear();
            }
            // Left null so a later startLoader builds a new map. Any exception during disposal,
            // such as the map still being null when no loader was ever started, is swallowed.
            this.caches = null;
        } catch (Exception e) {

        }
    }

}
