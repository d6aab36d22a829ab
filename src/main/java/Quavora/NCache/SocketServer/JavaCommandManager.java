/*
 * Executes management commands received from a client. Deserialize parses raw bytes into a
 * protobuf ManagementCommand. ProcessCommand runs that command through a new ManagementCommand
 * handler and then sends each serialized response packet back over the client's connection.
 */
package Quavora.NCache.SocketServer;

import Quavora.NCache.SocketServer.Command.ManagementCommand;
import Quavora.NCache.SocketServer.Command.ManagementCommandBase;

import com.quavora.ncache.common.protobuf.ManagementCommandProtocol;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Iterator;

public class JavaCommandManager implements ICommandManager {

    @Override
    public void ProcessCommand(ClientManager clientManager, Object cmd) throws Exception {

        // Any other object becomes null, and that null is still passed to ExecuteCommand.
        ManagementCommandProtocol.ManagementCommand command = cmd instanceof ManagementCommandProtocol.ManagementCommand ? (ManagementCommandProtocol.ManagementCommand) cmd : null;
        ManagementCommandBase inComingCommand = new ManagementCommand();
        inComingCommand.ExecuteCommand(clientManager, command);

        // Responses are dropped when there is no client, no packet list, or the client's cache has
        // stopped; otherwise they are sent one by one in list order.
        if (clientManager != null && inComingCommand.getSerializedResponsePackets() != null && !clientManager.getIsCacheStopped()) {
            Iterator packet = inComingCommand.getSerializedResponsePackets().iterator();
            while (packet.hasNext()) {
                byte[] response = (byte[]) packet.next(); // since we dont need to change it, so no local copy is taken;
                ConnectionManager.AssureSend(clientManager, response);
            }
        }
    }

    @Override
    public Object Deserialize(byte[] buffer, long commandSize) {
        try {
            // Malformed bytes are swallowed and yield null, which ProcessCommand would pass on to
            // the handler as a null command.
            return ManagementCommandProtocol.ManagementCommand.parseFrom(buffer);
        } catch (InvalidProtocolBufferException e) {

        }
        return null;

    }

}
