package com.quavora.ncache.common.monitoring;

/**
 * The ordinal is the value on the wire.
 */
public enum PublishCountersDataResult
{
    Success,
    CounterMetadataMissing,
    MetricServerNotInitialized
}
