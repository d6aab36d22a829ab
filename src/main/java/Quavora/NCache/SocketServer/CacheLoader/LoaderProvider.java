/*
 * Holds one process-wide loader server in a static field, set and read through plain static
 * accessors without synchronization.
 */
package Quavora.NCache.SocketServer.CacheLoader;

import Quavora.NCache.SocketServer.ILoaderServer;

public class LoaderProvider {
    private static ILoaderServer _loaderServer;

    public static ILoaderServer getProvider(){
        return _loaderServer;
    }

    public static void setProvider(ILoaderServer value){
        _loaderServer= value;
    }
}
