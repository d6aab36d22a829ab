package Quavora.NCache.Common;

import java.io.File;

public class AppUtil
{
    /**
     * Under the home; each cache's jars are deployed in a folder of this one named after the cache.
     */
    public static final String DeployedAssemblyDir = File.separator + "deploy" + File.separator;
}
