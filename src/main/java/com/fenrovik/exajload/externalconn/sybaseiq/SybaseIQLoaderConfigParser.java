/*
 * Turns a LOAD TABLE script into the settings the fake mode needs. The constructor runs parse(),
 * which reads the whole file and splits it into lines. It takes schema and table from the first
 * line and decodes the \xHH separators of the column lines. It then reads the data file path and
 * quote mode from the two lines after the list. Every format error goes to util.abort. The getters
 * return what parse() stored; because the FROM path replaces m_filename, getDataInputFile()
 * returns the data file rather than the script.
 */
package com.fenrovik.exajload.externalconn.sybaseiq;

import com.fenrovik.exajload.externalconn.I_FakeModeConfig;
import com.fenrovik.exajload.externalconn.InputColumn;
import com.fenrovik.exajload.misc.InternalException;
import com.fenrovik.exajload.misc.Logging;
import com.fenrovik.exajload.misc.ParsingGenerals;
import com.fenrovik.exajload.misc.util;

import java.io.FileNotFoundException;

/**
 * Reads a Sybase IQ LOAD TABLE script and exposes its settings as a fake mode config.
 * The column list is expected between a line "(" and a line ")", followed by the
 * FROM line and the QUOTES line.
 */
public class SybaseIQLoaderConfigParser implements I_FakeModeConfig {

	/**
	 * Holds the script path until parse() reaches the FROM line, and the data file path after
	 * that.
	 */
	private String m_filename = null;
	private String m_rowSeparator = null;
	private String m_fieldSeparator = null;
	private String destinationSchema = null;
	private String destinationTable = null;
	private String m_columnDelimiter = null;
			
	public SybaseIQLoaderConfigParser(String filename) {
		m_filename = filename;
		parse();
	}
	
