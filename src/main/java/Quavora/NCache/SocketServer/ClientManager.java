package Quavora.NCache.SocketServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One client's connection. Its own thread reads the frames, each a 4-byte big-endian length and
 * that many bytes, and hands each to the command manager in turn.
 */
public class ClientManager
{
    private final Socket _socket;
    private final ICommandManager _commandManager;
    private final ClientDisposedCallback _disposedCallback;
    private final String _clientID;
    private final DataOutputStream _output;
    private volatile boolean _isCacheStopped;

    public ClientManager(Socket socket, ICommandManager commandManager, ClientDisposedCallback disposedCallback) throws IOException
    {
        _socket = socket;
        _commandManager = commandManager;
        _disposedCallback = disposedCallback;
        _clientID = socket.getRemoteSocketAddress().toString();
        _output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public String getClientID()
    {
        return _clientID;
    }

    public boolean getIsCacheStopped()
    {
        return _isCacheStopped;
    }

    DataOutputStream getOutput()
    {
        return _output;
    }

    public void Start()
    {
        Thread thread = new Thread(this::ReceiveCommands, "Client " + _clientID);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The end of the stream, or a failure to read or to answer, closes the connection.
     */
    private void ReceiveCommands()
    {
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(_socket.getInputStream())))
        {
            while (true)
            {
                byte[] frame = new byte[input.readInt()];
                input.readFully(frame);
                _commandManager.ProcessCommand(this, _commandManager.Deserialize(frame, frame.length));
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            dispose();
        }
    }

    public void dispose()
    {
        _isCacheStopped = true;
        try
        {
            _socket.close();
        }
        catch (IOException e)
        {
        }
        _disposedCallback.invoke(_clientID);
    }
}
