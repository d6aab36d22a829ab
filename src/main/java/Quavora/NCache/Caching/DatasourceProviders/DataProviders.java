/*
 * Holds one cache's write-through and read-through providers in two maps, plus one parameter map
 * that is set as a whole. Every add, get and remove lower-cases the name first, so lookups ignore
 * case. Gets pass through initialized, which turns a missing entry into an exception instead of a
 * null.
 */
package Quavora.NCache.Caching.DatasourceProviders;

import com.quavora.ncache.runtime.datasourceprovider.ReadThruProvider;
import com.quavora.ncache.runtime.datasourceprovider.WriteThruProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * One cache's providers, keyed by their lower-cased names, and the properties they were deployed
 * with.
 */
public class DataProviders
{
    /**
     * Public and mutable, so an entry put here directly under a mixed-case key is never found by
     * getWriteThru, which only looks up lower-cased names.
     */
    public final Map<String, WriteThruProvider> writerThruProviders = new HashMap<String, WriteThruProvider>();
    public final Map<String, ReadThruProvider> readerThruProviders = new HashMap<String, ReadThruProvider>();
    private Map<String, String> _parameters;

    public WriteThruProvider getWriteThru(String providerName) throws Exception
    {
        // Example: "SqlWriter" and "sqlwriter" both look up "sqlwriter"; a null name throws
        // NullPointerException before the map is read.
        return initialized(writerThruProviders.get(providerName.toLowerCase()));
    }

    public ReadThruProvider getReadThru(String providerName) throws Exception
    {
        return initialized(readerThruProviders.get(providerName.toLowerCase()));
    }

    public void addWriteThru(String providerName, WriteThruProvider provider)
    {
        // A second add under a name that differs only in case replaces the first provider.
        writerThruProviders.put(providerName.toLowerCase(), provider);
    }

    public void addReadThru(String providerName, ReadThruProvider provider)
    {
        readerThruProviders.put(providerName.toLowerCase(), provider);
    }

    public void removeWriteThru(String providerName)
    {
        writerThruProviders.remove(providerName.toLowerCase());
    }

    public void removeReadThru(String providerName)
    {
        readerThruProviders.remove(providerName.toLowerCase());
    }

    public void addparameters(Map<String, String> parameters)
    {
        // Keeps the caller's map itself, so later changes to it show through getparameters.
        _parameters = parameters;
    }

    public Map<String, String> getparameters()
    {
        return _parameters;
    }

    /**
     * DSServer.init loads a provider when a lookup fails with this message.
     */
    private static <T> T initialized(T provider) throws Exception
    {
        // Null covers both an absent name and a provider that was stored as null.
        if (provider == null)
        {
            throw new Exception("Given provider is not initialized");
        }
        return provider;
    }
}