	public void parse() {

		String wholeFile = null;
		String[] splitted;
		
		try {
			wholeFile = ParsingGenerals.readFile(m_filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			util.abort(e.getMessage());
		} catch (InternalException e) {
			e.printStackTrace();
			util.abort(e.getMessage());
		}
		
		
		String tmpString;
		// Used only for the log line; tmpString is reused below for the rest of the LOAD TABLE
		// line.
		tmpString = ParsingGenerals.removeNewlines( wholeFile );
		Logging.INFO("Stripped command: " + tmpString);
		
		splitted = null;
		// If any CRLF occurs the file is split on CRLF, otherwise on LF, so for a file with one
		// line ending throughout the comparisons below see no line-end characters.
		if ( wholeFile.contains("\r\n") )
			splitted =wholeFile.split("\r\n");
			else
				splitted =wholeFile.split("\n");		
		
		for ( int i=0; i<splitted.length; i++) {
			Logging.INFO("Splitted[i] = " + splitted[i] );
		}
				
		// find line
		int i = 0;
		// The first line must begin with "LOAD TABLE " in exactly this case and with a single
		// space.
		if ( splitted[i].startsWith("LOAD TABLE ")) {
			
			tmpString = splitted[i].substring("LOAD TABLE ".length());
			int j = 0;
			boolean inQuotes = false;
			
			destinationSchema = null;
			destinationTable = null;
			
			// Finds the first dot outside double quotes; the dot test runs before the quote
			// toggle. Example: in "my.s".t the dot at index 3 lies inside quotes and is skipped,
			// and the dot at index 6 gives schema "my.s" with its quotes kept and table t.
			while ( j < tmpString.length() && destinationTable == null ) {
				if ( !inQuotes ) {
					if ( tmpString.charAt(j) == '.' ) {
						destinationSchema = tmpString.substring(0, j);
						destinationTable = tmpString.substring(j+1, tmpString.length());
					}
				}
				if ( tmpString.charAt(j) == '"' ) {
					inQuotes = !inQuotes;
				}
				j++;
			}
			// Without an unquoted dot the schema stays null and the whole rest, minus double
			// quotes, becomes the table; with a dot neither part has its quotes removed.
			if ( destinationTable == null ) {
				destinationTable = util.removeDoubleQuotes(tmpString);
			}
		} else {
			util.abort("PARSER ERROR (load table)");
		}
		i++;
		
		// columninformation
		int openingBracket = -1, closingBracket = -1;
		
		// Searches backward from the last line, so the last line equal to ")" closes the list and
		// the nearest "(" above it opens it. Both must match the whole line exactly.
		for ( int j=splitted.length-1; closingBracket == -1 && j >= 0; j-- )  {
			Logging.DEBUG("try to find close bracket i="+j);
			if ( splitted[j].equals(")") ) {
				closingBracket = j;
			}
		}
		
		if ( closingBracket == -1 ) {
			util.abort("parsing config file failed. (close bracket)");
		}
		
		for ( int j=closingBracket-1; openingBracket == -1 && j >= 0; j-- )  {
			Logging.DEBUG("try to find open bracket i="+j);
			if ( splitted[j].equals("(") ) {
				openingBracket = j;
			}
		}
			
		if ( openingBracket == -1 ) {
			util.abort("parsing config file failed.");
		}
		if ( openingBracket + 1 == closingBracket ) {
			util.abort("no columns found while parsing config file. (opening bracket)"); 
		}
			
		// Holds only the lines strictly between the brackets; brackets at indexes 2 and 6 give
		// four column lines.
		String[] colSubstr = new String[closingBracket - openingBracket - 1];
		for ( int j=openingBracket + 1, k=0; j < closingBracket; j++, k++ ) {
			colSubstr[k] = splitted[j];
		}
			
		evaluateColumnInformation( colSubstr );
	
		// The FROM line must directly follow ")" and the QUOTES line must directly follow FROM.
		i = closingBracket + 1; 
		
		if ( splitted[i].startsWith("FROM ")) {
			m_filename = util.removeSingleQuotes(splitted[i].substring("FROM ".length()));
			Logging.DEBUG("Found filename="+m_filename);
		} else {
			util.abort("PARSER ERROR (from)");
		}
			
		i++;
		
		// Matching ignores case but not extra spaces. ON makes a double quote the column
		// delimiter, OFF makes it the empty string.
		if ( splitted[i].equalsIgnoreCase("QUOTES ON")) {
			m_columnDelimiter = "\"";
			Logging.DEBUG("QUOTES ON");
		}
		else if ( splitted[i].equalsIgnoreCase("QUOTES OFF")) {
			m_columnDelimiter = "";
			Logging.DEBUG("QUOTES DISABLED");
		} else {
			util.abort("PARSER ERROR (quotes)");
		}
		

		Logging.DEBUG("successfully finished parsing of config file.");
	}
	
	/**
	 * Decodes four-character groups of the form \xHH into one char each, accepting uppercase hex
	 * digits only. A length not divisible by 4, a lowercase digit or any other character aborts.
	 * Example: "\x0D\x0A" has length 8 and gives chars 13 and 10.
	 */
	private String hexStringToString(String hexString) {
		
		Logging.DEBUG("hexAsString input="+hexString);
		
		String resultStr = "";
		
		if ( (hexString.length() % 4) != 0 ) {
			util.abort("Failed to convert hexstring to string hexstr="+hexString);
		}
			
		for ( int i=0; i<(hexString.length()/4); i++ ) {
			
			boolean valid = true;
			
			valid = valid && hexString.charAt(i*4+0) == '\\';
			valid = valid && hexString.charAt(i*4+1) == 'x';
			valid = valid && ((hexString.charAt(i*4+2)>='0'&&hexString.charAt(i*4+2)<='9')||(hexString.charAt(i*4+2)>='A'&&hexString.charAt(i*4+2)<='F'));
			valid = valid && ((hexString.charAt(i*4+3)>='0'&&hexString.charAt(i*4+3)<='9')||(hexString.charAt(i*4+3)>='A'&&hexString.charAt(i*4+3)<='F'));
		
			if (valid != true ) {
				util.abort("Failed to convert hexstring to string hexstr="+hexString);
			}
			
			char tmpChar = 0;
			
			// The high digit goes in first and is shifted left by 4, then the low digit is ORed
			// in. For \x2C, 2 becomes 32 and C adds 12, giving 44.
			if ( hexString.charAt(i*4+2) <=  '9' )
				tmpChar = (char) (tmpChar | (hexString.charAt(i*4+2) - '0'));
			else
				tmpChar = (char) (tmpChar | (hexString.charAt(i*4+2) - 'A' + 10));
				
			Logging.DEBUG("hexAsString (x) char="+tmpChar+", intVal="+((int)tmpChar));
			tmpChar = (char) (tmpChar << 4);
			Logging.DEBUG("hexAsString (xx) char="+tmpChar+", intVal="+((int)tmpChar));
			Logging.DEBUG("hexAsString (xx) char="+tmpChar+", intVal="+((int)tmpChar));
			
			if ( hexString.charAt(i*4+3) <=  '9' )
				tmpChar = (char) (tmpChar | (hexString.charAt(i*4+3) - '0'));
			else
				tmpChar = (char) (tmpChar | (hexString.charAt(i*4+3) - 'A' + 10));
			
			Logging.DEBUG("hexAsString char="+tmpChar+", intVal="+((int)tmpChar));
						
			resultStr += tmpChar;
		}
		
		Logging.DEBUG("hexAsString result="+resultStr);
		return resultStr;
	}

	
	/**
	 * Reads the field separator from every column line and the row separator from the last one.
	 */
	private void evaluateColumnInformation( String[] splitted ) {
			
		for ( int i=0; i<splitted.length; i++) {
			String tmpString = splitted[i].trim();
			
			String fieldName = null;
			String fieldSeparatorAsString = null;
			
			// find colname
			int tmpIndex = tmpString.indexOf("\"'");
			// The name ends at a double quote directly followed by a single quote, which opens the
			// separator. Example: "c1"'\x2C', sets tmpIndex to 4 at the single quote, takes the
			// name from "c1" with double quotes removed, and cuts the separator \x2C from index 5
			// up to the closing quote at 9.
			if ( tmpIndex < 0 ) {
				util.abort("failed to parse column information for column="+i);
			} else {
				tmpIndex++;
				fieldName = util.removeDoubleQuotes(tmpString.substring(0, tmpIndex));
			}
			
			// find field separator
			int separatorEnd = tmpString.indexOf("'",tmpIndex+1);
			if ( separatorEnd < 0 ) {
				util.abort("failed to identify delimiter");
			} else {
				fieldSeparatorAsString = tmpString.substring(tmpIndex+1, separatorEnd);
			}
			
			Logging.DEBUG("column information["+i+"] name="+fieldName+
						", fieldSeparatorAsString="+fieldSeparatorAsString);
			// Every line but the last supplies the field separator, and all of them must decode to
			// the same value. The last line supplies only the row separator, so with a single
			// column line m_fieldSeparator stays null.
			if ( i != splitted.length-1 ) {
				String fieldSeparator = hexStringToString(fieldSeparatorAsString);
				if ( m_fieldSeparator != null ) {
					if ( fieldSeparator.equals(m_fieldSeparator) == false ) {
						util.abort("Field separator is not the same for all files: old="+m_fieldSeparator+", new="+fieldSeparator);
					}
				} else {
					m_fieldSeparator = fieldSeparator;
				}
			} else {
				m_rowSeparator = hexStringToString(fieldSeparatorAsString);
			}
		}
	}
	
	public String getLogFile() {
		return null;
	}

	public String getDataInputFile() {
		return m_filename;
	}

	public String getDestinationSchema() {
		return destinationSchema;
	}

	public String getDestinationTable() {
		return destinationTable;
	}
	
	public String getColumnDelimiter() {
		return m_columnDelimiter;
	}

	public String getColumnSeparator() {
		return m_fieldSeparator;
	}

	/**
	 * Translates the decoded row separator into the names CR, LF or CRLF, and any other value
	 * aborts. Null comes back when no row separator was stored.
	 */
	public String getRowSeparator() {
		if ( m_rowSeparator != null ) {
			if ( m_rowSeparator.equals("\r") ) {
				return "CR";	
			} else {
				if ( m_rowSeparator.equals("\n") ) {
					return "LF";
				} else {
					if ( m_rowSeparator.equals("\r\n")) {
						return "CRLF";
					} else {
						util.abort("Invalid Row Separator found in config."+m_rowSeparator);
					}
				}
			}
		}
		Logging.DEBUG("RowSeparator is NULL");
		return null;
	}

	public LOADMODE getLoadMode() {
		return LOADMODE.INSERT;
	}

	public InputColumn[] getInputColumns() {
		return null;
	}

	/**
	 * Always a single ALTER SESSION statement that fixes the timestamp format.
	 */
	public String[] getPrepareingStatements() {
		return new String[] { "alter session set NLS_TIMESTAMP_FORMAT='YYYY-MM-DD HH.MI.SS.FF6'" };
	}
}
