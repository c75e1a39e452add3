package com.fenrovik.exajload.externalconn.oracle;

import com.fenrovik.exajload.externalconn.I_FakeModeConfig.LOADMODE;
import com.fenrovik.exajload.externalconn.InputColumn;
import com.fenrovik.exajload.misc.InternalException;
import com.fenrovik.exajload.misc.Logging;
import com.fenrovik.exajload.misc.ParsingGenerals;
import com.fenrovik.exajload.misc.util;

import java.io.FileNotFoundException;

public class OraLoaderConfigParser {

	private String filename; /* input ctl file name. */

	public OraLoaderConfigParser(String filename) {
		this.filename = filename;
	}

	/* parsed data. after parse these are filled. (with null respectively) */
	private String dataInputFilename = null;

	private String destinationSchema = null;

	private String destinationTable = null;

	private String fieldTermination = null;

	private LOADMODE loadmode = null;

	private InputColumn[] columnInfos; /* infos about the input columns. */



	public LOADMODE getLoadmode() {
		return loadmode;
	}

    /* retrieve the column information. */

	public InputColumn[] getColumnInfos() {
		return columnInfos;
	}

	public String getDataInputFilename() {
		return dataInputFilename;
	}

	public String getDestinationSchema() {
		return destinationSchema;
	}

	public String getDestinationTable() {
		return destinationTable;
	}

	public String getFieldTermination() {
		return fieldTermination;
	}

    /* evaluates the column information. */
	public InputColumn[] evaluateColumnInformation(String[] lines) {
		InputColumn[] cols = new InputColumn[lines.length];
		for (int li = 0; li < lines.length; li++) {
			String curLine = lines[li].trim();

			int quoteStatus = 0;
			/* Get Columnname */
			String colname = null;
			for (int i = 0; colname == null && i < curLine.length(); i++) {

				if (quoteStatus == 0 && curLine.charAt(i) == ' ') {
					/* end is found */
					colname = curLine.substring(0, i);
				} else if (curLine.charAt(i) == '"') {
					quoteStatus = quoteStatus == 0 ? 1 : 0;
				}

			}
			if (null == colname) {
				util.abort("parsing column infos failed.");
			}

			Logging.DEBUG("found column name=" + colname);

			String remaining = curLine
					.substring(colname.length() + 1, curLine.length());

            /* retrieving type information. */

			/* we dont rely if there is a "," at the end or not. */
			if (remaining.endsWith(",")) {
				remaining = remaining.substring(0, remaining.length() - 1);
			}

			if (remaining.equalsIgnoreCase("decimal external")) {
				cols[li] = new InputColumn(colname, "DECIMAL");

			} else if (remaining.toLowerCase().startsWith("timestamp ")) {
				String format = util.removeSingleQuotes(remaining
						.substring("timestamp ".length()));
				cols[li] = new InputColumn(colname, "TIMESTAMP");
				cols[li].setParameter("FORMAT", format);

			} else if (remaining.toLowerCase().startsWith("date ")) {
				String format = util.removeSingleQuotes(remaining
						.substring("date ".length()));
				cols[li] = new InputColumn(colname, "DATE");
				cols[li].setParameter("FORMAT", format);

			} else if (remaining.toLowerCase().startsWith("char(")) {
				String size = util.removeEnclosing(remaining
						.substring("char".length()), "(", ")");
				Logging.DEBUG("parsing char. length=" + size);
				cols[li] = new InputColumn(colname, "CHAR");
				cols[li].setParameter("SIZE", size);

			} else {
				Logging.DEBUG("failed String=" + remaining);
				util.abort("PARSER ERROR (parsing column information failed)");
			}

		}

		return cols;

	}

