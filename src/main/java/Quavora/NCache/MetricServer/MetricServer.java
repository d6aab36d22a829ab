/*
 * Each publish method stores its payload through keep, under the session and the payload's class,
 * as a two-slot array holding the data and then the version. A later publish of the same kind for
 * the same session replaces the earlier one. keep and the counter-data publishData both lock this
 * object, so that method checks and stores in one step.
 */
package Quavora.NCache.MetricServer;

import Quavora.NCache.Common.Monitoring.MetricsServer.APILogDataCollection;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.ClusterHealthData;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.PublishCountersDataResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, per session, what was last published of each kind, with its version where it has one.
 */
public class MetricServer
{
    /**
     * Session id, then payload class, then {data, version}. A session is created on its first
     * publish and is never removed here.
     */
    private final Map<String, Map<Class<?>, Object[]>> _sessions = new HashMap<String, Map<Class<?>, Object[]>>();

    public void publishMetadata(String sessionId, String version, CacheMetaData cacheMeta)
    {
        keep(sessionId, CacheMetaData.class, cacheMeta, version);
    }

    public void publishMetadata(String sessionId, String version, ClientMetaData clientMeta)
    {
        keep(sessionId, ClientMetaData.class, clientMeta, version);
    }

    public void publishMetadata(String sessionId, String version, BridgeMetaData bridgeMetaData)
    {
        keep(sessionId, BridgeMetaData.class, bridgeMetaData, version);
    }

    public void publishMetadata(String sessionId, String version, BridgeCacheMetaData bridgeMetaData)
    {
        keep(sessionId, BridgeCacheMetaData.class, bridgeMetaData, version);
    }

    public void publishMetadata(String sessionId, CounterMetadataCollection counterMeta)
    {
        // Stored with a null version; publishData looks for this entry before it takes counter
        // data.
        keep(sessionId, CounterMetadataCollection.class, counterMeta, null);
    }

    /**
     * Counter data is taken only from a session whose counter metadata is known.
     */
    public synchronized PublishCountersDataResult publishData(String session, CounterDataCollection data)
    {
        // An unknown session falls back to an empty map, so it gets CounterMetadataMissing rather
        // than a NullPointerException. Counter data sent before that session's counter metadata is
        // dropped; once the metadata is known, the data is kept and Success is returned.
        if (!_sessions.getOrDefault(session, Map.of()).containsKey(CounterMetadataCollection.class))
        {
            return PublishCountersDataResult.CounterMetadataMissing;
        }
        keep(session, CounterDataCollection.class, data, null);
        return PublishCountersDataResult.Success;
    }

    public void publishData(String session, APILogDataCollection data)
    {
        keep(session, APILogDataCollection.class, data, null);
    }

    public void publishData(String session, ClusterHealthData data)
    {
        keep(session, ClusterHealthData.class, data, null);
    }

    /**
     * Java locks are reentrant, so publishData can call this while it already holds the same lock.
     */
    private synchronized void keep(String session, Class<?> kind, Object data, String version)
    {
        // Null data and null versions are stored as given.
        _sessions.computeIfAbsent(session, id -> new HashMap<Class<?>, Object[]>()).put(kind, new Object[] {data, version});
    }
}
