package Quavora.NCache.Common.Monitoring.MetricsServer;

import java.io.Serializable;

/**
 * The cluster's health, as the cache server publishes it.
 */
public class ClusterHealthData implements Serializable
{
}
