/*
 * Exposes a startup loader's status, retry settings, config, dataset hint and serialized user
 * context, along with start and stop control and a query for datasets to refresh.
 * CacheStartupLoader implements it.
 */
package Quavora.NCache.SocketServer.CacheLoader;

import Quavora.NCache.Common.CacheLoader.LoaderConfig;
import Quavora.NCache.Common.Enum.LoaderStatus;

import com.quavora.ncache.runtime.cacheloader.RefreshPreference;

import java.io.IOException;
import java.util.Map;

public interface ICacheStartupLoader {

    LoaderStatus getLoaderStatus();

    boolean isCacheLoaderTaskCompleted();

    boolean isCacheloaderEnabled();

    int getNoOfRetries();

    int getRetryInterval();

    LoaderConfig getConfig();

    String getDistributionHint();

    Object getUserContext() throws IOException;

    void start();

    void stop();

    Map<String, RefreshPreference> getDatasetsToRefresh() throws Exception;

}
