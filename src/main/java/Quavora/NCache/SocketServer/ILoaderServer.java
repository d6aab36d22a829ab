package Quavora.NCache.SocketServer;

import Quavora.NCache.Common.CacheLoader.LoaderConfig;
import Quavora.NCache.Common.CacheLoader.LoaderStatusInfo;
import Quavora.NCache.Common.Logger.ILogger;

import com.quavora.ncache.runtime.cacheloader.RefreshPreference;

import java.util.Map;

/**
 * Interface to start / stop cache startup loader server-side tasks.
 */
@Deprecated
public interface ILoaderServer {

/**
* Initializes the LoaderServer.
* @param logger
* @param logLevel
*/
	void initialize(ILogger logger, String logLevel) ;

	/**
	 * Starts cache startup loader.
	 * @param cacheId
	 * @param config
	 * @return error message on failure, otherwise null
	 */
	Object startLoader(String cacheId, LoaderConfig config) ;

	/**
	 * Stops cache startup loader by name.
	 * @param cacheId of the cache
	 * @return the exception on failure, otherwise null
	 */
	Object stopLoader(String cacheId) ;

	/**
	 * Returns the status of the cache startup loader task.
	 * @param cacheId of the cache
	 * @return status of the loader task
	 */
	LoaderStatusInfo taskCompletedStatus(String cacheId);

	/**
	 * Returns whether the loader server is running.
	 */
	boolean isRunning() ;


	/**
	 * Returns the Datasets to be refreshed
	 *
	 * @return Datasets to be refreshed from external data source with their refresh timestamps.
	 */
	public Map<String, RefreshPreference> getRefreshedDatasets(String cacheId, LoaderConfig config);

}
