/*
 * Starts and stops the Java execution service. The constructor registers compact types and puts a
 * LoaderServer, a MetricsMonitor and a DSServer into CacheProvider. startSerivce then initializes
 * another DSServer, hands the loader to LoaderProvider, and starts a SocketServer with the Java
 * command manager on the configured address and port. stopservice stops listening, then stops the
 * server, logging each failure instead of throwing. The socket server, loader and DSServer are
 * held in static fields, so all instances share them.
 */
package Quavora.NCache.SocketServer;

import Quavora.NCache.Common.Enum.EventType;
import Quavora.NCache.Common.Logger.EventLogger;
import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.Common.Logger.LoggerNames;
import Quavora.NCache.Management.CacheServer;
import Quavora.NCache.SocketServer.CacheLoader.LoaderProvider;

import Util.ExecutionServiceConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ExecutionHost
{

    private static SocketServer _socketServer;
    {
        ExecutionServiceConfiguration.load();
    }
    private String _bindedIp = ExecutionServiceConfiguration.getBindToIp();
    private boolean publishJmx = ExecutionServiceConfiguration.getIsJMXEnabled();
    private String logLevel = ExecutionServiceConfiguration.getLogLevel();
    private int _executionServicePort = ExecutionServiceConfiguration.getPort();
    private int sendBuffer = ExecutionServiceConfiguration.getSendBufferSize();
    private int receiveBuffer = ExecutionServiceConfiguration.getReceiveBufferSize();
    /**
     * Starts equal to the service port and is set to it again in StartLoader.
     */
    private int managementPort = ExecutionServiceConfiguration.getPort();
    private boolean isStopped = false;
    private static EventLogger _eventLogger;
    private ILogger _logger;
    private JavaCommandManager _javaCommandManager;
    private static ILoaderServer _loaderServer;
    private static DSServer _dsServer;

    
    /**
     * The DSServer given to CacheProvider here is not the one StartLoader initializes, but the
     * provider maps are static, so it uses the maps that initialize creates there.
     */
    public ExecutionHost(ILogger logger, EventLogger eventLogger) throws Exception
    {
        this._logger = logger;
        _eventLogger = eventLogger;
        CacheServer.RegisterCompactTypes();
        LoaderServer loaderServer = new LoaderServer(logger);
        _loaderServer = loaderServer;
        CacheProvider.setLoaderService(loaderServer);
        CacheProvider.setMetricService(new MetricsMonitor());
        CacheProvider.setDsService(new DSServer());
    }

    /**
     * Returns false rather than throwing when startup fails, after logging the message; the logger
     * is flushed either way.
     */
    public boolean startSerivce()
    {
        try
        {
            if (this._logger != null)
                this._logger.Info("NCache Java execution service is starting");

            StartLoader();
            if (this._logger != null)
                _logger.Info("NCache Java Execution Service has started.");
            _eventLogger.LogEvent("NCache Java Execution Service has started.", EventType.INFORMATION);

            return true;
        }
        catch (Exception exception)
        {
            if (this._logger != null)

                this._logger.Error("Unable to start service due to following error " + exception.getMessage());

            return false;
        }
        finally
        {
            if (this._logger != null)
                this._logger.Flush();

        }
    }

   
    /**
     * The DSServer is initialized before the socket server starts, so its static provider maps
     * exist by then. A failure in the address lookup or the server start is wrapped in a
     * RuntimeException, which startSerivce catches.
     */
    private void StartLoader() throws Exception
    {
        managementPort = _executionServicePort;
         _dsServer = new DSServer();
        _dsServer.initialize(_logger, "Error");
        LoaderProvider.setProvider(_loaderServer);
        try
        {
            _socketServer = new SocketServer(_executionServicePort, sendBuffer, receiveBuffer);
            _socketServer.Start(InetAddress.getByName(_bindedIp), LoggerNames.ExecutionService, "NCExecutionService", CommandManagerType.JavaCommandManager);
        }
        catch (UnknownHostException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing once an earlier call has stopped cleanly. StopListening and Stop each have
     * their own try, so a failure in the first still lets the second run. Failures are logged and
     * clear isNotException instead of propagating.
     */
    public void stopservice() throws Exception
    {
        if (isStopped)
            return;
        boolean isNotException = true;
        try
        {
            try
            {
                if (this._logger != null)
                {
                    this._logger.Info("Stopping listener ... ");
                }

                try
                {
                    _socketServer.StopListening();
                }
                catch (Exception ex)
                {
                    if (this._logger != null)
                    {
                        this._logger.Error("Unable to stop listener due to following error ");
                        this._logger.Error(ex.toString());
                    }
                    isNotException = false;
                }
                try
                {
                    _socketServer.Stop();
                }
                catch (Exception ex)
                {
                    if (this._logger != null)
                    {
                        this._logger.Error("Unable to stop connection listerner due to following error ");
                        this._logger.Error(ex.toString());
                    }
                    isNotException = false;
                }

            }
            catch (Exception ex)
            {
                if (this._logger != null)
                {
                    this._logger.Error("An error occured while stopping NCache Java executing service.");
                    this._logger.Error(ex.toString());
                }
                isNotException = false;
            }
        }
        finally
        {
            // isStopped is set only when a logger exists and both steps succeeded; otherwise a
            // later call runs the stop steps again.
            if (this._logger != null && isNotException)
            {
                this._logger.Info("NCache Java execution has stopped.");
                _eventLogger.LogEvent("NCache Java execution service has stopped.", EventType.INFORMATION);
                isStopped = true;
            }
        }
    }

}
