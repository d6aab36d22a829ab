/*
 * Checks over a real socket, against a service started in this JVM, that MetricsMonitor refuses
 * counter data for a session until that session's counter metadata has been published.
 */
package Quavora.NCache.SocketServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Quavora.NCache.StandIn.CacheServerStandIn;

import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.common.monitoring.PublishCountersDataResult;

import org.junit.jupiter.api.Test;

class MetricsMonitorTest
{
    @Test
    void counterDataIsTakenOnlyAfterTheSessionsCounterMetadata() throws Exception
    {
        ServiceFixture.start();
        try (CacheServerStandIn cacheServer = ServiceFixture.connect())
        {
            // The reply value is compared with the enum's ordinal, so it must come back as an
            // Integer; with no metadata yet, "session" is refused.
            assertEquals(PublishCountersDataResult.CounterMetadataMissing.ordinal(), cacheServer.call("MetricsMonitor", "PublishData", 1, "session", new CounterDataCollection()));
            // The result of PublishMetaData is not checked, but call() would throw if the reply
            // carried an error.
            cacheServer.call("MetricsMonitor", "PublishMetaData", 2, "session", new CounterMetadataCollection());
            assertEquals(PublishCountersDataResult.Success.ordinal(), cacheServer.call("MetricsMonitor", "PublishData", 1, "session", new CounterDataCollection()));
            // "other" is still refused, so metadata published for one session does not cover
            // another.
            assertEquals(PublishCountersDataResult.CounterMetadataMissing.ordinal(), cacheServer.call("MetricsMonitor", "PublishData", 1, "other", new CounterDataCollection()));
        }
        finally
        {
            // Runs in finally so the service stops even when an assertion fails.
            ServiceFixture.host.stopservice();
        }
    }
}
