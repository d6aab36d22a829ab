/*
 * Loads the configuration, builds a logger at the configured level with an event logger over it,
 * and starts the host. A failed start ends the process with status 1 before any shutdown hook is
 * registered.
 */
package Quavora.NCache.SocketServer;

import Quavora.NCache.Common.Logger.EventLogger;
import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.Common.Logger.LoggerNames;
import Quavora.NCache.Common.Logger.ServiceLogger;

import Util.ExecutionServiceConfiguration;

/**
 * Starts the service, and stops it when the process is asked to end.
 */
public class ExecutionService
{
    public static void main(String[] args) throws Exception
    {
        ExecutionServiceConfiguration.load();
        ILogger logger = new ServiceLogger(LoggerNames.ExecutionService, ExecutionServiceConfiguration.getLogLevel());
        ExecutionHost host = new ExecutionHost(logger, new EventLogger(logger));
        if (!host.startSerivce())
        {
            System.exit(1);
        }
        // Runs when the JVM shuts down. A failure to stop is logged and not rethrown, so the flush
        // still runs.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try
            {
                host.stopservice();
            }
            catch (Exception e)
            {
                logger.Error(e.toString());
            }
            logger.Flush();
        }));
    }
}
