/*
 * Hosts read-through and write-through data source providers for caches and serves calls on them.
 * initialize must run first: it registers compact types and creates the two static maps, keyed by
 * lower-cased cache id, that hold one DataProviders per cache. init loads a provider class from
 * the cache's deploy folder through the shared ProviderClassLoader and stores the instance. The
 * write, load and close methods look up the cache's DataProviders and fail with "Given provider is
 * not initialized" when it is absent. They wrap provider results with that cache's parameters and,
 * for the non-data-structure calls, the TypeInfoMap set by setCacheTypeInfoMap.
 */
package Quavora.NCache.SocketServer;

import Quavora.NCache.Caching.DatasourceProviders.DataProviders;
import Quavora.NCache.Caching.DatasourceProviders.DataStructureOperationWrapper;
import Quavora.NCache.Caching.DatasourceProviders.OperationResultWrapper;
import Quavora.NCache.Caching.DatasourceProviders.ProviderCacheItemWrapper;
import Quavora.NCache.Caching.DatasourceProviders.ProviderDataTypeItemWrapper;
import Quavora.NCache.Caching.DatasourceProviders.WriteOperationWrapper;
import Quavora.NCache.Common.DirectoryUtil;
import Quavora.NCache.Common.Logger.ILogger;
import Quavora.NCache.Common.RPCFramework.TargetMethodAttribute;
import Quavora.NCache.Util.MiscUtil;

