package com.quavora.ncache.runtime.datasourceprovider;

import java.io.Serializable;

/**
 * A cache item as the data source has it. Its value must be serializable.
 */
public class ProviderCacheItem implements Serializable
{
    private final Object _value;

    public ProviderCacheItem(Object value)
    {
        _value = value;
    }

    public Object getValue()
    {
        return _value;
    }
}
