package com.quavora.ncache.runtime.cacheloader;

import java.util.Map;

/**
 * What a user's cache loader implements. Its jar is deployed in the cache's folder, and the class
 * needs a public constructor without arguments.
 */
public interface CacheLoader
{
    /**
     * Gets the startup params of the loader's config.
     */
    void init(Map<String, String> parameters, String cacheId) throws Exception;

    /**
     * Loads a dataset when the cache starts. The object returned is the dataset's context, which
     * refreshDataset later receives.
     */
    Object loadDatasetOnStartup(String dataset) throws Exception;

    /**
     * Refreshes a dataset from its context, and returns its new context.
     */
    Object refreshDataset(String dataset, Object userContext) throws Exception;

    /**
     * Given each dataset with its context, names those to refresh.
     */
    Map<String, RefreshPreference> getDatasetsToRefresh(Map<String, Object> userContexts) throws Exception;

    void close() throws Exception;
}
