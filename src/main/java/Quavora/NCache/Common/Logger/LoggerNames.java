/*
 * Names a logger; ServiceLogger writes this name as the module of lines logged without one.
 */
package Quavora.NCache.Common.Logger;

public enum LoggerNames
{
    ExecutionService
}
