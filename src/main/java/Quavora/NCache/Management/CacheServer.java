package Quavora.NCache.Management;

import Quavora.NCache.Util.MiscUtil;

public class CacheServer
{
    public static void RegisterCompactTypes()
    {
        MiscUtil.RegisterCompactTypes();
    }
}
