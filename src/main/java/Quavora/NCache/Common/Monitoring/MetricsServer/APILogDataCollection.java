package Quavora.NCache.Common.Monitoring.MetricsServer;

import java.io.Serializable;

/**
 * The API log entries of a session, as the cache server publishes them.
 */
public class APILogDataCollection implements Serializable
{
}
