/*
 * Gives each log call a numeric level and prints the line only when the configured level is at
 * least that number: off is 0, error 1 and info 2.
 */
package Quavora.NCache.Common.Logger;

import java.io.PrintStream;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Writes timestamped lines with their level to standard output. The log level is off, error or
 * info; an unknown level counts as info. Critical lines are written unless the level is off.
 */
public class ServiceLogger implements ILogger
{
    private static final List<String> Levels = List.of("off", "error", "info");
    private final LoggerNames _name;
    private final int _level;
    private final PrintStream _out = System.out;

    public ServiceLogger(LoggerNames name, String logLevel)
    {
        _name = name;
        // String.valueOf turns a null level into "null", which is unknown and so counts as info.
        // Example: "ERROR" lower-cases to index 1, which prints errors and critical lines but not
        // info.
        int level = Levels.indexOf(String.valueOf(logLevel).toLowerCase());
        _level = level < 0 ? Levels.indexOf("info") : level;
    }

    @Override
    public void Info(String message)
    {
        Info(_name.toString(), message);
    }

    @Override
    public void Info(String module, String message)
    {
        write(2, "INFO", module, message);
    }

    @Override
    public void Error(String message)
    {
        Error(_name.toString(), message);
    }

    @Override
    public void Error(String module, String message)
    {
        write(1, "ERROR", module, message);
    }

    @Override
    public void CriticalInfo(String module, String message)
    {
        // Shares level 1 with errors, so critical lines print at the error and info levels.
        write(1, "CRITICAL", module, message);
    }

    @Override
    public void Flush()
    {
        _out.flush();
    }

    @Override
    public boolean getIsErrorEnabled()
    {
        // True at the error and info levels, false only when the level is off.
        return _level >= 1;
    }

    private void write(int level, String levelName, String module, String message)
    {
        if (_level >= level)
        {
            // String concatenation prints a null module or message as "null".
            _out.println(LocalDateTime.now() + " " + levelName + " " + module + ": " + message);
        }
    }
}
