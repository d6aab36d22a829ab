/*
 * Callback that receives a client id through its single invoke method.
 */
package Quavora.NCache.SocketServer;

public interface ClientDisposedCallback
{
    void invoke(String clientID) ;
}
