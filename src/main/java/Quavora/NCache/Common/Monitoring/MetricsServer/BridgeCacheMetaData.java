package Quavora.NCache.Common.Monitoring.MetricsServer;

import java.io.Serializable;

/**
 * A bridged cache's metadata, as the cache server publishes it.
 */
public class BridgeCacheMetaData implements Serializable
{
}
