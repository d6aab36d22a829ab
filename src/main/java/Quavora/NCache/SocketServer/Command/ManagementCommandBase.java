package Quavora.NCache.SocketServer.Command;

import Quavora.NCache.SocketServer.ClientManager;

import com.quavora.ncache.common.protobuf.ManagementCommandProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * A command run for a client; what it answers waits in the serialized response packets.
 */
public abstract class ManagementCommandBase
{
    private final List<byte[]> _serializedResponsePackets = new ArrayList<byte[]>();

    public abstract void ExecuteCommand(ClientManager clientManager, ManagementCommandProtocol.ManagementCommand command);

    public List<byte[]> getSerializedResponsePackets()
    {
        return _serializedResponsePackets;
    }
}
