package Quavora.NCache.StandIn;

import Quavora.NCache.Management.CacheServer;

import com.google.protobuf.ByteString;
import com.quavora.ncache.common.protobuf.ManagementCommandProtocol;
import com.quavora.ncache.serialization.standard.CompactBinaryFormatter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.StringJoiner;

/**
 * A stand-in for the cache server that drives the execution service; the cache server itself is
 * not rebuilt here. It connects, sends commands with their arguments, and gives back each reply's
 * value, or throws its error.
 */
public class CacheServerStandIn implements AutoCloseable
{
    private final Socket _socket;
    private final DataInputStream _input;
    private final DataOutputStream _output;
    private long _requestId;

    public CacheServerStandIn(String host, int port) throws IOException
    {
        CacheServer.RegisterCompactTypes();
        _socket = new Socket(host, port);
        _input = new DataInputStream(new BufferedInputStream(_socket.getInputStream()));
        _output = new DataOutputStream(_socket.getOutputStream());
    }

    public Object call(String objectName, String methodName, int overload, Object... arguments) throws Exception
    {
        ManagementCommandProtocol.ManagementCommand.Builder command = ManagementCommandProtocol.ManagementCommand.newBuilder()
                .setRequestId(++_requestId).setObjectName(objectName).setMethodName(methodName).setOverload(overload);
        for (Object argument : arguments)
        {
            command.addArguments(ByteString.copyFrom(CompactBinaryFormatter.toByteBuffer(argument, null)));
        }
        send(command.build().toByteArray());
        byte[] frame = new byte[_input.readInt()];
        _input.readFully(frame);
        ManagementCommandProtocol.ManagementResponse response = ManagementCommandProtocol.ManagementResponse.parseFrom(frame);
        if (response.getRequestId() != _requestId)
        {
            throw new IOException("Reply to request " + response.getRequestId() + " while waiting for " + _requestId);
        }
        if (!response.getError().isEmpty())
        {
            throw new Exception(response.getError());
        }
        return CompactBinaryFormatter.fromByteBuffer(response.getReturnValue().toByteArray(), (String) null);
    }

    /**
     * Sends one frame as it is.
     */
    public void send(byte[] frame) throws IOException
    {
        _output.writeInt(frame.length);
        _output.write(frame);
        _output.flush();
    }

    @Override
    public void close() throws IOException
    {
        _socket.close();
    }

    /**
     * Arguments: host port object method overload [argument ...]. Each argument is sent as a
     * string, but null as null. Prints the value, or the error.
     */
    public static void main(String[] args) throws Exception
    {
        try (CacheServerStandIn cacheServer = new CacheServerStandIn(args[0], Integer.parseInt(args[1])))
        {
            Object[] arguments = Arrays.stream(args, 5, args.length).map(argument -> argument.equals("null") ? null : argument).toArray();
            System.out.println(describe(cacheServer.call(args[2], args[3], Integer.parseInt(args[4]), arguments)));
        }
        catch (Exception e)
        {
            System.out.println("error: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Shows bytes as the value they hold where the classes are at hand, maps entry by entry, and
     * the service's own types by their getters.
     */
    public static String describe(Object value) throws Exception
    {
        if (value instanceof byte[])
        {
            try
            {
                return describe(CompactBinaryFormatter.fromByteBuffer((byte[]) value, (String) null));
            }
            catch (ClassNotFoundException e)
            {
                return ((byte[]) value).length + " bytes of " + e.getMessage();
            }
        }
        StringJoiner parts = new StringJoiner(", ", "{", "}");
        if (value instanceof Map)
        {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                parts.add(entry.getKey() + "=" + describe(entry.getValue()));
            }
            return parts.toString();
        }
        if (value == null || value.getClass().isEnum() || !value.getClass().getName().startsWith("Quavora."))
        {
            return String.valueOf(value);
        }
        for (Method getter : value.getClass().getMethods())
        {
            if (getter.getName().startsWith("get") && getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class)
            {
                parts.add(getter.getName().substring(3) + "=" + describe(getter.invoke(value)));
            }
        }
        return value.getClass().getSimpleName() + parts;
    }
}
