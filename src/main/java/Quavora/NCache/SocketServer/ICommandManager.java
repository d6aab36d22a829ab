/*
 * Contract for turning received bytes into a command object and then executing that command for a
 * client.
 */
package Quavora.NCache.SocketServer;

public interface ICommandManager {

    void ProcessCommand(ClientManager clientManager, Object cmd) throws Exception;

    Object Deserialize(byte[] buffer, long commandSize);
}
