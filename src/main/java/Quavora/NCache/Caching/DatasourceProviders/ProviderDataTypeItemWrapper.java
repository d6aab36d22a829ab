/*
 * Stores a data structure item's type and its data, serialized by the compact formatter. The type
 * comes from the caller, not from the item.
 */
package Quavora.NCache.Caching.DatasourceProviders;

import com.quavora.ncache.runtime.datasourceprovider.DistributedDataStructureType;
import com.quavora.ncache.runtime.datasourceprovider.ProviderDataTypeItem;
import com.quavora.ncache.serialization.standard.CompactBinaryFormatter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * A provider's data structure as it crosses the wire: its type and its data, serialized.
 */
public class ProviderDataTypeItemWrapper implements Serializable
{
    private final DistributedDataStructureType _type;
    private final byte[] _data;

    public ProviderDataTypeItemWrapper(ProviderDataTypeItem<?> item, Map<String, String> parameters, DistributedDataStructureType type) throws IOException
    {
        _type = type;
        // A null item serializes null, so the wrapper still carries the type together with
        // whatever the formatter gives for null.
        _data = CompactBinaryFormatter.toByteBuffer(item == null ? null : item.getData(), null);
    }

    public DistributedDataStructureType getType()
    {
        return _type;
    }

    public byte[] getData()
    {
        return _data;
    }
}
