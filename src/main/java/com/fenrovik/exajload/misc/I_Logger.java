/*
 * Receives log messages; each implementation chooses which levels to output.
 */
package com.fenrovik.exajload.misc;

public interface I_Logger 
{
    public void logMessage(Logging.LogLevel level, String msg);
}
