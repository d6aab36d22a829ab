/*
 * Implements IMetricsMonitor by forwarding each metadata and data call unchanged to a MetricServer
 * created with the instance. Every forward is skipped when that server reference is null; in that
 * case the counter-data call returns a not-initialized status instead. isConnected always answers
 * false. Each public method carries a TargetMethodAttribute naming a method and an overload
 * number.
 */
package Quavora.NCache.SocketServer;

import Quavora.NCache.Common.Monitoring.MetricsServer.APILogDataCollection;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.ClusterHealthData;
import Quavora.NCache.Common.RPCFramework.TargetMethodAttribute;
import Quavora.NCache.MetricServer.MetricServer;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.PublishCountersDataResult;

public class MetricsMonitor implements IMetricsMonitor {

    /**
     * Created once per instance; every method checks it for null before forwarding.
     */
    MetricServer _metricServer = new MetricServer();

    /**
     * The constructor declares Exception but has an empty body; the MetricServer is built by the
     * field initializer before the body runs.
     */
    public MetricsMonitor() throws Exception {

    }

    public boolean isConnected() {
        return false;
    }

    @TargetMethodAttribute(privateMethod = "PublishMetaData", privateOverload = 1)
    public void publishMetadata(String sessionId, String version, CacheMetaData cacheMeta) {
        // Same forward-if-present pattern as every method below; a null server turns the call into
        // a silent no-op.
        if (_metricServer != null) {
            _metricServer.publishMetadata(sessionId, version, cacheMeta);
        }
    }

    /**
     * Counter metadata takes no version argument, unlike the other metadata overloads.
     */
    @TargetMethodAttribute(privateMethod = "PublishMetaData", privateOverload = 2)
    public void publishMetadata(String sessionId, CounterMetadataCollection counterMeta) {
        if (_metricServer != null) {
            _metricServer.publishMetadata(sessionId, counterMeta);
        }
    }

    @TargetMethodAttribute(privateMethod = "PublishMetaData", privateOverload = 3)
    public void publishMetadata(String sessionId, String version, ClientMetaData clientMeta) {
        String cacheConfig = clientMeta.getCacheConfigId();

        if (cacheConfig != null) {
            clientMeta.setCacheConfigId(cacheConfig);
        }

        if (_metricServer != null) {
            _metricServer.publishMetadata(sessionId, version, clientMeta);
        }
    }

    @TargetMethodAttribute(privateMethod = "PublishMetaData", privateOverload = 4)
    public void publishMetadata(String sessionId, String version, BridgeMetaData bridgeMetaData) {
        if (_metricServer != null) {
            _metricServer.publishMetadata(sessionId, version, bridgeMetaData);
        }
    }

    @TargetMethodAttribute(privateMethod = "PublishMetaData", privateOverload = 5)
    public void publishMetadata(String sessionId, String version, BridgeCacheMetaData bridgeMetaData) {
        if (_metricServer != null) {
            _metricServer.publishMetadata(sessionId, version, bridgeMetaData);
        }
    }

    @TargetMethodAttribute(privateMethod = "PublishData", privateOverload = 1)
    public int publishData(String session, CounterDataCollection data) {
        if (_metricServer != null) {
            // The enum result is returned as its ordinal, so callers compare ints against
            // PublishCountersDataResult positions; reordering that enum changes the values
            // returned.
            return _metricServer.publishData(session, data).ordinal();
        }

        // Reached only when _metricServer is null.
        return PublishCountersDataResult.MetricServerNotInitialized.ordinal();
    }

    @TargetMethodAttribute(privateMethod = "PublishData", privateOverload = 3)
    public void publishData(String session, APILogDataCollection data) {
        if (_metricServer != null) {
            _metricServer.publishData(session, data);
        }
    }

    @TargetMethodAttribute(privateMethod = "PublishData", privateOverload = 4)
    public void publishData(String session, ClusterHealthData data) {
        if (_metricServer != null) {
            _metricServer.publishData(session, data);
        }
    }
}
