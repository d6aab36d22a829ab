/*
 * Keeps, per type name, an unmodifiable list of indexed attribute names. addType replaces any
 * earlier list for that name, and getAttributes gives an empty list for an unknown name.
 */
package com.quavora.ncache.serialization.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The attributes that a cache indexes, per type name.
 */
public class TypeInfoMap implements Serializable
{
    private final HashMap<String, List<String>> _attributes = new HashMap<String, List<String>>();

    public void addType(String typeName, String... attributes)
    {
        _attributes.put(typeName, List.of(attributes));
    }

    public List<String> getAttributes(String typeName)
    {
        return _attributes.getOrDefault(typeName, List.of());
    }
}
