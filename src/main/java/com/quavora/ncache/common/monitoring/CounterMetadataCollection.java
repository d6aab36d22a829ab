package com.quavora.ncache.common.monitoring;

import java.io.Serializable;

/**
 * The metadata of the counters that a session publishes.
 */
public class CounterMetadataCollection implements Serializable
{
}
