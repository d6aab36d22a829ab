/*
 * Lists the three kinds of change that a WriteOperation carries.
 */
package com.quavora.ncache.runtime.datasourceprovider;

public enum WriteOperationType
{
    Add,
    Update,
    Delete
}
