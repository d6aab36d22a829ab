package Quavora.NCache.Common;

import com.quavora.ncache.ncactivate.utils.RegUtil;

import java.io.File;

public class DirectoryUtil
{
    /**
     * Names the folder that a cache's jars are deployed in; it is not made here, so it exists only
     * once something is deployed.
     */
    public static File createDeployAssemblyFolder(String cacheId)
    {
        return new File(RegUtil.getNCHome() + AppUtil.DeployedAssemblyDir + cacheId);
    }
}
