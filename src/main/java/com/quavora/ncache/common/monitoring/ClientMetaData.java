package com.quavora.ncache.common.monitoring;

import java.io.Serializable;

/**
 * A client's metadata, as the cache server publishes it.
 */
public class ClientMetaData implements Serializable
{
    private String _cacheConfigId;

    public String getCacheConfigId()
    {
        return _cacheConfigId;
    }

    public void setCacheConfigId(String value)
    {
        _cacheConfigId = value;
    }
}
