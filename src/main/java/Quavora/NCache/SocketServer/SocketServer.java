/*
 * Start picks the command manager, binds the listener and runs an accept loop on a thread of its
 * own. Each accepted socket gets a ClientManager, registered under its remote address and removed
 * through the disposal callback. StopListening closes the listener, which ends the loop, and Stop
 * disposes every client still registered.
 */
package Quavora.NCache.SocketServer;

import Quavora.NCache.Common.Logger.LoggerNames;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on a port and gives each client that connects a ClientManager of its own.
 */
public class SocketServer
{
    private final int _port;
    private final int _sendBuffer;
    private final int _receiveBuffer;
    /**
     * Concurrent because the accept thread adds clients while each client's thread removes itself
     * on disposal.
     */
    private final Map<String, ClientManager> _clients = new ConcurrentHashMap<String, ClientManager>();
    private ServerSocket _listener;
    private ICommandManager _commandManager;

    public SocketServer(int port, int sendBuffer, int receiveBuffer)
    {
        _port = port;
        _sendBuffer = sendBuffer;
        _receiveBuffer = receiveBuffer;
    }

    public void Start(InetAddress bindIp, LoggerNames loggerName, String serverName, CommandManagerType commandManagerType) throws IOException
    {
        // Only the Java command manager is served; any other type throws before a socket is
        // opened.
        switch (commandManagerType)
        {
            case JavaCommandManager:
                _commandManager = new JavaCommandManager();
                break;
            default:
                throw new IllegalArgumentException(serverName + " does not serve " + commandManagerType + " commands");
        }
        _listener = new ServerSocket();
        // Set on the listener before binding, so that the accepted sockets take it on.
        _listener.setReceiveBufferSize(_receiveBuffer);
        _listener.bind(new InetSocketAddress(bindIp, _port));
        new Thread(this::AcceptClients, serverName + " listener").start();
    }

    private void AcceptClients()
    {
        while (!_listener.isClosed())
        {
            try
            {
                // After StopListening closes the listener, accept throws, the exception is
                // ignored, and the loop test then sees the closed listener and exits.
                Socket socket = _listener.accept();
                socket.setSendBufferSize(_sendBuffer);
                // _clients::remove runs with the client's id when that client disposes, which
                // drops its entry.
                ClientManager client = new ClientManager(socket, _commandManager, _clients::remove);
                _clients.put(client.getClientID(), client);
                client.Start();
            }
            catch (IOException e)
            {
            }
        }
    }

    public void StopListening() throws IOException
    {
        _listener.close();
    }

    public void Stop()
    {
        // Copied first because each dispose removes its client from the map through the callback.
        for (ClientManager client : new ArrayList<ClientManager>(_clients.values()))
        {
            client.dispose();
        }
    }
}
