package Quavora.NCache.Common.Logger;

import Quavora.NCache.Common.Enum.EventType;

/**
 * Writes the service's events through its logger, as critical lines under the event's type.
 */
public class EventLogger
{
    private final ILogger _logger;

    public EventLogger(ILogger logger)
    {
        _logger = logger;
    }

    public void LogEvent(String message, EventType type)
    {
        _logger.CriticalInfo(type.toString(), message);
    }
}
