package com.quavora.ncache.common.monitoring;

import java.io.Serializable;

/**
 * The values of the counters that a session publishes.
 */
public class CounterDataCollection implements Serializable
{
}
