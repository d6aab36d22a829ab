package com.quavora.ncache.runtime.datasourceprovider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * What a user's write-through provider implements. Its jar is deployed in the cache's folder, and
 * the class needs a public constructor without arguments.
 */
public interface WriteThruProvider
{
    void init(Map<String, String> parameters, String cacheId) throws Exception;

    OperationResult writeToDataSource(WriteOperation operation) throws Exception;

    Collection<OperationResult> writeToDataSource(List<WriteOperation> operations) throws Exception;

    Collection<OperationResult> writeDataStructureToDataSource(List<DataStructureWriteOperation> operations) throws Exception;

    void close() throws Exception;
}
