/*
 * Helpers that end the process with an error message, and that strip a matching prefix and suffix
 * from a trimmed string.
 */
package com.fenrovik.exajload.misc;

public class util {

    public static void abort(String message) {
	if (Logging.isActive()) {
	    Logging.ERR(message);
	} else {
	    System.err.println(message);
	}
	// The process exits with status 1 after the message has been reported.
	System.exit(1);
    }
    public static String removeSingleQuotes(String value) {
	return removeEnclosing(value,"'");
    }
    public static String removeDoubleQuotes(String value) {
	return removeEnclosing(value,"\"");
    }
    public static String removeEnclosing(String value, String quote) {
	return removeEnclosing(value,quote,quote);
    }
    public static String removeEnclosing(String value, String start, String end) {
	String trimmed=value.trim();
	// For example, " 'abc' " gives "abc", while a lone "'" is shorter than both quotes together
	// and is returned as "'".
	if ( trimmed.length() >= start.length()+end.length() && trimmed.startsWith(start) && trimmed.endsWith(end) ) {
	    return trimmed.substring(start.length(), trimmed.length() - end.length());	    
	}
	return trimmed;
    }
}
