package com.quavora.ncache.runtime;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The one loader of the read-through and write-through providers' classes in this process.
 */
public class ProviderClassLoader extends URLClassLoader
{
    private static volatile ProviderClassLoader _instance;

    public ProviderClassLoader(URL[] urls, ClassLoader parent)
    {
        super(urls, parent);
    }

    public static ProviderClassLoader getInstance()
    {
        return _instance;
    }

    public static void setInstace(ProviderClassLoader instance)
    {
        _instance = instance;
    }

    public void addUrl(URL url)
    {
        addURL(url);
    }
}