	/*
	 * Parses the config. Aborts if there is a problem within the
	 * config. information will kept in the fields within this class. after a
	 * parse information can be retrieved.
	 */
	public void parse() {
		/* 1. open the control file, get the filename using the filename. */
		String cmd = null;
		/*
		 * as said, the content of the file is read into a string object.
		 */
		try {
			cmd = ParsingGenerals.readFile(filename);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			util.abort(e1.getMessage());
		} catch (InternalException e) {
			e.printStackTrace();
			util.abort(e.getMessage());
		}

		/* 2. all newlines are for now ignored. */
		String nocrlfcmd = ParsingGenerals.removeNewlines(cmd);
		Logging.INFO("Stripped command: "+nocrlfcmd);
		/*
		 * As we want to handle special cases and wee need some easy breaking
		 * out, splitt the command.
		 */
		String[] splitted = cmd.split("\r\n");

		for (int i = 0; i < splitted.length; i++) {
			Logging.INFO("Splitted[i] = " + splitted[i]);
		}

		/* find the opening and closing bracket to get the column information. */
		int closingBracket = -1;
		int openingBracket = -1;

		for (int i = (splitted.length - 1); closingBracket == -1
				&& i >= 0; i--) {
			Logging.DEBUG("try to find close bracket i=" + i);

			if (splitted[i].equals(")")) {
				closingBracket = i;

			}
		}
		if (closingBracket == -1) {
			util.abort("parsing config file failed. (close bracket)");
		}
		/* go backwards now. */
		for (int i = (closingBracket - 1); openingBracket == -1 && i >= 0; i--) {
			Logging.DEBUG("try to find open bracket i=" + i);
			if (splitted[i].equals("(")) {
				openingBracket = i;

			}
		}

		if (openingBracket == -1) {
			util.abort("parsing config file failed.");
		}
		/* 
		 * if bracket are next, then we have no (good) column information
		 */
		if (openingBracket + 1 == closingBracket){
			util.abort("no columns found while parsing config file. (opening bracket)");
		}
		/* the lines within the bracket are kept as column information. */
		String[] columnString = new String[closingBracket - openingBracket - 1];
		int ci = 0;
		for (int i = openingBracket + 1; i < closingBracket; i++) {
			columnString[ci] = splitted[i];
			ci++;
		}
		columnInfos = evaluateColumnInformation(columnString);

		/* retrive the index to notice the current position within the parser. */
		int i = 0;
		if (!splitted[i].startsWith("OPTIONS")) {
			util.abort("PARSER ERROR (Options)");
		}
		i++;

		if (splitted[i].equals("UNRECOVERABLE")) {
			i++;
		}
		if (!splitted[i].equals("LOAD DATA")) {
			util.abort("PARSER ERROR (loaddata)");
		}
		i++;

		if (splitted[i].equals("CHARACTERSET UTF8")) {
			i++;
		}

		/* now the rest of the command is linear. step by step. */
		if (splitted[i].startsWith("INFILE ")) {
			dataInputFilename = util.removeSingleQuotes(splitted[i]
					.substring("INFILE ".length()));
		} else {
			util.abort("PARSER ERROR (infile)");
		}
		i++;
		/* get the load mode in the next line */
		if (splitted[i].equals("INSERT")) {
			loadmode = LOADMODE.INSERT;
		} else if (splitted[i].equals("APPEND")) {
			loadmode = LOADMODE.APPEND;
		} else if (splitted[i].equals("REPLACE")) {
			loadmode = LOADMODE.REPLACE;
		} else if (splitted[i].equals("TRUNCATE")) {
			loadmode = LOADMODE.TRUNCATE;
		} else {
			util.abort("PARSER ERROR (invalid load mode)");
		}
		i++;
		/* this line is INTO TABLE <dest table> */
		if (splitted[i].startsWith("INTO TABLE ")) {

			String rest = splitted[i].substring("INTO TABLE ".length());

			/* Spit up and retrieveinformation. */
			int i2 = 0;
			/*
			 * scan for dots that are not in doubly quotes
			 */
			int quoteStatus = 0;
			destinationSchema = null;
			destinationTable = null;
			for (i2 = 0; i2 < rest.length() && destinationTable == null; i2++) {
				if (quoteStatus == 0 && rest.charAt(i2) == '.') {
					/* end is found */
					destinationSchema = rest.substring(0, i2);
					destinationTable = rest
							.substring(i2 + 1, rest.length());
				}
				if (rest.charAt(i2) == '"') {
					quoteStatus = quoteStatus == 0 ? 1 : 0;
				}
			}
			/* without a dot the whole rest is the table; the schema stays null. */
			if (destinationTable == null) {
				destinationTable = rest;
			}

		} else {
			util.abort("PARSER ERROR (into table)");
		}
		i++;
		/* save and proceed. */
		fieldTermination = null;
		if (splitted[i].startsWith("FIELDS TERMINATED BY ")) {
			fieldTermination = splitted[i]
					.substring("FIELDS TERMINATED BY ".length());
			/*
			 * only a single character is supported. A hex form "X'hh'" is
			 * accepted too: +) length must be exactly 5 chars +) starts with
			 * "X'" +) ends with "'" +) hexevaluation uses the 2 chars
			 */
			if (fieldTermination.length() != 1) {
				if (fieldTermination.startsWith("X\'")
						&& fieldTermination.endsWith("'")
						&& fieldTermination.length() == 5) {
					int charCode = Integer.parseInt(fieldTermination.substring(2, 4),
							16);
					char ch = (char) charCode;
					fieldTermination = "" + ch;
				} else {
					util.abort("PARSER ERROR (invalid field termination");
				}
			}
		} else {
			util.abort("PARSER ERROR (fields terminated)");
		}
		i++;
		/* this line must be TRAILING NULLCOLS */
		if (!splitted[i].equals("TRAILING NULLCOLS")) {
			util.abort("PARSER ERROR (trailing nullcols)");
		}
		i++;
		/* the column information must follow directly. */
		if (i != openingBracket) {
			util.abort("PARSER ERROR (unexpected data)");
		}

		Logging.DEBUG("successfully finished parsing of config file.");
	}

}
