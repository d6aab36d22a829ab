/*
 * Fake read-through and write-through provider in which every load builds a Product named after
 * the key. The batch load drops keys starting with "skip", and a data structure comes back as a
 * list of the key and the type's name. Writes succeed except deletes, and both batch writes handle
 * each operation through the single-operation method.
 */
package testdata;

import Quavora.NCache.SocketServer.RemoteBackingSource;

import com.quavora.ncache.runtime.datasourceprovider.DataStructureWriteOperation;
import com.quavora.ncache.runtime.datasourceprovider.DistributedDataStructureType;
import com.quavora.ncache.runtime.datasourceprovider.OperationResult;
import com.quavora.ncache.runtime.datasourceprovider.ProviderCacheItem;
import com.quavora.ncache.runtime.datasourceprovider.ProviderDataTypeItem;
import com.quavora.ncache.runtime.datasourceprovider.WriteOperation;
import com.quavora.ncache.runtime.datasourceprovider.WriteOperationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A provider for the tests: each key is a product of that name, keys starting with "skip" are not
 * in the source, and deletes fail. close() leaves a mark in the system properties.
 */
public class TestProvider implements RemoteBackingSource
{
    public void init(Map<String, String> parameters, String cacheId)
    {
    }

    public ProviderCacheItem loadFromSource(String key)
    {
        // Even a "skip" key is found when it is loaded alone; only the batch load filters it out.
        return new ProviderCacheItem(new Product(key));
    }

    public Map<String, ProviderCacheItem> loadFromSource(List<String> keys)
    {
        Map<String, ProviderCacheItem> items = new HashMap<>();
        for (String key : keys)
        {
            if (!key.startsWith("skip"))
            {
                items.put(key, loadFromSource(key));
            }
        }
        return items;
    }

    public ProviderDataTypeItem<?> loadDataStructureFromSource(String key, DistributedDataStructureType type)
    {
        // For key "l1" and List this gives [l1, List], since the enum does not override toString.
        return new ProviderDataTypeItem<>(List.of(key, type.toString()));
    }

    public OperationResult writeToDataSource(WriteOperation operation)
    {
        boolean delete = operation.getOperationType() == WriteOperationType.Delete;
        OperationResult result = new OperationResult(operation, delete ? OperationResult.Status.Failure : OperationResult.Status.Success);
        // The error stays null on success; a delete of key k2 gives "cannot delete k2".
        result.setError(delete ? "cannot delete " + operation.getKey() : null);
        return result;
    }

    public Collection<OperationResult> writeToDataSource(List<WriteOperation> operations)
    {
        List<OperationResult> results = new ArrayList<>();
        // Produces one result per operation, in the input order.
        operations.forEach(operation -> results.add(writeToDataSource(operation)));
        return results;
    }

    public Collection<OperationResult> writeDataStructureToDataSource(List<DataStructureWriteOperation> operations)
    {
        // The operations are copied into a List of the base type, because a List of the subtype
        // cannot be passed as one. The structure type is ignored.
        return writeToDataSource(new ArrayList<WriteOperation>(operations));
    }

    public void close()
    {
        // Tests read this mark after disposing the provider.
        System.setProperty("testdata.provider.closed", "true");
    }

    public static class Product implements Serializable
    {
        private final String name;

        Product(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return "Product " + name;
        }
    }
}
