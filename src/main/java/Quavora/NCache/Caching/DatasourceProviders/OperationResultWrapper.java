/*
 * Copies a provider's operation result into serializable fields when it is built. The status,
 * error and key are taken as they are. The operation's provider item is handed to
 * ProviderCacheItemWrapper, which serializes its value and, given a type info map, reads the
 * value's indexed attributes.
 */
package Quavora.NCache.Caching.DatasourceProviders;

import com.quavora.ncache.runtime.datasourceprovider.OperationResult;
import com.quavora.ncache.serialization.util.TypeInfoMap;

import java.io.Serializable;
import java.util.Map;

/**
 * A provider's operation result as it crosses the wire: the status, the error, and the
 * operation's key and item.
 */
public class OperationResultWrapper implements Serializable
{
    private final OperationResult.Status _status;
    private final String _error;
    private final String _key;
    private final ProviderCacheItemWrapper _item;

    /**
     * result.getOperation() must not be null; a null provider item is accepted, because the item
     * wrapper serializes null.
     */
    public OperationResultWrapper(OperationResult result, Map<String, String> parameters, TypeInfoMap typeInfoMap) throws Exception
    {
        _status = result.getStatus();
        _error = result.getError();
        _key = result.getOperation().getKey();
        _item = new ProviderCacheItemWrapper(result.getOperation().getProviderItem(), parameters, typeInfoMap);
    }

    public OperationResultWrapper(OperationResult result, Map<String, String> parameters) throws Exception
    {
        // Without a type info map, the item's query info stays empty.
        this(result, parameters, null);
    }

    public OperationResult.Status getStatus()
    {
        return _status;
    }

    public String getError()
    {
        return _error;
    }

    public String getKey()
    {
        return _key;
    }

    public ProviderCacheItemWrapper getItem()
    {
        return _item;
    }
}
