/*
 * start() fills the static home, port and host, which connect(), deploy() and the tests'
 * stopservice() call then read, so start() must run first.
 */
package Quavora.NCache.SocketServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Quavora.NCache.Common.Logger.EventLogger;
import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.Common.Logger.LoggerNames;
import Quavora.NCache.Common.Logger.ServiceLogger;
import Quavora.NCache.StandIn.CacheServerStandIn;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.spi.ToolProvider;

/**
 * Starts the service as its main does, with a settings file that names a free port and a home of
 * its own, and deploys test data classes for a cache as a jar in that home.
 */
final class ServiceFixture
{
    static Path home;
    static int port;
    static ExecutionHost host;

    static void start() throws Exception
    {
        home = Files.createTempDirectory("execution-service");
        // Port 0 asks the OS for a free port; the probe closes at once so the service can bind
        // that number.
        try (ServerSocket probe = new ServerSocket(0))
        {
            port = probe.getLocalPort();
        }
        Path settings = Files.writeString(home.resolve("settings.properties"), "Port=" + port + "\nLogLevel=error\n");
        // These JVM-wide properties are set before the host is built, so each start() overrides
        // the previous run's settings and home.
        System.setProperty("executionservice.config", settings.toString());
        System.setProperty("nchome", home.toString());
        ILogger logger = new ServiceLogger(LoggerNames.ExecutionService, "error");
        host = new ExecutionHost(logger, new EventLogger(logger));
        // Fails the test when the host reports that it could not start.
        assertTrue(host.startSerivce());
    }

    static CacheServerStandIn connect() throws Exception
    {
        return new CacheServerStandIn("localhost", port);
    }

    static void deploy(String cacheId, String testDataClass) throws Exception
    {
        // Each deploy gets its own classes folder, so compiling a second class never mixes with
        // earlier output.
        Path classes = Files.createTempDirectory(home, "classes");
        String source = "src/test/data/testdata/" + testDataClass + ".java";
        // Compiles one test source against target/classes; null streams mean standard in, out and
        // err, and 0 means success.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", "target/classes", "-d", classes.toString(), source));
        // createDirectories tolerates an existing folder, so deploying A and B to one cache leaves
        // A.jar and B.jar side by side.
        Path folder = Files.createDirectories(home.resolve("deploy").resolve(cacheId));
        // -C with "." packs the classes folder's contents at the jar's root, keeping package
        // folders intact.
        assertEquals(0, ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "cf", folder.resolve(testDataClass + ".jar").toString(), "-C", classes.toString(), "."));
    }
}
