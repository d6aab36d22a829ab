/*
 * Checks that a connection to the started service keeps answering after a malformed frame and
 * after calls to an unknown overload or target. It also checks that connecting fails once the
 * service stops.
 */
package Quavora.NCache.SocketServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import Quavora.NCache.StandIn.CacheServerStandIn;

import java.net.ConnectException;

import org.junit.jupiter.api.Test;

class CommandChannelTest
{
    @Test
    void answersOnTheConfiguredPortThroughBadFramesAndErrorsUntilStopped() throws Exception
    {
        ServiceFixture.start();
        try (CacheServerStandIn cacheServer = ServiceFixture.connect())
        {
            // Initialize answers null on success.
            assertNull(cacheServer.call("LoaderServer", "Initialize", 1, null, "info"));
            assertEquals(true, cacheServer.call("LoaderServer", "IsRunning", 1));

            // Sends a one-byte frame that is no valid request; the next call proves the connection
            // still serves.
            cacheServer.send(new byte[] {-1});
            assertEquals(true, cacheServer.call("LoaderServer", "IsRunning", 1));

            Exception unknown = assertThrows(Exception.class, () -> cacheServer.call("LoaderServer", "IsRunning", 7));
            assertEquals("LoaderServer has no method IsRunning with overload 7", unknown.getMessage());
            Exception target = assertThrows(Exception.class, () -> cacheServer.call("Nobody", "IsRunning", 1));
            assertEquals("Unknown target object Nobody", target.getMessage());
            assertEquals(true, cacheServer.call("LoaderServer", "IsRunning", 1));
        }
        ServiceFixture.host.stopservice();
        // Once the service is stopped, nothing listens on the port, so connecting is refused.
        assertThrows(ConnectException.class, ServiceFixture::connect);
    }
}
