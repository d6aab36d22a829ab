/*
 * Contract for pushing monitoring information tagged with a session id. It covers metadata
 * describing caches, clients, bridges and counters, and periodic data for counters, API logs and
 * cluster health. MetricsMonitor implements it by forwarding each call to a MetricServer.
 */
package Quavora.NCache.SocketServer;

import Quavora.NCache.Common.Monitoring.MetricsServer.APILogDataCollection;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.ClusterHealthData;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;

public interface IMetricsMonitor {
    /**
     * MetricsMonitor always returns false here.
     */
    boolean isConnected();

    void publishMetadata(String sessionId, String version, CacheMetaData cacheMeta);

    void publishMetadata(String sessionId, String version, ClientMetaData clientMeta);

    void publishMetadata(String sessionId, String version, BridgeCacheMetaData bridgeMetaData);

    void publishMetadata(String sessionId, String version, BridgeMetaData bridgeMetaData);

    void publishMetadata(String sessionId, CounterMetadataCollection counterMeta);

    /**
     * Only this overload reports a result, as an int; MetricsMonitor returns the ordinal of a
     * PublishCountersDataResult.
     */
    int publishData(String session, CounterDataCollection data);

    void publishData(String session, APILogDataCollection data);

    void publishData(String session, ClusterHealthData data);
}
