/*
 * Wraps a user-supplied cache loader class and runs its dataset load for one cache. The
 * constructor takes the retry count, retry interval, enabled flag and user context from the
 * config. initialize then loads the named class from the cache's deployed-assembly directory and
 * calls its init, retrying on failure. start runs loadCache on a daemon thread. loadCache calls
 * either loadDatasetOnStartup or refreshDataset with retries, marks the task completed, and then
 * calls stop in a finally block. stop closes the user loader, also with retries, and interrupts
 * the worker thread. The user context is held deserialized and is handed out serialized through
 * CompactBinaryFormatter, keyed by the cache id.
 */
package Quavora.NCache.SocketServer.CacheLoader;

import Quavora.NCache.Caching.CacheLoader.JarFileLoader;
import Quavora.NCache.Caching.DatasourceProviders.ClassPaths;
import Quavora.NCache.Common.AppUtil;
import Quavora.NCache.Common.CacheLoader.LoaderConfig;
import Quavora.NCache.Common.Enum.LoaderStatus;
import Quavora.NCache.Common.Logger.ILogger;

import com.quavora.ncache.ncactivate.utils.RegUtil;
import com.quavora.ncache.runtime.cacheloader.CacheLoader;
import com.quavora.ncache.runtime.cacheloader.RefreshPreference;
import com.quavora.ncache.runtime.exceptions.ConfigurationException;
import com.quavora.ncache.serialization.standard.CompactBinaryFormatter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CacheStartupLoader implements AutoCloseable, Runnable, ICacheStartupLoader {

    private CacheLoader _cacheLoader;
    private String _cacheId;
    private String _distributionHint;
    /**
     * Seconds as configured; getRetryInterval converts this to milliseconds.
     */
    private int _retryInterval;
    private ILogger _loaderSvcLog;
    private boolean _enabled;
    /**
     * Volatile because the worker thread sets it while other threads read it through
     * isCacheLoaderTaskCompleted.
     */
    private volatile boolean _isTaskCompleted;
    private boolean _isSecurityException = false;
    private boolean _isloaderTaskIntruppted = false;
    /**
     * Taken from the config's to-load flag: true makes loadCache call loadDatasetOnStartup, false
     * makes it call refreshDataset.
     */
    private boolean _toLoad = false;
    private Thread _thread;
    private final Object _mutex = new Object();
    /**
     * Starts as Pending and becomes Completed once loadCache leaves its retry loop, whether or not
     * the last attempt failed.
     */
    private volatile LoaderStatus _loaderStatus = LoaderStatus.Pending;
    /**
     * Held in deserialized form; each successful loader call replaces it with the value the loader
     * returns.
     */
    private Object _userContext;
    private boolean _executeCacheLoader;
    /**
     * Extra attempts after the first one in initialize and loadCache, so a value of 2 allows up to
     * 3 calls.
     */
    private int _noOfRetries;
    private LoaderConfig _config;
    private static final String DefaultDistributionHint = "default dataset";
    private static final String EventBasedDistributionHint = "EventBasedDistributionDataset";

    private String _userName;
    private String _password;

    private JarFileLoader _loader;

    @Override
    public LoaderStatus getLoaderStatus() {
        return _loaderStatus;
    }

    @Override
    public boolean isCacheLoaderTaskCompleted() {
        return _isTaskCompleted;
    }

    @Override
    public boolean isCacheloaderEnabled() {
        return _enabled;
    }

    public boolean getIsCacheLoaderTaskCompleted() {
        return _isTaskCompleted;
    }

    public void setIsCacheLoaderTaskCompleted(boolean value) {
        _isTaskCompleted = value;
    }

    public boolean getIsCacheLoaderTaskIntruppted() {
        return _isloaderTaskIntruppted;
    }

    public void setIsCacheLoaderTaskIntruppted(boolean value) {
        _isloaderTaskIntruppted = value;
    }

    public boolean getIsCacheloaderEnabled() {
        return _enabled;
    }

    public boolean getExecuteCacheLoader() {
        return _executeCacheLoader;
    }

    public void setExecuteCacheLoader(boolean value) {
        _executeCacheLoader = value;
    }

    @Override
    public int getNoOfRetries() {
        return _noOfRetries;
    }

    public void setNoOfRetries(int value) {
        _noOfRetries = value;
    }

    @Override
    public int getRetryInterval() {
        // Converts the configured seconds to the milliseconds that Thread.sleep expects; a setting
        // of 5 yields 5000.
        return _retryInterval * 1000;
    }

    public void setRetryInterval(int value) {
        _retryInterval = value;
    }

    @Override
    public Object getUserContext() throws IOException {
        // Returns the formatter's serialized form of the held context, or null when none is held.
        return Safeserialize(_userContext);
    }

    public void setUserContext(Object value) throws IOException, ClassNotFoundException {
        // A non-null value must be a byte array that the formatter can read for this cache id.
        _userContext = SafeDeserialize(value);
    }

    @Override
    public LoaderConfig getConfig() {
        return _config;
    }

    public void setConfig(LoaderConfig value) {
        _config = value;
    }

    @Override
    public String getDistributionHint() {
        return _distributionHint;
    }

    @Override
    public void start() {
        synchronized (_mutex) {
            // Each call builds a new thread and replaces the reference that close later
            // interrupts.
            _thread = new Thread(this::run);
            _thread.setName("Cachestartuploader [ " + _cacheId + " ] ");

            // Daemon, so a pending load does not keep the JVM running.
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    @Override
    public void stop() {
        close();
    }

    @Override
    public Map<String, RefreshPreference> getDatasetsToRefresh() throws Exception {
        return getRefreshedDatasets();
    }

    /**
     * The retry settings are read before initialize runs because initialize retries init with
     * them; a null config skips this step, and initialize then rejects it.
     */
    public CacheStartupLoader(LoaderConfig config, String cacheId,ILogger loaderSvcLog) throws ConfigurationException, IOException, ClassNotFoundException {
        _cacheId = cacheId;
        _loaderSvcLog = loaderSvcLog;

        if (config != null) {
            _noOfRetries = config.getRetries();
            _retryInterval = config.getRetryInterval();
            _enabled = config.getEnabled();
            _userContext = SafeDeserialize(config.getUserContext());
        }
        _config = config;
        initialize(config);
    }

    /**
     * Initializes the cache loader according to provided configurations.
     */
    private void initialize(LoaderConfig config) throws ConfigurationException {
        if (config == null) {
            throw new IllegalArgumentException("properties");
        }

        try {
            if (config.getAssembly() == null || config.getAssembly().isEmpty()) {
                throw new ConfigurationException("Missing jar name");
            } else if (config.getClassName() == null || config.getClassName().isEmpty()) {
                throw new ConfigurationException("Missing class name");
            } else {
                String classname = config.getClassName();
                String assemblyFullName = config.getFullName();
                // An empty map stands in for absent startup parameters, so init is never handed
                // null.
                Map startupparams = config.getStartupParams() != null ? config.getStartupParams() : new HashMap();
                _toLoad = config.getToLoad();

                //Default and event-based tags leave the distribution hint unset.
                if (config.getTag() != null && !config.getTag().isEmpty() && !(config.getTag().equals(DefaultDistributionHint)) && !(config.getTag().equals(EventBasedDistributionHint))) {
                    _distributionHint = config.getTag();
                }

                // Credentials are kept only when both the user name and the password are
                // non-empty.
                if (config.getUserName() != null && !config.getUserName().isEmpty() && config.getPassword() != null && !config.getPassword().isEmpty()) {
                    _userName = config.getUserName();
                    _password = config.getPassword();
                }

                try {
                    // Only a full name ending in .jar or .class gets a loader instance. Any other
                    // name returns with _cacheLoader null, which makes loadCache stop at once and
                    // mark the task completed.
                    if (assemblyFullName.endsWith(".jar") || assemblyFullName.endsWith(".class")) {
                        // Classes come from a per-cache directory under the path from
                        // RegUtil.getNCHome(), named by the cache id.
                        String path = RegUtil.getNCHome() + AppUtil.DeployedAssemblyDir + _cacheId;
                        try {
                            // The class loader is created once per instance and reused on later
                            // calls.
                            if (_loader == null) {
                                _loader = ClassPaths.addPath(new File(path));
                            }
                        } catch (Exception e) {
                            String message = String.format("Could not load jar \"" + path + "\". %1$s", e.getMessage());
                            throw new Exception(message);
                        }
                        if (_loader != null) {
                            _cacheLoader = (CacheLoader) _loader.loadClass(classname).newInstance();
                        }
                        if (_cacheLoader == null) {
                            throw new Exception("Unable to instantiate " + classname);
                        }
                    } else {
                        return;
                    }

                    int retryCount = 0;
                    // Runs init up to _noOfRetries + 1 times, sleeping the retry interval after
                    // each failure; with 2 retries, the third failure is logged and rethrown.
                    while (retryCount <= _noOfRetries) {
                        try {
                            _cacheLoader.init(startupparams, _cacheId);
                            break;
                        } catch (Exception ex) {
                            Thread.sleep(getRetryInterval());
                            if (retryCount == _noOfRetries) {
                                if (_loaderSvcLog != null && _loaderSvcLog.getIsErrorEnabled()) {
                                    if (EventBasedDistributionHint.equals(_distributionHint)) {
                                        _loaderSvcLog.Error("GetRefreshedDatasets: for cache name " + _cacheId + "CacheStartupLoader.Initialize()", getStackTrace(ex));
                                    } else {
                                        _loaderSvcLog.Error("dataset:" + _distributionHint + " for cache name " + _cacheId + "CacheStartupLoader.Initialize()", getStackTrace(ex));
                                    }
                                }
                                throw ex;
                            }
                            retryCount++;
                        }
                    }
                    return;
                } catch (ClassCastException e) {
                    throw new ConfigurationException("The class specified does not implement ICacheLoader");
                } catch (Exception e) {
                    throw new ConfigurationException(e.getMessage(), e);
                }
            }

        } catch (ConfigurationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ConfigurationException("Configuration Error: " + ex, ex);
        }
    }

    /**
     * Loads the dataset on startup, or refreshes it, through the configured cache loader.
     */
    public void loadCache() throws Exception {
        try {
            Exception error = null;
            int retryCount = 0;
            boolean userReturn = false;
            // Each pass makes one loader call. Success reaches the break at the loop's end, and
            // each failure advances retryCount.
            while (retryCount <= _noOfRetries) {
                // The branch chooses between a first load and a refresh that passes the current
                // context back to the loader.
                if (_toLoad) {
                    if (_cacheLoader == null) {
                        break;
                    }
                    try {
                        _userContext = _cacheLoader.loadDatasetOnStartup(_distributionHint);
                    } catch (InterruptedException ex) {
                        // With error logging on, an interruption is logged and counted but not
                        // kept as the error, so running out of retries this way ends without an
                        // exception.
                        if (_loaderSvcLog != null && _loaderSvcLog.getIsErrorEnabled()) {
                            _loaderSvcLog.Error("CacheStartupLoader.loadCache()", getStackTrace(ex));
                            retryCount++;
                            continue;
                        } else {
                            // With logging off, the interruption marks the task completed and
                            // becomes the stored error only on the last allowed attempt.
                            _isTaskCompleted = true;
                            if (retryCount == _noOfRetries) {
                                error = ex;
                                break;
                            }
                            retryCount++;
                            continue;
                        }
                    } catch (Exception ex) {
                        // Each failure waits the retry interval before the count is checked, so
                        // the last failure also sleeps before giving up.
                        Thread.sleep(getRetryInterval());
                        if (retryCount == _noOfRetries) {
                            if (_loaderSvcLog != null && _loaderSvcLog.getIsErrorEnabled()) {
                                _loaderSvcLog.Error("CacheStartupLoader.loadCache()", "ICacheLoader.loadDatasetOnStartup() Error: " + getStackTrace(ex));
                            }
                            _isTaskCompleted = true;
                            error = ex;
                            break;
                        } else {
                            retryCount++;
                            continue;
                        }
                    }
                } else {
                    if (_cacheLoader == null) {
                        break;
                    }
                    try {

                        _userContext = _cacheLoader.refreshDataset(_distributionHint, _userContext);
                    } catch (InterruptedException ex) {
                        if (_loaderSvcLog != null && _loaderSvcLog.getIsErrorEnabled()) {
                            _loaderSvcLog.Error("CacheStartupLoader.loadCache()", getStackTrace(ex));
                            retryCount++;
                            continue;
                        } else if (retryCount == _noOfRetries) {
                            _isTaskCompleted = true;
                            error = ex;
                            break;
                        }
                        retryCount++;
                        continue;
                    } catch (Exception ex) {
                        Thread.sleep(getRetryInterval());
                        if (retryCount == _noOfRetries) {
                            if (_loaderSvcLog != null && _loaderSvcLog.getIsErrorEnabled()) {
                                _loaderSvcLog.Error("CacheStartupLoader.loadCache()", "ICacheLoader.refreshDataset() Error: " + getStackTrace(ex));
                            }
                            _isTaskCompleted = true;
                            error = ex;
                            break;
                        } else {
                            retryCount++;
                            continue;
                        }
                    }
                }
                // Reached only after a successful call, which ends the loop.
                break;
            }
            // Completion is set even after a failure; any stored error is thrown only after the
            // status update.
            _isTaskCompleted = true;
            _loaderStatus = LoaderStatus.Completed;
            if (error != null) {
                throw error;
            }

        } finally {
            // Runs on every exit, so the user loader is closed whether loading finishes or fails.
            stop();
        }

    }

    @Override
    public void close() {
        Exception error = null;

        try {
            if (_cacheLoader != null) {
                int retryCount = 0;
                // The count is raised before the check. With 2 retries, the second failure ends
                // the loop; with 0, one failure ends it without recording an error.
                while (retryCount <= _noOfRetries) {
                    try {
                        _cacheLoader.close();
                        break;
                    } catch (InterruptedException e) {
                        retryCount++;
                        Thread.sleep(getRetryInterval());
                        if (retryCount == _noOfRetries) {
                            break;
                        }
                    } catch (Exception ex) {
                        retryCount++;
                        Thread.sleep(getRetryInterval());
                        if (retryCount == _noOfRetries) {
                            if (_loaderSvcLog != null && _loaderSvcLog.getIsErrorEnabled()) {
                                _loaderSvcLog.Error("ICacheLoader.Stop() Error: " + getStackTrace(ex));
                            }
                            error = ex;
                            break;
                        }
                    }
                }
                // Cleared even if closing failed, so a later close skips this block.
                _cacheLoader = null;
            }
            if (_thread != null) {
                // When close is reached from loadCache on the worker thread, this interrupts the
                // calling thread itself.
                if (_thread.isAlive()) {
                    _thread.interrupt();
                }
            }
            if (error != null) {
                throw error;
            }
        } catch (InterruptedException e) {
        } catch (Exception ex) {
            if (_loaderSvcLog != null && _loaderSvcLog.getIsErrorEnabled()) {
                _loaderSvcLog.Error("CacheLoader.Stop():", getStackTrace(ex));
            }
            // Other failures are logged and rethrown unchecked, since this close declares no
            // checked exceptions.
            throw new RuntimeException(ex);

        }
    }

    @Override
    public void run() {
        try {
            loadCache();
        } catch (Exception e) {
            if (_loaderSvcLog != null && _loaderSvcLog.getIsErrorEnabled()) {
                _loaderSvcLog.Error("CacheLoader.run():", "Error while laoding " + _cacheId + " " + getStackTrace(e));
            }
            // Rethrown unchecked because run cannot throw checked exceptions; this ends the worker
            // thread.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a map from each configured tag to its deserialized context and asks the loader which
     * datasets to refresh; returns null when no loader is held.
     */
    public Map<String, RefreshPreference> getRefreshedDatasets() throws Exception {
        Map<String, RefreshPreference> newDistributionHints = null;
        Map<String, Object> datasetsWithContexts = new HashMap<String, Object>();
        try {
            if (_cacheLoader != null) {
                if (_config != null && _config.getTagsList() != null) {
                    for (Map.Entry<String, Object> item : _config.getTagsList().entrySet()) {
                        datasetsWithContexts.put(item.getKey(), SafeDeserialize(item.getValue()));
                    }
                }
                newDistributionHints = _cacheLoader.getDatasetsToRefresh(datasetsWithContexts);
            }
            return newDistributionHints;
        } catch (Exception ex) {
            if (_loaderSvcLog != null && _loaderSvcLog.getIsErrorEnabled()) {
                _loaderSvcLog.Error("CacheStartupLoader.loadCache()", "ICacheLoader.getRefreshedDatasets() Error: " + ex.getMessage());
            }
           throw ex;
            
        }

    }

    private static String getStackTrace(final Throwable throwable) {
        // StringWriter.close is declared to throw IOException, and the catch covers it by falling
        // back to the exception message.
        try (final StringWriter sw = new StringWriter(); final PrintWriter pw = new PrintWriter(sw)) {
            throwable.printStackTrace(pw);
            return sw.toString();
        } catch (IOException ioe) {
            return throwable.getMessage();
        }
    }

    /**
     * Null passes through unchanged; otherwise the result is the formatter's byte buffer for this
     * cache id.
     */
    private Object Safeserialize(Object serializableObject) throws IOException {
        if (serializableObject != null) {
            serializableObject = CompactBinaryFormatter.toByteBuffer(serializableObject, _cacheId);
        }
        return serializableObject;
    }

    private Object SafeDeserialize(Object serializableObject) throws IOException, ClassNotFoundException {
        if (serializableObject != null) {
            serializableObject = CompactBinaryFormatter.fromByteBuffer((byte[]) serializableObject, _cacheId);
        }

        return serializableObject;
    }
}
