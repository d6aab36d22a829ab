package Quavora.NCache.Caching.DatasourceProviders;

import Quavora.NCache.Caching.CacheLoader.JarFileLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClassPaths
{
    private static final Map<String, JarFileLoader> _loaders = new HashMap<String, JarFileLoader>();

    /**
     * Gives the one loader of a folder, over the jars it holds now, so that a loader's classes and
     * the contexts read for it are the same classes.
     */
    public static synchronized JarFileLoader addPath(File folder) throws IOException
    {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null)
        {
            throw new FileNotFoundException(folder + " is not a folder");
        }
        JarFileLoader loader = _loaders.computeIfAbsent(folder.getCanonicalPath(), path -> new JarFileLoader(ClassPaths.class.getClassLoader()));
        for (File jar : jars)
        {
            loader.addJar(jar.toURI().toURL());
        }
        return loader;
    }
}
