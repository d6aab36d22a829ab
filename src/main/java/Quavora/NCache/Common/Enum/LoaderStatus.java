/*
 * The three states a loader task reports through LoaderStatusInfo.
 */
package Quavora.NCache.Common.Enum;

public enum LoaderStatus
{
    Pending,
    Completed,
    Interrupted
}
