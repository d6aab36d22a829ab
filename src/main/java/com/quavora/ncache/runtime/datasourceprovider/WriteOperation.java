/*
 * Carries one change as a key, an item and an add, update or delete kind, all set once in the
 * constructor. The item may be null, as for deletes, and DataStructureWriteOperation adds a
 * structure type.
 */
package com.quavora.ncache.runtime.datasourceprovider;

import java.io.Serializable;

/**
 * A change that the cache hands to the write-through provider.
 */
public class WriteOperation implements Serializable
{
    private final String _key;
    private final ProviderCacheItem _providerItem;
    private final WriteOperationType _operationType;

    public WriteOperation(String key, ProviderCacheItem providerItem, WriteOperationType operationType)
    {
        _key = key;
        _providerItem = providerItem;
        _operationType = operationType;
    }

    public String getKey()
    {
        return _key;
    }

    public ProviderCacheItem getProviderItem()
    {
        return _providerItem;
    }

    public WriteOperationType getOperationType()
    {
        return _operationType;
    }
}
