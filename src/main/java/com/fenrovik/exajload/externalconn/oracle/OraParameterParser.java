/*
 * Picks the control file, connection string and log file out of key=value arguments. The
 * constructor copies the array and logs each element. parse() then walks the copy, removes double
 * quotes from each element, tests it against the control=, userid= and log= prefixes and strips
 * quotes from the value. parse() must run before the getters, which return null until then.
 * Connection and control file are required, the log file is optional, and elements with any other
 * prefix are ignored.
 */
package com.fenrovik.exajload.externalconn.oracle;

import com.fenrovik.exajload.misc.Logging;
import com.fenrovik.exajload.misc.ParsingException;
import com.fenrovik.exajload.misc.util;

public class OraParameterParser {

	/**
	 * Parses an Oracle loader style command line for the control file,
	 * the connection string and the log file.
	 */
	
	private String m_args[] = null;
	
	private String controlFile = null; 
	private String connection = null;
	private String logFile = null;
	
	public String getControlFile() {
		return controlFile;
	}

	public String getConnection() {
		return connection;
	}

	public String getLogFile() {
		return logFile;
	}

	
	
	public OraParameterParser ( String[] args ) {

		// Cloned so later changes to the caller's array do not alter what parse() sees; the debug
		// loop below still reads the original array.
		m_args = args.clone();
		
		for ( int i=0 ; i< args.length; i++ ) {
			Logging.DEBUG("OraParameterParser[ " + i + "]: " + args[i]);
		}
	}
	
	private final String CONTROLSTRING = "control=";
	private final String CONNECTIONSTRING = "userid=";
	private final String LOGSTRING = "log=";
	
	public void parse() throws com.fenrovik.exajload.misc.ParsingException {

		/* Input array of strings looks as follows (examples)                                                   
		 * "control=/yyy/Oracle/imp/employee.ctl"
		 * "userid=user/password@tnsalias"
		 * "log=/yyy/Oracle/imp/employee.log"
		 */
		int i = 0;
		String elem;
		
		for ( i=0;  i< m_args.length; i++ ) {
			
			elem = m_args[i];
			// Quotes are removed from the whole element before the prefix test, so a quoted
			// argument such as "control=a.ctl" still matches. A key given twice keeps its last
			// value.
			elem = util.removeDoubleQuotes(elem);
			// check for control file
			if ( elem.startsWith(CONTROLSTRING) ) { 
				controlFile = elem.substring(CONTROLSTRING.length());
				controlFile = util.removeSingleQuotes( controlFile );
				Logging.DEBUG("Setting controlfile to: " + controlFile);
				continue;
			}
			// connection Info
			if ( elem.startsWith(CONNECTIONSTRING) ) {
				connection = elem.substring(CONNECTIONSTRING.length() );
				// Only the connection value gets a second removeDoubleQuotes pass after the prefix
				// is cut off, followed by removeSingleQuotes.
				connection = util.removeSingleQuotes(util.removeDoubleQuotes(connection));
				Logging.DEBUG("Setting connectionString to: " + connection);
				continue;
			}
			// Log File
			if ( elem.startsWith(LOGSTRING) ) { 
				logFile = elem.substring(LOGSTRING.length());
				logFile = util.removeSingleQuotes( logFile );
				continue;
			}
		}
		// Connection is checked first, so when both are missing the exception names the
		// connection.
		if ( null == connection )
		{
			throw new ParsingException("missing connection information");
		}
		if ( null == controlFile ) {
			throw new ParsingException("missing control file.");
		}
	}	
}
