package com.quavora.ncache.runtime.datasourceprovider;

import java.util.List;
import java.util.Map;

/**
 * What a user's read-through provider implements. Its jar is deployed in the cache's folder, and
 * the class needs a public constructor without arguments.
 */
public interface ReadThruProvider
{
    void init(Map<String, String> parameters, String cacheId) throws Exception;

    ProviderCacheItem loadFromSource(String key) throws Exception;

    /**
     * Keys left out of the map are not in the source.
     */
    Map<String, ProviderCacheItem> loadFromSource(List<String> keys) throws Exception;

    ProviderDataTypeItem<?> loadDataStructureFromSource(String key, DistributedDataStructureType dataStructureType) throws Exception;

    void close() throws Exception;
}
