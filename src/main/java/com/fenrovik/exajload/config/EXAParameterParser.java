/*
 * Turns a command-line argument array into connection settings, SQL lists and table load jobs.
 * parse copies the arguments into a vector and takes out options in a fixed order, each with the
 * token after it, through extractValue, which removes both tokens. Connection, user and password
 * options are required. Then it takes either one or more -sql statements, or a single -t table
 * with exactly one of -import or -export, followed by any number of -presql and -postsql values.
 * Any token left over at the end makes parsing fail, which is how unknown options and extra copies
 * of single-use options are reported.
 */
package com.fenrovik.exajload.config;

import com.fenrovik.exajload.misc.Logging;

import java.util.Vector;

public class EXAParameterParser {
	
	public enum PP_LOADMODE { PP_LM_IMPORT, PP_LM_EXPORT };

	/**
	 * One import or export job: a table name paired with the file named by -import or -export.
	 */
	public class LoadableFile
	{
		private String tablename;
		private String filename;
		private PP_LOADMODE loadmode;
		public LoadableFile(String tablename, String filename, PP_LOADMODE loadmode) {
			this.tablename = tablename;
			this.filename = filename;
			this.loadmode = loadmode;
		}
		public String getTablename() {
			return tablename;
		}
		public String getFilename() {
			return filename;
		}
		public PP_LOADMODE getLoadmode() {
			return loadmode;
		}
	};

	private static final String DEBUGDIR_MAGIC = "-logdir";
	private static final String CONNSTR_MAGIC = "-c";
	private static final String USERNAME_MAGIC = "-u";
	private static final String PASSWORD_MAGIC = "-P";
	private static final String SCHEMA_MAGIC = "-s";
	private static final String SQL_MAGIC = "-sql";
	private static final String PRESQL_MAGIC = "-presql";
	private static final String POSTSQL_MAGIC = "-postsql";
	private static final String TABLE_MAGIC = "-t";
	private static final String IMPORT_MAGIC = "-import";
	private static final String EXPORT_MAGIC = "-export";
	
	public EXAParameterParser(String[] args) throws ArgumentParsingException 
	{
		parse(args);
	}
	
