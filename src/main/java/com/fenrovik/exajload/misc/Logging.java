/*
 * Static logging hub: every logger registered with addLogger gets each ERR, WARN, INFO and DEBUG
 * call and filters it by its own threshold. With no loggers registered those calls do nothing.
 * USER_INFO and USER_ERR bypass the loggers and write straight to standard output and standard
 * error. parseLoggingLevel turns case-insensitive names into LogLevel values.
 */
package com.fenrovik.exajload.misc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Logging
{
	/**
	 * Loggers are called in the order they were registered, and a logger added twice receives each
	 * message twice.
	 */
	private static List<I_Logger> logger = new ArrayList<I_Logger>();
	
    private static final String LOGLEVEL_VALUE_DEBUG = "DEBUG";
    private static final String LOGLEVEL_VALUE_INFO  = "INFO";
    private static final String LOGLEVEL_VALUE_WARN  = "WARN";
    private static final String LOGLEVEL_VALUE_ERROR = "ERROR";
    private static final String LOGLEVEL_VALUE_NONE  = "NONE";
    
    /**
     * The values run from least to most verbose, but FileLogger lists the cases explicitly and
     * does not rely on this order.
     */
    public enum LogLevel
    {
        LOGLEVEL_NONE,
        LOGLEVEL_ERROR,
        LOGLEVEL_WARN,
        LOGLEVEL_INFO,
        LOGLEVEL_DEBUG
    }

    /**
     * util.abort uses this to choose between ERR and printing directly to System.err.
     */
    public static boolean isActive()
    {
    	return !logger.isEmpty();
    }
    
    public static void addLogger(I_Logger l)
    {
    	logger.add(l);
    }

    public static void ERR(String msg)
    {
    	for (I_Logger l : logger) 
    	{
    		l.logMessage(LogLevel.LOGLEVEL_ERROR, msg);
    	}		
    }

    public static void WARN(String msg)
    {
    	for (I_Logger l : logger) 
    	{
    		l.logMessage(LogLevel.LOGLEVEL_WARN, msg);
    	}
    }

    public static void INFO(String msg)
    {
    	for (I_Logger l : logger) 
    	{
    		l.logMessage(LogLevel.LOGLEVEL_INFO, msg);
    	}
    }

    public static void DEBUG(String msg)
    {
    	for (I_Logger l : logger) 
    	{
    		l.logMessage(LogLevel.LOGLEVEL_DEBUG, msg);
    	}
    }

    public static void USER_INFO(String msg)
    {
        System.out.println(msg);
    }
    
    public static void USER_ERR(String msg)
    {
        System.err.println(msg);
    }

    /**
     * The match ignores case, so "warn" gives LOGLEVEL_WARN, and an unknown name such as "trace"
     * gives null. A null argument throws NullPointerException on the first equalsIgnoreCase call.
     */
    public static LogLevel parseLoggingLevel(String level)
    {
        if (level.equalsIgnoreCase(LOGLEVEL_VALUE_DEBUG))
        {
            return LogLevel.LOGLEVEL_DEBUG;
        } 
        else if (level.equalsIgnoreCase(LOGLEVEL_VALUE_INFO))
        {
            return LogLevel.LOGLEVEL_INFO;
        } 
        else if (level.equalsIgnoreCase(LOGLEVEL_VALUE_WARN))
        {
            return LogLevel.LOGLEVEL_WARN;
        }
        else if (level.equalsIgnoreCase(LOGLEVEL_VALUE_ERROR))
        {
            return LogLevel.LOGLEVEL_ERROR;
        } 
        else if (level.equalsIgnoreCase(LOGLEVEL_VALUE_NONE))
        {
            return LogLevel.LOGLEVEL_NONE;
        }
        return null;
    }
    

	public static void printExceptionStackTrace(java.lang.Exception e) 
	{
			
		// Collects the stack trace text and passes it to DEBUG on every flush
		OutputStream os =
				new OutputStream()
		{
				  // Holds the bytes written since the last flush.
				  private ByteArrayOutputStream line=new ByteArrayOutputStream();
				  
				  @Override
				  public void write(int b) throws IOException 
				  {	
					  line.write(b);
				  }
		
				  @Override
				  public void write(byte[] b) throws IOException 
				  {
					  line.write(b, 0, b.length);
				  }
		
				  // Sends the buffered text to DEBUG as one message and clears the buffer, so text
				  // is never sent twice.
				  @Override
				  public void flush()throws IOException
				  {
					  Logging.DEBUG(line.toString());
					  line.reset();
				  }
		};
		
		// The auto-flushing PrintWriter flushes on each println, so every printed line of the
		// trace becomes a separate DEBUG message that still contains its line separator.
		e.printStackTrace(new PrintWriter(os, true));
		
	}
}
