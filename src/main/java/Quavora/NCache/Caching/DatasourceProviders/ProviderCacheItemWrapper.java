/*
 * Serializes a cache item's value with the compact formatter when the wrapper is built. When a
 * type info map is given, it copies each attribute listed for the value's class into the query
 * info map, reading the field by reflection.
 */
package Quavora.NCache.Caching.DatasourceProviders;

import com.quavora.ncache.runtime.datasourceprovider.ProviderCacheItem;
import com.quavora.ncache.serialization.standard.CompactBinaryFormatter;
import com.quavora.ncache.serialization.util.TypeInfoMap;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A provider's item as it crosses the wire: its value serialized, and the value's indexed
 * attributes, by the type info map when there is one.
 */
public class ProviderCacheItemWrapper implements Serializable
{
    private final byte[] _value;
    private final HashMap<String, Object> _queryInfo = new HashMap<String, Object>();

    public ProviderCacheItemWrapper(ProviderCacheItem item, Map<String, String> parameters, TypeInfoMap typeInfoMap) throws Exception
    {
        // A null item and an item with a null value both serialize null and skip the attribute
        // scan.
        Object value = item == null ? null : item.getValue();
        _value = CompactBinaryFormatter.toByteBuffer(value, null);
        if (value != null && typeInfoMap != null)
        {
            for (String attribute : typeInfoMap.getAttributes(value.getClass().getName()))
            {
                // getDeclaredField sees only fields declared on the value's own class, so an
                // attribute inherited from a superclass throws NoSuchFieldException and the
                // wrapper is not built.
                Field field = value.getClass().getDeclaredField(attribute);
                // Needed so that private fields can be read.
                field.setAccessible(true);
                _queryInfo.put(attribute, field.get(value));
            }
        }
    }

    public byte[] getValue()
    {
        return _value;
    }

    public Map<String, Object> getQueryInfo()
    {
        return _queryInfo;
    }
}
