/*
 * Reads the service's bind address, port, socket buffer sizes, log level and JMX switch from
 * properties files, and hands them out through static getters.
 */
package Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The service's settings. load() reads ExecutionService.properties from the class path, then the
 * file that the system property executionservice.config names, whose keys win.
 */
public class ExecutionServiceConfiguration
{
    /**
     * Stays empty until load() succeeds, so a getter called before that returns null or, for the
     * numbers, throws NumberFormatException.
     */
    private static Properties _settings = new Properties();

    public static void load() throws IOException
    {
        // Built in a local object and swapped in only at the end, so a load that throws leaves the
        // earlier settings in place.
        Properties settings = new Properties();
        try (InputStream defaults = ExecutionServiceConfiguration.class.getResourceAsStream("/ExecutionService.properties"))
        {
            settings.load(defaults);
        }
        String file = System.getProperty("executionservice.config");
        if (file != null)
        {
            try (InputStream given = new FileInputStream(file))
            {
                settings.load(given);
            }
        }
        _settings = settings;
    }

    public static String getBindToIp()
    {
        return _settings.getProperty("BindToIP");
    }

    public static int getPort()
    {
        return Integer.parseInt(_settings.getProperty("Port"));
    }

    public static int getSendBufferSize()
    {
        return Integer.parseInt(_settings.getProperty("SendBufferSize"));
    }

    public static int getReceiveBufferSize()
    {
        return Integer.parseInt(_settings.getProperty("ReceiveBufferSize"));
    }

    public static String getLogLevel()
    {
        return _settings.getProperty("LogLevel");
    }

    public static boolean getIsJMXEnabled()
    {
        // A missing key, or any text other than "true" in any letter case, reads as false.
        return Boolean.parseBoolean(_settings.getProperty("EnableJMX"));
    }
}
