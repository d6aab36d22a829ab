/*
 * Static registry for the CacheServer and for the RPCService wrappers built around it and around
 * the loader, metrics and data source handlers, so any server code can reach them without passing
 * references around.
 */
package Quavora.NCache.SocketServer;

import Quavora.NCache.Common.RPCFramework.DotNetRPC.TargetObject;
import Quavora.NCache.Common.RPCFramework.RPCService;
import Quavora.NCache.Management.CacheServer;

/** 
 Centralized location for keeping the CacheServer and the RPC services built around it and the other server handlers. 
 It can be queried anywhere inside the server. 
*/
public final class CacheProvider
{
    private static CacheServer _cacheServer;
    private static LoaderServer _serverHandler;
    
    
    private static RPCService<CacheServer> _managementRpcService;
    private static RPCService<LoaderServer> _loaderRPCService;

    private static RPCService<MetricsMonitor> _metricRPCService;
    private static RPCService<DSServer> _dsRPCService;
    



    public static CacheServer getProvider() 
    { 
        return _cacheServer;
    }
    /**
     * Also rebuilds the management RPC service around the new server, so the provider and its RPC
     * wrapper always refer to the same object.
     */
    public static void setProvider(CacheServer value)
    {
        _cacheServer = value; 
        _managementRpcService = new RPCService<CacheServer>(new TargetObject(value));

    }
    
    /**
     * Returns null until setProvider has run; each other getter is likewise null until its setter
     * is called.
     */
    public static RPCService<CacheServer> getManagementRPCService()
    {
        return _managementRpcService;
    }
    
    public static RPCService<LoaderServer> getLoaderService() {
        return _loaderRPCService;
    }
    /**
     * Only the RPC wrapper is kept here; the LoaderServer itself is not stored in this class.
     */
    public static void setLoaderService(LoaderServer value) {
        _loaderRPCService = new RPCService<LoaderServer>(new TargetObject(value));
    }

    public static RPCService<MetricsMonitor> getMetricService()
    {
        return _metricRPCService;
    }
    
    public static void setMetricService(MetricsMonitor value) {
        _metricRPCService = new RPCService<MetricsMonitor>(new TargetObject(value));
    }

    public static RPCService<DSServer> getDsService()
    {
        return _dsRPCService;
    }

    public static void setDsService(DSServer value) {

        _dsRPCService = new RPCService<DSServer>(new TargetObject(value));
    }
}
