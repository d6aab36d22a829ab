package com.quavora.ncache.runtime.datasourceprovider;

/**
 * A change to an element of a data structure; the item holds the element.
 */
public class DataStructureWriteOperation extends WriteOperation
{
    private final DistributedDataStructureType _dataStructureType;

    public DataStructureWriteOperation(String key, ProviderCacheItem providerItem, WriteOperationType operationType, DistributedDataStructureType dataStructureType)
    {
        super(key, providerItem, operationType);
        _dataStructureType = dataStructureType;
    }

    public DistributedDataStructureType getDataStructureType()
    {
        return _dataStructureType;
    }
}
