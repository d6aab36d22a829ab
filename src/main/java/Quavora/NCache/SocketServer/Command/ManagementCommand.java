/*
 * Turns a management request into a method call. Each argument is deserialized with the compact
 * formatter, the object name picks one of three RPC services from CacheProvider, and
 * InvokeMethodOnTarget runs the named overload. The response carries the request id and either the
 * serialized return value or an error text. It is queued as bytes in the base class's response
 * packets, not sent here.
 */
package Quavora.NCache.SocketServer.Command;

import Quavora.NCache.Common.RPCFramework.RPCService;
import Quavora.NCache.SocketServer.CacheProvider;
import Quavora.NCache.SocketServer.ClientManager;

import com.google.protobuf.ByteString;
import com.quavora.ncache.common.protobuf.ManagementCommandProtocol;
import com.quavora.ncache.serialization.standard.CompactBinaryFormatter;

/**
 * Calls the method that the command names on its target object, and answers the serialized
 * return value, or the error's message.
 */
public class ManagementCommand extends ManagementCommandBase
{
    /**
     * A missing command, one that did not parse, gets no answer.
     */
    @Override
    public void ExecuteCommand(ClientManager clientManager, ManagementCommandProtocol.ManagementCommand command)
    {
        if (command == null)
        {
            return;
        }
        // The request id is set before anything can fail, so error responses still match their
        // request.
        ManagementCommandProtocol.ManagementResponse.Builder response = ManagementCommandProtocol.ManagementResponse.newBuilder().setRequestId(command.getRequestId());
        try
        {
            Object[] arguments = new Object[command.getArgumentsCount()];
            for (int i = 0; i < arguments.length; i++)
            {
                arguments[i] = CompactBinaryFormatter.fromByteBuffer(command.getArguments(i).toByteArray(), (String) null);
            }
            // getService runs inside the try, so an unknown object name also comes back as an
            // error response rather than being thrown to the caller.
            Object value = getService(command.getObjectName()).InvokeMethodOnTarget(command.getMethodName(), command.getOverload(), arguments);
            response.setReturnValue(ByteString.copyFrom(CompactBinaryFormatter.toByteBuffer(value, null)));
        }
        catch (Exception e)
        {
            // An exception's message can be null, as with NullPointerException; toString then
            // gives at least the class name.
            response.setError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        getSerializedResponsePackets().add(response.build().toByteArray());
    }

    private static RPCService<?> getService(String objectName)
    {
        // Names match exactly, including case. A null name makes the switch throw
        // NullPointerException, which the caller's catch turns into an error response.
        switch (objectName)
        {
            case "LoaderServer":
                return CacheProvider.getLoaderService();
            case "DSServer":
                return CacheProvider.getDsService();
            case "MetricsMonitor":
                return CacheProvider.getMetricService();
            default:
                throw new IllegalArgumentException("Unknown target object " + objectName);
        }
    }
}
