/*
 * A serializable set of settings for a cache's loader: where its class is found, the tag or tags
 * it works on with their contexts, retry numbers, credentials and startup parameters. Each field
 * has a plain getter and setter with no checks, so the rules stated on the getters are kept only
 * by whoever sets them.
 */
package Quavora.NCache.Common.CacheLoader;

import java.io.Serializable;
import java.util.Map;

/**
 * A cache's loader: the class that runs in the jars deployed for the cache, and its task.
 */
public class LoaderConfig implements Serializable
{
    private String _fullName;
    private String _assembly;
    private String _className;
    private boolean _toLoad;
    private String _tag;
    /**
     * A plain int with no range check; the setter accepts zero and negative values.
     */
    private int _retries;
    private int _retryInterval;
    private boolean _enabled;
    /**
     * Typed as Object, so Java serialization of the config succeeds only if whatever is stored
     * here is serializable.
     */
    private Object _userContext;
    /**
     * The map and its contents must also be serializable for the config to serialize.
     */
    private Map<String, String> _startupParams;
    private String _userName;
    private String _password;
    /**
     * Its values must be serializable too, or Java serialization of the config fails.
     */
    private Map<String, Object> _tagsList;

    /**
     * The full name of the deployed assembly; must end in .jar or .class.
     */
    public String getFullName()
    {
        return _fullName;
    }

    public void setFullName(String value)
    {
        // Stored as given; the .jar or .class ending that getFullName requires is not checked
        // here.
        _fullName = value;
    }

    public String getAssembly()
    {
        return _assembly;
    }

    public void setAssembly(String value)
    {
        _assembly = value;
    }

    public String getClassName()
    {
        return _className;
    }

    public void setClassName(String value)
    {
        _className = value;
    }

    /**
     * True loads the dataset on startup, false refreshes it.
     */
    public boolean getToLoad()
    {
        return _toLoad;
    }

    public void setToLoad(boolean value)
    {
        _toLoad = value;
    }

    /**
     * The dataset.
     */
    public String getTag()
    {
        return _tag;
    }

    public void setTag(String value)
    {
        _tag = value;
    }

    public int getRetries()
    {
        return _retries;
    }

    public void setRetries(int value)
    {
        _retries = value;
    }

    public int getRetryInterval()
    {
        return _retryInterval;
    }

    public void setRetryInterval(int value)
    {
        _retryInterval = value;
    }

    public boolean getEnabled()
    {
        return _enabled;
    }

    public void setEnabled(boolean value)
    {
        _enabled = value;
    }

    /**
     * The dataset's context, serialized.
     */
    public Object getUserContext()
    {
        return _userContext;
    }

    public void setUserContext(Object value)
    {
        _userContext = value;
    }

    public Map<String, String> getStartupParams()
    {
        return _startupParams;
    }

    public void setStartupParams(Map<String, String> value)
    {
        // Keeps the caller's map itself, so later changes to that map show here.
        _startupParams = value;
    }

    public String getUserName()
    {
        return _userName;
    }

    public void setUserName(String value)
    {
        _userName = value;
    }

    public String getPassword()
    {
        return _password;
    }

    public void setPassword(String value)
    {
        _password = value;
    }

    /**
     * Each dataset with its context, serialized.
     */
    public Map<String, Object> getTagsList()
    {
        return _tagsList;
    }

    public void setTagsList(Map<String, Object> value)
    {
        _tagsList = value;
    }
}
