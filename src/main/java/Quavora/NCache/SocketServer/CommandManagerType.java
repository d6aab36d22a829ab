/*
 * Names the three kinds of command manager; ExecutionHost starts its socket server with
 * JavaCommandManager.
 */
package Quavora.NCache.SocketServer;

public enum CommandManagerType
{

    NCacheManagement,
    NCacheClient,
    JavaCommandManager
}
