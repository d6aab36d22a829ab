package Quavora.NCache.Common.Monitoring.MetricsServer;

import java.io.Serializable;

/**
 * A bridge's metadata, as the cache server publishes it.
 */
public class BridgeMetaData implements Serializable
{
}
