package Quavora.NCache.Caching.CacheLoader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes of the jars deployed for a cache, after those of the service.
 */
public class JarFileLoader extends URLClassLoader
{
    public JarFileLoader(ClassLoader parent)
    {
        super(new URL[0], parent);
    }

    public void addJar(URL jar)
    {
        addURL(jar);
    }
}