	/**
	 * The vectors are never cleared here, so a second call to parse appends to the results of the
	 * first.
	 */
	void parse(String[] args) throws ArgumentParsingException
	{
		String tmpValue = null;
		Vector<String> arguments = new Vector<String>();
		for (String value : args)
			arguments.add(value);
		
		// Extraction order matters. A password of -sql given right after -P is removed here with
		// its option, so the later -sql check does not see it.
		connectionString = extractValue(arguments, CONNSTR_MAGIC, "Missing " + CONNSTR_MAGIC + " (ConnectionString) Option");
		username = extractValue(arguments, USERNAME_MAGIC, "Missing " + USERNAME_MAGIC + " (user) Option" );
		password = extractValue(arguments, PASSWORD_MAGIC, "Missing " + PASSWORD_MAGIC + " (password) Option" );
		
		// A missing -s, or an -s as the last token, leaves schema null; in the second case the -s
		// token stays in the vector and the final leftover check rejects it.
		try {
			schema = extractValue(arguments, SCHEMA_MAGIC, "do nothing" );
		} catch (ArgumentParsingException e1)
		{
			/* valid to miss it */
		}
		
		try {
			debugdir = extractValue(arguments, DEBUGDIR_MAGIC, "do nothing" );
		} catch (ArgumentParsingException e)
		{
			/* valid to miss it */
		}
		

		// Picks SQL mode over table mode: once any -sql is present, -t, -import and -export are
		// never extracted, so they remain and fail the final check.
		if (arguments.contains(SQL_MAGIC))
		{
			tmpValue = extractValue(arguments, SQL_MAGIC, "Missing " + SQL_MAGIC + " (import or export) Option" );
			sqls.add(tmpValue);
			
			// Repeats until no -sql with a following token is left; for example -sql A -sql B
			// yields sqls [A, B] in argument order.
			while (true)
			{
				try {
					tmpValue = extractValue(arguments, SQL_MAGIC, "do nothing. valid to miss it" );
					sqls.add(tmpValue);
				} catch (ArgumentParsingException e)
				{
					/* valid to miss it */
					break;
				}
			}
		} else {
			
			String tablename, importname, exportname;
			// Only one -t is taken; a second -t pair stays in the vector and is reported as the
			// first invalid argument.
			tablename = extractValue(arguments, TABLE_MAGIC, "Missing " + TABLE_MAGIC + " (table) Option" );
			importname = null;
			exportname = null;
			try {
				importname = extractValue(arguments, IMPORT_MAGIC, "do nothing." );
			} catch (ArgumentParsingException e)
			{
				/* valid to miss it */
			}

			try {
				exportname = extractValue(arguments, EXPORT_MAGIC, "do nothing." );
			} catch (ArgumentParsingException e)
			{
				/* valid to miss it */
			}
			
			// Exactly one of -import and -export must be present; its file name goes into a single
			// LoadableFile whose mode records which option it came from.
			if (null == importname && null == exportname)
				throw new ArgumentParsingException("Found " + TABLE_MAGIC + " parameter. Either " + IMPORT_MAGIC + " or " + EXPORT_MAGIC + " is required."  );
			if (null != importname &&  null != exportname)
				throw new ArgumentParsingException("Found " + TABLE_MAGIC + " parameter with "  + IMPORT_MAGIC + " or " + EXPORT_MAGIC + " is required."  );
			if (null != importname)
				loadfiles.add(new LoadableFile(tablename, importname, PP_LOADMODE.PP_LM_IMPORT));
			else
				loadfiles.add(new LoadableFile(tablename, exportname, PP_LOADMODE.PP_LM_EXPORT));
		}
		
		// Gathers every -presql value in argument order; the -postsql loop below works the same
		// way.
		while (true)
		{
			try {
				tmpValue = extractValue(arguments, PRESQL_MAGIC, "do nothing. valid to miss it." );
				presqls.add(tmpValue);
			} catch (ArgumentParsingException e)
			{
				/* valid to miss it */
				break;
			}
		}

		while (true)
		{
			try {
				tmpValue = extractValue(arguments, POSTSQL_MAGIC, "do nothing. valid to miss it." );
				postsqls.add(tmpValue);
			} catch (ArgumentParsingException e)
			{
				/* valid to miss it */
				break;
			}
		}


		// For -c h -u a -P b -t T -import f -x, only -x remains, so parsing fails with First
		// invalid = -x.
		if (arguments.size() != 0)
			throw new ArgumentParsingException("Failed to parse all arguments. First invalid = " + arguments.firstElement());
		
	}

	/**
	 * Finds the first exact, case-sensitive match of the option, so -s never matches -sql, and
	 * returns the next token without checking whether it starts with a dash. The value is removed
	 * before the option so curIndex still points at the option: extracting -c from [-c, h, -u, a]
	 * leaves [-u, a]. An absent option, or one in last position, throws with the given message and
	 * leaves the vector unchanged.
	 */
	String extractValue(Vector<String> i_vector, String i_opt, String i_errorMessage) throws ArgumentParsingException
	{
		String value = null;
		
		int curIndex = i_vector.indexOf(i_opt);
		Logging.DEBUG("extractValue curIndex = " + curIndex + " while searching='" + i_opt + "'");
		if (-1 != curIndex && curIndex+1 < i_vector.size())
		{
			value = i_vector.get(curIndex+1);
			i_vector.remove(curIndex+1); 
			i_vector.remove(curIndex); 
			return value;
		} else
			throw new ArgumentParsingException(i_errorMessage);
	}
		
	private String debugdir = null;
	private String connectionString = null;
	private String username = null;
	private String password = null;
	private String schema = null;
	
	private Vector<String> sqls = new Vector<String>();
	private Vector<String> presqls = new Vector<String>();
	private Vector<String> postsqls = new Vector<String>();
	private Vector<LoadableFile> loadfiles = new Vector<LoadableFile>();
	
	public String getConnectionString() {
		return connectionString;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getSchema() {
		return schema;
	}

	/**
	 * Like the other vector getters, returns the internal vector rather than a copy.
	 */
	public Vector<String> getSqls() {
		return sqls;
	}

	public Vector<String> getPresqls() {
		return presqls;
	}
	
	public Vector<String> getPostsqls() {
		return postsqls;
	}

	public Vector<LoadableFile> getLoadfiles() {
		return loadfiles;
	}

	public String getDebugdir() {
		return debugdir;
	}
}
