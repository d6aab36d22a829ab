/*
 * Carries a data structure write operation as the parent's serialized bytes; getWrappedInstance
 * reads it back with the providers' class loader and casts it to the type it was built from.
 */
package Quavora.NCache.Caching.DatasourceProviders;

import com.quavora.ncache.runtime.datasourceprovider.DataStructureWriteOperation;

import java.io.IOException;

public class DataStructureOperationWrapper extends WriteOperationWrapper
{
    public DataStructureOperationWrapper(DataStructureWriteOperation operation) throws IOException
    {
        super(operation);
    }

    public DataStructureWriteOperation getWrappedInstance() throws IOException, ClassNotFoundException
    {
        return (DataStructureWriteOperation) getDeserialize();
    }
}
