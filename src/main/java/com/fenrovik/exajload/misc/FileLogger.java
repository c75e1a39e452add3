/*
 * Writes timestamped log lines to the stream given at construction and drops any message less
 * verbose than the threshold chosen there. The public logMessage picks a level prefix and prints
 * only when the threshold is that level or a more verbose one. The private overload adds the
 * timestamp and flushes.
 */
package com.fenrovik.exajload.misc;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;

public class FileLogger implements I_Logger
{

    private PrintWriter             m_logstream  = null;
    private Logging.LogLevel        m_loglevel   = Logging.LogLevel.LOGLEVEL_NONE;
    private SimpleDateFormat        m_dateFormat = null;

    public FileLogger(java.io.OutputStream stream,
            Logging.LogLevel loglevel)
    {
        // The PrintWriter is made without auto-flush, so each message is flushed by hand in the
        // private logMessage.
        m_logstream = new PrintWriter(stream);
        m_loglevel = loglevel;
        m_dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
    }

    private void logMessage(String msg)
    {
        m_logstream.println(m_dateFormat.format(new java.util.Date()) + ": "
                + msg);
        // Flushing after every line makes each message reach the stream at once, even if the
        // logger is never closed.
        m_logstream.flush();
    }

    @Override
    public void logMessage(Logging.LogLevel level, String msg)
    {
        // For example, with a threshold of INFO a DEBUG message matches no inner case and is
        // dropped, while a WARN message prints "WARN: msg". A threshold of NONE matches no inner
        // case at all, so nothing is printed.
        switch (level)
        {
        case LOGLEVEL_DEBUG:
        {
            switch (m_loglevel)
            {
            case LOGLEVEL_DEBUG:
                logMessage("DEBUG: " + msg);
                break;
            }  
            break;
        }
        case LOGLEVEL_INFO:
        {
            switch (m_loglevel)
            {
            case LOGLEVEL_DEBUG:
            case LOGLEVEL_INFO:
                logMessage("INFO:  " + msg);
                break;
            }
            break;
        }
        case LOGLEVEL_WARN:
        {
            switch (m_loglevel)
            {
            case LOGLEVEL_DEBUG:
            case LOGLEVEL_INFO:
            case LOGLEVEL_WARN:
                logMessage("WARN: " + msg);
                break;
            }
            break;
        }
        case LOGLEVEL_ERROR:
        {
            switch (m_loglevel)
            {
            case LOGLEVEL_DEBUG:
            case LOGLEVEL_INFO:
            case LOGLEVEL_WARN:
            case LOGLEVEL_ERROR:
                logMessage("ERROR: " + msg);
                break;
            }
            break;
        }
        }
    }
}
