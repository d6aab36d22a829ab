/*
 * A serializable record of a loader task's status, a completion flag and its context, each read
 * and set through plain accessors. The flag and the status are separate fields, so nothing here
 * keeps Completed and true in step.
 */
package Quavora.NCache.Common.CacheLoader;

import Quavora.NCache.Common.Enum.LoaderStatus;

import java.io.Serializable;

/**
 * The state of a cache's loader task. The user context is the loader's context, serialized.
 */
public class LoaderStatusInfo implements Serializable
{
    private LoaderStatus _loaderStatus;
    private boolean _completed;
    /**
     * Must itself be serializable for the record to pass through Java serialization.
     */
    private Object _userContext;

    public LoaderStatus getLoaderStatus()
    {
        return _loaderStatus;
    }

    public void setLoaderStatus(LoaderStatus value)
    {
        _loaderStatus = value;
    }

    public boolean getCompleted()
    {
        return _completed;
    }

    public void setCompleted(boolean value)
    {
        _completed = value;
    }

    public Object getUserContext()
    {
        return _userContext;
    }

    public void setUserContext(Object value)
    {
        _userContext = value;
    }
}
