/*
 * Registers twenty types with CompactBinaryFormatter so that, when serialized, each goes out as a
 * small handle instead of a full class description. The handle is the type's position in the
 * formatter's registration list. So the service and the cache server must register the same types
 * in the same order before any bytes are exchanged.
 */
package Quavora.NCache.Util;

import Quavora.NCache.Caching.DatasourceProviders.DataStructureOperationWrapper;
import Quavora.NCache.Caching.DatasourceProviders.OperationResultWrapper;
import Quavora.NCache.Caching.DatasourceProviders.ProviderCacheItemWrapper;
import Quavora.NCache.Caching.DatasourceProviders.ProviderDataTypeItemWrapper;
import Quavora.NCache.Caching.DatasourceProviders.WriteOperationWrapper;
import Quavora.NCache.Common.CacheLoader.LoaderConfig;
import Quavora.NCache.Common.CacheLoader.LoaderStatusInfo;
import Quavora.NCache.Common.Enum.LoaderStatus;
import Quavora.NCache.Common.Monitoring.MetricsServer.APILogDataCollection;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeCacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.BridgeMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.CacheMetaData;
import Quavora.NCache.Common.Monitoring.MetricsServer.ClusterHealthData;

import com.quavora.ncache.common.monitoring.ClientMetaData;
import com.quavora.ncache.common.monitoring.CounterDataCollection;
import com.quavora.ncache.common.monitoring.CounterMetadataCollection;
import com.quavora.ncache.runtime.cacheloader.RefreshPreference;
import com.quavora.ncache.runtime.datasourceprovider.DistributedDataStructureType;
import com.quavora.ncache.runtime.datasourceprovider.OperationResult;
import com.quavora.ncache.serialization.standard.CompactBinaryFormatter;
import com.quavora.ncache.serialization.util.TypeInfoMap;

public class MiscUtil
{
    /**
     * Registers, in a fixed order, the service's types that cross the wire, so they go out as
     * compact types. Calling it again changes nothing.
     */
    public static void RegisterCompactTypes()
    {
        // Array order is the handle order. If nothing was registered before, LoaderConfig gets
        // handle 0 and ClusterHealthData gets 19. Inserting a type in the middle shifts every
        // later handle, so a peer with the old list decodes the wrong class.
        Class<?>[] types = {LoaderConfig.class, LoaderStatusInfo.class, LoaderStatus.class, RefreshPreference.class,
            WriteOperationWrapper.class, DataStructureOperationWrapper.class, OperationResultWrapper.class, OperationResult.Status.class,
            ProviderCacheItemWrapper.class, ProviderDataTypeItemWrapper.class, DistributedDataStructureType.class, TypeInfoMap.class,
            CacheMetaData.class, ClientMetaData.class, BridgeMetaData.class, BridgeCacheMetaData.class,
            CounterMetadataCollection.class, CounterDataCollection.class, APILogDataCollection.class, ClusterHealthData.class};
        for (Class<?> type : types)
        {
            // A type already in the list keeps its first handle, because registerCompactType adds
            // only types that are not yet present.
            CompactBinaryFormatter.registerCompactType(type);
        }
    }
}
