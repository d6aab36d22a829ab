/*
 * Exercises the DSServer target over the command channel for one cache. Setup deploys the
 * TestProvider jar, then registers a read-through provider "Reader" and a write-through provider
 * "Writer" from the same class. All tests share that connection and those providers, and each
 * later call names a provider and a cache. Returned item values arrive as serialized bytes, which
 * value() decodes.
 */
package Quavora.NCache.SocketServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import Quavora.NCache.Caching.DatasourceProviders.DataStructureOperationWrapper;
import Quavora.NCache.Caching.DatasourceProviders.OperationResultWrapper;
import Quavora.NCache.Caching.DatasourceProviders.ProviderCacheItemWrapper;
import Quavora.NCache.Caching.DatasourceProviders.ProviderDataTypeItemWrapper;
import Quavora.NCache.Caching.DatasourceProviders.WriteOperationWrapper;
import Quavora.NCache.StandIn.CacheServerStandIn;

import com.quavora.ncache.runtime.datasourceprovider.DataStructureWriteOperation;
import com.quavora.ncache.runtime.datasourceprovider.DistributedDataStructureType;
import com.quavora.ncache.runtime.datasourceprovider.OperationResult;
import com.quavora.ncache.runtime.datasourceprovider.ProviderCacheItem;
import com.quavora.ncache.runtime.datasourceprovider.WriteOperation;
import com.quavora.ncache.runtime.datasourceprovider.WriteOperationType;
import com.quavora.ncache.serialization.standard.CompactBinaryFormatter;
import com.quavora.ncache.serialization.util.TypeInfoMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DSServerTest
{
    /**
     * Used both to route calls to this cache's providers and to let decoding find classes from the
     * cache's deployed jar.
     */
    private static final String Cache = "Products";
    private static CacheServerStandIn _cacheServer;

    @BeforeAll
    static void start() throws Exception
    {
        ServiceFixture.start();
        // The jar must be deployed before the providers are initialized, since init names
        // TestProvider.jar.
        ServiceFixture.deploy(Cache, "TestProvider");
        _cacheServer = ServiceFixture.connect();
        init("Reader", "readThru", "testdata.TestProvider");
        init("Writer", "writeThru", "testdata.TestProvider");
    }

    @AfterAll
    static void stop() throws Exception
    {
        _cacheServer.close();
        ServiceFixture.host.stopservice();
    }

    private static Object init(String providerName, String providerType, String className) throws Exception
    {
        HashMap<String, String> properties = new HashMap<>(Map.of("class-name", className, "assembly-name", "TestProvider.jar"));
        // Init overload 1 takes an empty map, the cache, the provider's name and kind, and its
        // class and jar properties. It answers null on success.
        return _cacheServer.call("DSServer", "Init", 1, new HashMap<String, String>(), Cache, providerName, providerType, properties);
    }

    private static Object call(String method, int overload, Object... arguments) throws Exception
    {
        return _cacheServer.call("DSServer", method, overload, arguments);
    }

    private static String value(byte[] bytes) throws Exception
    {
        // Decoding with the cache id lets Product resolve from the deployed jar. String.valueOf
        // then gives its toString, e.g. "Product p1".
        return String.valueOf(CompactBinaryFormatter.fromByteBuffer(bytes, Cache));
    }

    @Test
    void loadsOneKeySeveralKeysAndADataStructure() throws Exception
    {
        assertEquals("Product p1", value(((ProviderCacheItemWrapper) call("LoadFromSource", 1, "p1", "Reader", Cache)).getValue()));

        // Overload 2 loads an array of keys. TestProvider drops "skip-p3", so only p2 comes back.
        Map<?, ?> items = (Map<?, ?>) call("LoadFromSource", 2, new String[] {"p2", "skip-p3"}, "Reader", Cache);
        assertEquals(List.of("p2"), List.copyOf(items.keySet()));
        assertEquals("Product p2", value(((ProviderCacheItemWrapper) items.get("p2")).getValue()));

        // The structure type goes out as its number, 1 for List, and comes back as the enum.
        ProviderDataTypeItemWrapper list = (ProviderDataTypeItemWrapper) call("LoadDataTypeFromSource", 1, "l1", DistributedDataStructureType.List.getValue(), "Reader", Cache);
        assertEquals(DistributedDataStructureType.List, list.getType());
        assertEquals("[l1, List]", value(list.getData()));
    }

    @Test
    void writesOneOperationSeveralAndDataStructureOperations() throws Exception
    {
        WriteOperationWrapper add = new WriteOperationWrapper(new WriteOperation("k1", new ProviderCacheItem("v1"), WriteOperationType.Add));
        OperationResultWrapper result = (OperationResultWrapper) call("WriteToDataSource", 1, add, "Writer", Cache);
        assertEquals(OperationResult.Status.Success, result.getStatus());
        // The result carries back the written item, whose value decodes to "v1".
        assertEquals("v1", value(result.getItem().getValue()));

        // Builds a batch keyed "a" and "b", in which the add succeeds and the delete of k2 fails.
        HashMap<String, WriteOperationWrapper> operations = new HashMap<>(Map.of("a", add, "b", new WriteOperationWrapper(new WriteOperation("k2", null, WriteOperationType.Delete))));
        Map<?, ?> results = (Map<?, ?>) call("WriteToDataSource", 2, operations, "Writer", Cache);
        assertEquals(2, results.size());
        // Results come back keyed 0 and 1, and the test picks the k2 result from either position.
        OperationResultWrapper first = (OperationResultWrapper) results.get(0);
        OperationResultWrapper delete = (OperationResultWrapper) (first.getKey().equals("k2") ? first : results.get(1));
        assertEquals(OperationResult.Status.Failure, delete.getStatus());
        assertEquals("cannot delete k2", delete.getError());

        DataStructureOperationWrapper element = new DataStructureOperationWrapper(new DataStructureWriteOperation("l1", new ProviderCacheItem("e1"), WriteOperationType.Add, DistributedDataStructureType.List));
        // Data-structure changes go through overload 3 with a trailing true. TestProvider passes
        // them to the plain write, so the list add succeeds.
        Map<?, ?> elementResults = (Map<?, ?>) call("WriteToDataSource", 3, new HashMap<>(Map.of("a", element)), "Writer", Cache, true);
        assertEquals(OperationResult.Status.Success, ((OperationResultWrapper) elementResults.get(0)).getStatus());
    }

    @Test
    void theCachesTypeInfoMapShowsInTheNextLoad() throws Exception
    {
        TypeInfoMap typeInfoMap = new TypeInfoMap();
        // The binary name, with $, names the nested Product class.
        typeInfoMap.addType("testdata.TestProvider$Product", "name");
        call("SetCacheTypeInfoMap", 1, Cache, typeInfoMap);
        // The next load's query info maps the indexed attribute to the product's field value.
        assertEquals(Map.of("name", "p4"), ((ProviderCacheItemWrapper) call("LoadFromSource", 1, "p4", "Reader", Cache)).getQueryInfo());
    }

    @Test
    void aSecondProviderLoadsAndADisposedOneIsGone() throws Exception
    {
        // A second provider under another name sits beside Reader for the same cache.
        assertNull(init("Second", "readThru", "testdata.TestProvider"));
        assertEquals("Product p5", value(((ProviderCacheItemWrapper) call("LoadFromSource", 1, "p5", "Second", Cache)).getValue()));
        call("Dispose", 1, "Second", Cache, "readThru");
        // TestProvider.close sets this mark, so the check proves Dispose closed the provider.
        assertEquals("true", System.getProperty("testdata.provider.closed"));
        // A disposed provider answers like one that was never initialized.
        assertEquals("Given provider is not initialized", assertThrows(Exception.class, () -> call("LoadFromSource", 1, "p5", "Second", Cache)).getMessage());
    }

    @Test
    void answersWhyACallCannotBeServed() throws Exception
    {
        // A class that cannot be found is reported by its name alone.
        assertEquals("testdata.Missing", assertThrows(Exception.class, () -> init("Missing", "readThru", "testdata.Missing")).getMessage());
        // No DistributedDataStructureType has the value 99.
        assertEquals("No enum constant with value: 99", assertThrows(Exception.class, () -> call("LoadDataTypeFromSource", 1, "l1", 99, "Reader", Cache)).getMessage());
        // Providers belong to a cache: Reader exists only for Products.
        assertEquals("Given provider is not initialized", assertThrows(Exception.class, () -> call("LoadFromSource", 1, "p1", "Reader", "other-cache")).getMessage());
    }
}
