/*
 * The one event type; EventLogger writes its name as the module of each line.
 */
package Quavora.NCache.Common.Enum;

public enum EventType
{
    INFORMATION
}
