package com.quavora.ncache.runtime.cacheloader;

/**
 * When a dataset that a loader names should be refreshed.
 */
public enum RefreshPreference
{
    RefreshNow,
    RefreshOnNextTimeOfDay
}
