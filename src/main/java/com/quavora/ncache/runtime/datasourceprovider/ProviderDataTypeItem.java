package com.quavora.ncache.runtime.datasourceprovider;

/**
 * A data structure as the data source has it: a collection, a map or a counter's value, which
 * must be serializable.
 */
public class ProviderDataTypeItem<T>
{
    private final T _data;

    public ProviderDataTypeItem(T data)
    {
        _data = data;
    }

    public T getData()
    {
        return _data;
    }
}
