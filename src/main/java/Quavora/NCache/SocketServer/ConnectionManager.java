package Quavora.NCache.SocketServer;

import java.io.DataOutputStream;
import java.io.IOException;

public class ConnectionManager
{
    /**
     * Writes one whole frame to the client: the length, then the bytes.
     */
    public static void AssureSend(ClientManager clientManager, byte[] buffer) throws IOException
    {
        DataOutputStream output = clientManager.getOutput();
        synchronized (output)
        {
            output.writeInt(buffer.length);
            output.write(buffer);
            output.flush();
        }
    }
}
