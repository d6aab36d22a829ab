package com.quavora.ncache.ncactivate.utils;

public class RegUtil
{
    /**
     * The service's home: the system property nchome, else the working folder.
     */
    public static String getNCHome()
    {
        return System.getProperty("nchome", System.getProperty("user.dir"));
    }
}
