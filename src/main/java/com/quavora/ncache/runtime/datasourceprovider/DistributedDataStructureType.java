package com.quavora.ncache.runtime.datasourceprovider;

public enum DistributedDataStructureType
{
    List(1),
    Queue(2),
    Set(3),
    Dictionary(4),
    Counter(5);

    private final int _value;

    DistributedDataStructureType(int value)
    {
        _value = value;
    }

    /**
     * The number that stands for the type on the wire.
     */
    public int getValue()
    {
        return _value;
    }
}