import com.quavora.ncache.runtime.ProviderClassLoader;
import com.quavora.ncache.runtime.datasourceprovider.DataStructureWriteOperation;
import com.quavora.ncache.runtime.datasourceprovider.DistributedDataStructureType;
import com.quavora.ncache.runtime.datasourceprovider.OperationResult;
import com.quavora.ncache.runtime.datasourceprovider.ProviderCacheItem;
import com.quavora.ncache.runtime.datasourceprovider.ReadThruProvider;
import com.quavora.ncache.runtime.datasourceprovider.WriteOperation;
import com.quavora.ncache.runtime.datasourceprovider.WriteThruProvider;
import com.quavora.ncache.runtime.exceptions.ConfigurationException;
import com.quavora.ncache.serialization.util.TypeInfoMap;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSServer
{
    private ILogger logger;
    private String loggerLevel;

    /**
     * Write-through providers per lower-cased cache id; static, so every DSServer instance shares
     * it, and null until initialize runs.
     */
    static Map<String, DataProviders> cacheWriteThruMap;

    /**
     * Read-through counterpart of the write-through map, with the same keying and lifetime.
     */
    static Map<String, DataProviders> cacheReadThruMap;
    /**
     * TypeInfoMap per lower-cased cache id, filled by setCacheTypeInfoMap and dropped by close; it
     * is created at class load, so initialize, which resets only the two provider maps, leaves it
     * untouched.
     */
    private static final Map<String, TypeInfoMap> typeInfoMaps = new HashMap<String, TypeInfoMap>();

    /**
     * Reassigning the two maps drops every provider registered earlier by any instance. If
     * RegisterCompactTypes throws, logger and maps stay unset and the error is only logged, so if
     * the maps were never created, later calls fail on them.
     */
    public void initialize(ILogger logger, String logLevel)
    {
        try
        {
            MiscUtil.RegisterCompactTypes();
            this.logger = logger;
            this.loggerLevel = logLevel;
            cacheReadThruMap = new HashMap<>();
            cacheWriteThruMap = new HashMap<>();
        }
        catch (Exception e)
        {
            if (logger != null && logger.getIsErrorEnabled())
                logger.Error("LoaderServer.initialize()", e.toString());

        }

    }

    /**
     * Registers one provider of the given type for the cache unless a lookup for it already
     * succeeds. A null cache entry, which makes the probe throw NullPointerException, or a probe
     * exception whose text contains "Given provider is not initialized" leads to loading. Any
     * other probe exception is rethrown as a plain Exception carrying only its message. A
     * providerType matching neither enum name does nothing.
     */
    @TargetMethodAttribute(privateMethod = "Init", privateOverload = 1)
    public void init(Map<String, String> parameters, String cacheId, String providerName, String providerType, Map<String, String> properties) throws Exception
    {

        if (ProviderType.writeThru.toString().equals(providerType))
        {
            // Folder whose files are put on the provider class loader for this cache; the check
            // below rejects the call before any class is loaded.
            File deployedFolder = DirectoryUtil.createDeployAssemblyFolder(cacheId);

            String classname = properties.get("class-name");

            if (!deployedFolder.exists())
            {
                throw new ConfigurationException("Could not load " + properties.get("assembly-name") + ". Deploy the required provider's Jar file(s)");
            }
            try
            {
                // Probe only: the result is discarded, and its exception, caught below, is what
                // starts loading.
                cacheWriteThruMap.get(cacheId.toLowerCase()).getWriteThru(providerName.toLowerCase());
            }
            catch (Exception e)
            {

                if (cacheWriteThruMap.get(cacheId.toLowerCase()) == null || e.toString().contains("Given provider is not initialized"))
                {
                    // The class loader is a process-wide singleton. The first cache to load a
                    // provider creates it with its own folder and the system loader as parent, and
                    // later calls reuse it.
                    if (ProviderClassLoader.getInstance() == null)
                    {
                        ProviderClassLoader instance = new ProviderClassLoader(new URL[]
                        {
                            deployedFolder.toURL()
                        }, ClassLoader.getSystemClassLoader());
                        ProviderClassLoader.setInstace(instance);

                    }
                    // Every file in the folder is added again on each load, so the jars of every
                    // cache that loaded a provider end up on one loader.
                    for (File file : deployedFolder.listFiles())
                    {
                        ProviderClassLoader.getInstance().addUrl(file.toURL());
                    }

                    WriteThruProvider loadInstance;
                    try
                    {
                        // Instantiated through the no-argument constructor and cast to the
                        // provider interface, then initialized with the parameters before it is
                        // stored; if init throws, nothing is registered.
                        loadInstance = (WriteThruProvider) ProviderClassLoader.getInstance().loadClass(classname).newInstance();

                        loadInstance.init(parameters, cacheId);
                    }
                    catch (NoClassDefFoundError ex)
                    {

                        // Only NoClassDefFoundError is translated here; a class that is not found
                        // at all surfaces as ClassNotFoundException from loadClass and propagates
                        // unchanged.
                        throw new ConfigurationException("ClassNotFoundException " + classname + ".The class " + classname + " or one of its dependencies was not found. Please make sure to deploy the jar file and all its dependencies on cache server.");
                    }

                    // The cache entry is created lazily when the cache's first provider is loaded.
                    if (cacheWriteThruMap.get(cacheId.toLowerCase()) == null)
                    {
                        DataProviders provider = new DataProviders();
                        cacheWriteThruMap.put(cacheId.toLowerCase(), provider);

                    }

                    cacheWriteThruMap.get(cacheId.toLowerCase()).addWriteThru(providerName, loadInstance);
                    // The properties go on the cache's DataProviders rather than on the provider,
                    // and they are later passed to every result wrapper for that cache.
                    cacheWriteThruMap.get(cacheId.toLowerCase()).addparameters(properties);
                }
                else
                {
                    throw new Exception(e.getMessage());
                }
            }
        }
        else if (ProviderType.readThru.toString().equals(providerType))
        {
            // Same steps as the write-through branch, using the read-through map and
            // ReadThruProvider.
            File deployedFolder = DirectoryUtil.createDeployAssemblyFolder(cacheId);
            String classname = properties.get("class-name");

            if (!deployedFolder.exists())
            {
                throw new ConfigurationException("Could not load " + properties.get("assembly-name") + ". Deploy the required provider's Jar file(s)");
            }
            try
            {
                cacheReadThruMap.get(cacheId.toLowerCase()).getReadThru(providerName.toLowerCase());
            }
            catch (Exception e)
            {
                if (cacheReadThruMap.get(cacheId.toLowerCase()) == null || e.toString().contains("Given provider is not initialized"))
                {
                    if (ProviderClassLoader.getInstance() == null)
                    {
                        ProviderClassLoader instance = new ProviderClassLoader(new URL[]
                        {
                            deployedFolder.toURL()
                        }, ClassLoader.getSystemClassLoader());
                        ProviderClassLoader.setInstace(instance);
                    }
                    for (File file : deployedFolder.listFiles())
                    {
                        ProviderClassLoader.getInstance().addUrl(file.toURL());
                    }

                    ReadThruProvider loadInstance;
                    try
                    {
                        loadInstance = (ReadThruProvider) ProviderClassLoader.getInstance().loadClass(classname).newInstance();

                        loadInstance.init(parameters, cacheId);
                    }
                    catch (NoClassDefFoundError ex)
                    {

                        throw new ConfigurationException("ClassNotFoundException " + classname + ".The class " + classname + " or one of its dependencies was not found. Please make sure to deploy the jar file and all its dependencies on cache server.");
                    }
                    if (cacheReadThruMap.get(cacheId.toLowerCase()) == null)
                    {
                        DataProviders provider = new DataProviders();
                        cacheReadThruMap.put(cacheId.toLowerCase(), provider);

                    }
                    cacheReadThruMap.get(cacheId.toLowerCase()).addReadThru(providerName, loadInstance);
                    cacheReadThruMap.get(cacheId.toLowerCase()).addparameters(properties);
                }
                else
                {
                    throw new Exception(e.getMessage());
                }
            }
        }

    }

    /**
     * Deserializes the wrapped operation, runs it on the named write-through provider and wraps
     * the result. The TypeInfoMap passed along is null if setCacheTypeInfoMap was never called for
     * this cache.
     */
    @TargetMethodAttribute(privateMethod = "WriteToDataSource", privateOverload = 1)
    public OperationResultWrapper writeToDataSource(WriteOperationWrapper operation, String providerName, String cacheId) throws Exception
    {

        DataProviders providersMap = cacheWriteThruMap.get(cacheId.toLowerCase());
        // A cache with no registered write-through providers fails here with a clear message
        // rather than with a NullPointerException on the next line.
        checkProviderAvailability(providersMap);
        return new OperationResultWrapper(providersMap.getWriteThru(providerName.toLowerCase()).writeToDataSource(operation.getDeserialize()), providersMap.getparameters(), typeInfoMaps.get(cacheId.toLowerCase()));

    }

    /**
     * Only the map values are used. Each wrapped operation is deserialized into a list in the
     * map's iteration order, and the provider's results come back keyed by position.
     */
    @TargetMethodAttribute(privateMethod = "WriteToDataSource", privateOverload = 2)
    public HashMap WriteToDataSource(HashMap operations, String providerName, String cacheId) throws Exception
    {

        DataProviders providersMap = cacheWriteThruMap.get(cacheId.toLowerCase());
        checkProviderAvailability(providersMap);
        List<WriteOperation> convertedList = new ArrayList<>();
        for (Object entry : operations.entrySet())
        {
            Map.Entry<String, WriteOperationWrapper> nodevalue = (Map.Entry<String, WriteOperationWrapper>) entry;
            WriteOperationWrapper writeOperation = nodevalue.getValue();
            convertedList.add(writeOperation.getDeserialize());
        }
        Collection<OperationResult> operationResults = providersMap.getWriteThru(providerName.toLowerCase()).writeToDataSource(convertedList);
        HashMap operationResultWrappers = new HashMap<>();
        for (OperationResult entry : operationResults)
        {
            // The key is the map size before the put, so results get Integer keys in the order the
            // provider's collection yields them; three results get keys 0, 1 and 2.
            operationResultWrappers.put(operationResultWrappers.size(), new OperationResultWrapper(entry, providersMap.getparameters(), typeInfoMaps.get(cacheId.toLowerCase())));
        }
        return operationResultWrappers;

    }

    /**
     * Same flow as the bulk write, but the wrappers already hold data structure operations, which
     * are unwrapped rather than deserialized, and the result wrappers get no TypeInfoMap.
     */
    @TargetMethodAttribute(privateMethod = "WriteToDataSource", privateOverload = 3)
    public HashMap writeDataStructureToDataSource(HashMap dataStructureWriteOperations, String providerName, String cacheId, boolean isDataStructure) throws Exception
    {

        DataProviders providersMap = cacheWriteThruMap.get(cacheId.toLowerCase());

        checkProviderAvailability(providersMap);
        List<DataStructureWriteOperation> convertedList = new ArrayList<>();
        for (Object entry : dataStructureWriteOperations.entrySet())
        {
            Map.Entry<String, DataStructureOperationWrapper> nodevalue = (Map.Entry<String, DataStructureOperationWrapper>) entry;
            DataStructureOperationWrapper writeOperation = nodevalue.getValue();
            convertedList.add(writeOperation.getWrappedInstance());
        }
        Collection<OperationResult> operationResults = providersMap.getWriteThru(providerName.toLowerCase()).writeDataStructureToDataSource(convertedList);
        HashMap operationResultWrappers = new HashMap<>();
        for (OperationResult entry : operationResults)
        {
            operationResultWrappers.put(operationResultWrappers.size(), new OperationResultWrapper(entry, providersMap.getparameters()));
        }
        return operationResultWrappers;

    }

    /**
     * Loads one key through the named read-through provider and wraps the item with the cache's
     * parameters and TypeInfoMap.
     */
    @TargetMethodAttribute(privateMethod = "LoadFromSource", privateOverload = 1)
    public ProviderCacheItemWrapper loadFromSource(String key, String providerName, String cacheId) throws Exception
    {

        DataProviders providersMap = cacheReadThruMap.get(cacheId.toLowerCase());
        checkProviderAvailability(providersMap);
        ReadThruProvider reader = providersMap.getReadThru(providerName.toLowerCase());
        return new ProviderCacheItemWrapper(reader.loadFromSource(key), providersMap.getparameters(), typeInfoMaps.get(cacheId.toLowerCase()));

    }

    /**
     * Passes all keys to the provider in one call. The result keeps the provider's own keys with
     * each value wrapped, so keys the provider leaves out are absent from the returned map.
     */
    @TargetMethodAttribute(privateMethod = "LoadFromSource", privateOverload = 2)
    public HashMap loadFromSource(String[] keys, String providerName, String cacheId) throws Exception
    {

        DataProviders providersMap = cacheReadThruMap.get(cacheId.toLowerCase());
        checkProviderAvailability(providersMap);
        HashMap convertedMap = new HashMap();
        Map<String, ProviderCacheItem> originalMap = providersMap.getReadThru(providerName.toLowerCase()).loadFromSource(Arrays.asList(keys));
        for (Map.Entry<String, ProviderCacheItem> entry : originalMap.entrySet())
        {
            ProviderCacheItemWrapper wrapper = new ProviderCacheItemWrapper(entry.getValue(), providersMap.getparameters(), typeInfoMaps.get(cacheId.toLowerCase()));
            convertedMap.put(entry.getKey(), wrapper);
        }

        return convertedMap;

    }

    /**
     * The caller's int is turned into a DistributedDataStructureType before the provider call, and
     * the same type is passed to the wrapper.
     */
    @TargetMethodAttribute(privateMethod = "LoadDataTypeFromSource", privateOverload = 1)
    public ProviderDataTypeItemWrapper loadDataStructureFromSource(String key, int distributedDataStructureType, String providerName, String cacheId) throws Exception
    {

        DataProviders providersMap = cacheReadThruMap.get(cacheId.toLowerCase());
        checkProviderAvailability(providersMap);
        DistributedDataStructureType type = getEnumFromValue(distributedDataStructureType);
        return new ProviderDataTypeItemWrapper(providersMap.getReadThru(providerName.toLowerCase()).loadDataStructureFromSource(key, type), providersMap.getparameters(), type);

    }

    /**
     * Linear scan over the enum constants comparing getValue(). A value matching no constant
     * throws IllegalArgumentException, so an unknown type fails before any provider is called.
     */
    private static DistributedDataStructureType getEnumFromValue(int value)
    {
        for (DistributedDataStructureType type : DistributedDataStructureType.values())
        {
            if (type.getValue() == value)
            {
                return type;
            }
        }
        throw new IllegalArgumentException("No enum constant with value: " + value);
    }

    /**
     * Closes one provider and unregisters it: when it is the cache's only provider of that type
     * the whole cache entry is removed, otherwise only that provider. If closing throws, the error
     * is logged, the same removal is done and the exception is rethrown. The cache's TypeInfoMap
     * is dropped in every case, even when other providers of the cache remain.
     */
    @TargetMethodAttribute(privateMethod = "Dispose", privateOverload = 1)
    public void close(String providerName, String cacheId, String providerType) throws Exception
    {
        try
        {
            if (ProviderType.writeThru.toString().equals(providerType))
            {
                DataProviders providersMap = cacheWriteThruMap.get(cacheId.toLowerCase());
                // An unknown cache is skipped, though the TypeInfoMap removal in finally still
                // runs.
                if (providersMap != null)
                {
                    providersMap.getWriteThru(providerName.toLowerCase()).close();

                    // A size of one is taken to mean this is the cache's last write-through
                    // provider, so the whole entry goes.
                    if (cacheWriteThruMap.get(cacheId.toLowerCase()).writerThruProviders.size() == 1)
                    {
                        cacheWriteThruMap.remove(cacheId.toLowerCase());
                    }
                    else
                    {
                        cacheWriteThruMap.get(cacheId.toLowerCase()).removeWriteThru(providerName.toLowerCase());
                    }
                }
            }
            else if (ProviderType.readThru.toString().equals(providerType))
            {
                DataProviders providersMap = cacheReadThruMap.get(cacheId.toLowerCase());
                if (providersMap != null)
                {
                    providersMap.getReadThru(providerName.toLowerCase()).close();
                    if (cacheReadThruMap.get(cacheId.toLowerCase()).readerThruProviders.size() == 1)
                    {
                        cacheReadThruMap.remove(cacheId.toLowerCase());
                    }
                    else
                    {
                        cacheReadThruMap.get(cacheId.toLowerCase()).removeReadThru(providerName.toLowerCase());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Cleanup mirrors the try block, so a provider whose close failed is still
            // unregistered before the exception is rethrown.
            if (logger != null)
                this.logger.Error("DSServer.Dispose()", ex.toString());
            if (ProviderType.writeThru.toString().equals(providerType))
            {
                if (cacheWriteThruMap.get(cacheId.toLowerCase()).writerThruProviders.size() == 1)
                {
                    cacheWriteThruMap.remove(cacheId.toLowerCase());
                }
                else
                {
                    cacheWriteThruMap.get(cacheId.toLowerCase()).removeWriteThru(providerName.toLowerCase());
                }
            }
            else if (ProviderType.readThru.toString().equals(providerType))
            {
                if (cacheReadThruMap.get(cacheId.toLowerCase()).readerThruProviders.size() == 1)
                {
                    cacheReadThruMap.remove(cacheId.toLowerCase());
                }
                else
                {
                    cacheReadThruMap.get(cacheId.toLowerCase()).removeReadThru(providerName.toLowerCase());
                }

            }

            throw ex;
        }
        finally
        {
            // Runs for both provider types and on success or failure.
            typeInfoMaps.remove(cacheId.toLowerCase());
        }

    }

    /**
     * Stored under the lower-cased id to match the lookups in the write and load calls; a later
     * call for the same cache replaces the earlier map.
     */
    @TargetMethodAttribute(privateMethod = "SetCacheTypeInfoMap", privateOverload = 1)
    public void setCacheTypeInfoMap(String cacheId, TypeInfoMap typeInfoMap)
    {
        typeInfoMaps.put(cacheId.toLowerCase(), typeInfoMap);
    }

    /**
     * The constant names are compared with the providerType strings, so callers must pass exactly
     * "readThru" or "writeThru".
     */
    public static enum ProviderType
    {

        readThru, writeThru
    }

    /**
     * Turns a missing cache entry into an exception whose message is the same text that init looks
     * for in probe exceptions.
     */
    private void checkProviderAvailability(DataProviders providersMap) throws Exception
    {
        if (providersMap == null)
        {
            throw new Exception("Given provider is not initialized");
        }
    }

}
