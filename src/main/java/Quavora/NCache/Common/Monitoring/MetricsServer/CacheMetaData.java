package Quavora.NCache.Common.Monitoring.MetricsServer;

import java.io.Serializable;

/**
 * A cache's metadata, as the cache server publishes it.
 */
public class CacheMetaData implements Serializable
{
}
