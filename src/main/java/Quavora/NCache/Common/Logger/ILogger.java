package Quavora.NCache.Common.Logger;

/**
 * The service's log. The two-argument forms name the module that logs first.
 */
public interface ILogger
{
    void Info(String message);

    void Info(String module, String message);

    void Error(String message);

    void Error(String module, String message);

    void CriticalInfo(String module, String message);

    void Flush();

    boolean getIsErrorEnabled();
}
