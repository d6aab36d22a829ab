package Quavora.NCache.Caching.DatasourceProviders;

import com.quavora.ncache.runtime.ProviderClassLoader;
import com.quavora.ncache.runtime.datasourceprovider.WriteOperation;
import com.quavora.ncache.serialization.standard.CompactBinaryFormatter;

import java.io.IOException;
import java.io.Serializable;

/**
 * A write operation as it crosses the wire: serialized, so that it is read only where the
 * provider's classes are at hand.
 */
public class WriteOperationWrapper implements Serializable
{
    private final byte[] _operation;

    public WriteOperationWrapper(WriteOperation operation) throws IOException
    {
        _operation = CompactBinaryFormatter.toByteBuffer(operation, null);
    }

    /**
     * Reads the operation back, with the providers' classes.
     */
    public WriteOperation getDeserialize() throws IOException, ClassNotFoundException
    {
        return (WriteOperation) CompactBinaryFormatter.fromByteBuffer(_operation, ProviderClassLoader.getInstance());
    }
}
