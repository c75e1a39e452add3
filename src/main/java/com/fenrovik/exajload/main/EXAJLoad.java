/*
 * Runs SQL statements and bulk file imports or exports against a database from the command line,
 * in one of two modes chosen by main. The direct mode parses options into pre statements, then
 * either the main statements or one simple import/export per load file, then post statements, all
 * on a single ExaConnectionHandler. The external mode reads a config file, sets up optional file
 * logging, and gets a mode-specific factory and config from it. It then prepares the target table
 * and runs config presqls, console presqls, the load and postsqls, in that order. A SQLException
 * in a step is passed to util.abort with a message naming that step.
 */
package com.fenrovik.exajload.main;

import com.fenrovik.exajload.config.ArgumentParsingException;
import com.fenrovik.exajload.config.EXAConfigParser;
import com.fenrovik.exajload.config.EXADefaults;
import com.fenrovik.exajload.config.EXAParameterParser;
import com.fenrovik.exajload.config.Version;
import com.fenrovik.exajload.exaconn.ExaConnectionHandler;
import com.fenrovik.exajload.externalconn.FactoryCreator;
import com.fenrovik.exajload.externalconn.I_FakeModeConfig;
import com.fenrovik.exajload.externalconn.I_FakeModeFactory;
import com.fenrovik.exajload.externalconn.InputColumn;
import com.fenrovik.exajload.misc.FileLogger;
import com.fenrovik.exajload.misc.GeneralExternalModeParameterParser;
import com.fenrovik.exajload.misc.Logging;
import com.fenrovik.exajload.misc.ModeIdentifier;
import com.fenrovik.exajload.misc.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Holds only static methods; all state lives in local variables of the two mode handlers.
 */
public class EXAJLoad {

	private static void printHelp() {
		System.out.println("EXAjload " + Version.getVersionInfo() + " (c) "
				+ Version.getVersionInfo("COPYRIGHT_MSG", "Example Corp")
				);
		System.out.println("");
		System.out.println("Synopsis:");
		System.out
				.println("    exajload  -c <connection string> -u <user> -P <passwd> -sql <statement> [<options>]");
		System.out.println("");
		System.out.println("Description:");
		System.out
				.println("    EXAjload is a bulk loading tool for local files. This can be "
						+ "e.g. used if you want to start a loading job by scripts without having "
						+ "to open a JDBC connection. Another scenario is using "
						+ "EXAjload as connector for ETL tools.");
		System.out.println("");
		System.out.println("Options:");
		System.out
				.println("-c <connection string>          Connection string (e.g. 192.168.6.83..85:8563)");

		System.out
				.println("-u <user>                       User name");
		System.out
				.println("-P <passwd>                     Password");
		System.out
				.println("-s <schema>                     Open schema <schema> after login");
		System.out
				.println("-sql     <statement>            IMPORT/EXPORT statement (e.g. \"IMPORT INTO my_schema.customers FROM LOCAL CSV FILE '/data/customers.csv'\"");
		System.out
				.println("-presql  <statement>            Executed before the -sql statement (e.g. for creating tables)");
		System.out
				.println("-postsql <statement>            Executed after the -sql statement");
		System.out
				.println("-logdir <dir>            \tlogdir property for JDBC");
	}
	
	/**
	 * With zero arguments it prints help and returns before any connection is opened; a parse
	 * failure prints help and then passes the parser message to util.abort.
	 */
	private static void handleEXAmode(String args[]) {
		EXAParameterParser parser = null;
		if (args.length == 0) {
			printHelp();
			return;
		}
		try {
			parser = new EXAParameterParser(args);
		}catch(ArgumentParsingException ape) {
			printHelp();
			util.abort(ape.getMessage());			
		}
		
		// A debug dir does two things: it selects the "exa-debug" driver name and becomes the JDBC
		// log directory; without one the log directory is an empty string.
		boolean verbose = parser.getDebugdir() != null;
		String jdbcdriver = "exa";
		if (verbose) jdbcdriver = "exa-debug";
		
		String logdir = parser.getDebugdir();
		if (logdir == null) logdir = "";
		
		ExaConnectionHandler handler = new ExaConnectionHandler(jdbcdriver,
			parser.getConnectionString(), parser.getUsername(), parser.getPassword(), logdir, parser.getSchema()
		);
		
		// 1-based counter used only in messages; it is incremented in both branches, so statements
		// that return a result set still advance the numbering.
		int i = 1;
		for(String sql : parser.getPresqls()) {
			try {
				long affectedrows = handler.executeSql(sql);
				// A negative count from executeSql is read as a result set rather than an update
				// count, e.g. -1 logs "Presql 1 returned a resultset."
				if (affectedrows>=0) Logging.USER_INFO("Sucessfully executed presql " + (i++) + " with " + affectedrows + " affected Rows.");
				else Logging.USER_INFO("Presql " + (i++) + " returned a resultset.");
			} catch(SQLException sqle) {
				util.abort("Failure '"+sqle.getMessage()+"' while executing presql '"+sql+"'");
			}
		}
		// Numbering restarts at 1 for the main statements.
		i = 1;
		
		// Giving any load file skips every -sql statement; each file is imported or exported
		// instead.
		if (parser.getLoadfiles().size() == 0) { // not in file-mode
			for(String sql : parser.getSqls()) {
				
				try {
					long affectedrows = handler.executeSql(sql);
					if (affectedrows>=0) Logging.USER_INFO("Sucessfully executed sql " + (i++) + " with " + affectedrows + " affected Rows.");
					else Logging.USER_INFO("Sql " + (i++) + " returned a resultset.");
				} catch(SQLException sqle) {
					util.abort("Failure '"+sqle.getMessage()+"' while executing sql '"+sql+"'");
				}
			}
		}
		else {
			for(EXAParameterParser.LoadableFile file : parser.getLoadfiles()) {
				
				try {
					long affectedrows = 0;
					// Any load mode other than PP_LM_IMPORT is handled as an export of the table
					// into the file.
					if (file.getLoadmode() == EXAParameterParser.PP_LOADMODE.PP_LM_IMPORT ) {
						affectedrows = handler.executeSimpleImport(file.getTablename(), file.getFilename());
						Logging.USER_INFO("Sucessfully imported file " +file.getFilename()+ " into table "+file.getTablename() + " with " + affectedrows + " Rows.");
					} else {
						affectedrows = handler.executeSimpleExport(file.getTablename(), file.getFilename());
						Logging.USER_INFO("Sucessfully exported table " +file.getTablename()+ " into file "+file.getFilename() + " with " + affectedrows + " Rows.");
					}
						
				} catch(SQLException sqle) {
					util.abort("Failure '"+sqle.getMessage()+"' while executing handling file '"+file.getFilename()+"'");
				}
			}
		}
		
		// Numbering restarts at 1 for the post statements.
		i = 1;
		for(String sql : parser.getPostsqls()) {
			try {
				long affectedrows = handler.executeSql(sql);
				if (affectedrows>=0) Logging.USER_INFO("Sucessfully executed postsql " + (i++) + " with " + affectedrows + " affected Rows.");
				else Logging.USER_INFO("Postsql " + (i++) + " returned a resultset.");
			} catch(SQLException sqle) {
				util.abort("Failure '"+sqle.getMessage()+"' while executing postsql '"+sql+"'");
			}
		}
		
		// Reached only after every post statement has run.
		handler.closeConnection();
	}
	

	/**
	 * The args here no longer hold the external-mode marker; SQLExceptions from the preparing
	 * statements and table operations propagate to main.
	 */
	private static void handleExternalMode(String args[]) throws SQLException, URISyntaxException {
		GeneralExternalModeParameterParser parser = new GeneralExternalModeParameterParser(
				args);

		String configFile = parser.getConfigFile();
		// Without -config the file is looked up next to the code source holding Version, e.g. a
		// jar in /opt/x/lib gives /opt/x/lib plus LOCAL_CONFIG_NAME.
		if (null == configFile) {
			URL configFileUrl = Version.class
					.getProtectionDomain().getCodeSource().getLocation();

			String basePath = new File(configFileUrl.toURI()).getParent();
			String defaultConfigFile = basePath + File.separator + EXADefaults.LOCAL_CONFIG_NAME;
			if (new File(defaultConfigFile).exists()) {
				configFile = defaultConfigFile;
			} else {
				util.abort("Config " + defaultConfigFile + " was not found.");
			}
		}
		EXAConfigParser exa_parser = null;
		try {
			exa_parser = new EXAConfigParser(configFile);
		} catch (EXAConfigParser.EXAConfigParserException expe) {
			Logging.printExceptionStackTrace(expe);
			util.abort("Failed parsing of exa config file. "
					+ expe.getMessage());
		}

		// The default log file sits in the config log dir and carries a timestamp to the second,
		// so runs started in different seconds write separate files.
		String logFileName = parser.getLogfile();
		if (logFileName == null) {
			SimpleDateFormat dateformatprefix = new SimpleDateFormat("yyyyMMdd_HHmmss");
			logFileName = exa_parser.getExaLogDir() 
					+ File.separator + "exalocalloader_" + dateformatprefix.format(new Date()) + ".txt";
		}
		FileLogger logger = null;
		try {
			// A log level given on the command line overrides the config level; LOGLEVEL_NONE from
			// whichever source applies means no file logger. If the file cannot be opened the run
			// continues without file logging.
			if (null != parser.getLoglevel()) {

				if (parser.getLoglevel() != Logging.LogLevel.LOGLEVEL_NONE) {
					logger = new FileLogger( new FileOutputStream(new File(logFileName)), parser.getLoglevel());
					Logging.addLogger(logger);
				}
			} else if (exa_parser.getExaLogLevel() != Logging.LogLevel.LOGLEVEL_NONE) {
				logger = new FileLogger(new FileOutputStream(new File(logFileName)), exa_parser.getExaLogLevel());
				Logging.addLogger(logger);
			}
		} catch (FileNotFoundException fnfe) {
			System.err.println("Failed to initialize logging for file="+logFileName);
			// Logging disabled
		}

		// The factory is picked by the config's fake mode. Its config is built from the same args,
		// and its abort handler is registered before any connection and disabled at the end.
		I_FakeModeFactory fakeModeFactory = FactoryCreator
				.getFactory(exa_parser.getFakeMode());

		I_FakeModeConfig fakeModeConfig = fakeModeFactory.getConfig(args);

		fakeModeFactory.registerAndActivateAbortHandler(fakeModeConfig);

		String exaUser = exa_parser.getExaUser();
		String exaPass = exa_parser.getExaPass();
		String exaConnect = exa_parser.getExahost() + ":"
				+ exa_parser.getExaport();

		String exaSchema = exa_parser.getExaSchema();
		String exaTableName = exa_parser.getExaTableName();

		Logging.DEBUG("URL to connect: " + exaConnect);
		Logging.DEBUG("USER to connect: " + exaUser);

		// if no destination schema or destination table given,
		// get those from FakeModeConfig
		if (exaSchema.equals(""))
			exaSchema = fakeModeConfig.getDestinationSchema();

		// An empty table name in the config is likewise replaced by the destination table from the
		// mode config.
		if (exaTableName.equals(""))
			exaTableName = fakeModeConfig.getDestinationTable();

		// No schema is opened on the connection, so the table operations below name exaSchema
		// explicitly.
		ExaConnectionHandler exa_cc = new ExaConnectionHandler(exa_parser
				.getExaJdbc(), exaConnect, exaUser, exaPass, exa_parser
				.getExaLogDir(), null);

		// presql Statements from fakemode
		String prerequisitStatements[] = fakeModeConfig
				.getPrepareingStatements();
		// These statements are not wrapped in a try, so a failure goes straight to main's
		// exception handler.
		if (null != prerequisitStatements) {
			for (int i = 0; i < prerequisitStatements.length; i++) {
				exa_cc.executeSql(prerequisitStatements[i]);
			}
		}

		// truncate takes precedence over replace
		if (parser.getLoadmode() == I_FakeModeConfig.LOADMODE.TRUNCATE
				|| fakeModeConfig.getLoadMode() == I_FakeModeConfig.LOADMODE.TRUNCATE) {
			// A TRUNCATE request from either source wins even when the other asks for REPLACE, and
			// the table keeps its definition.
			exa_cc.truncateTable(exaSchema, exaTableName);
		} else if (parser.getLoadmode() == I_FakeModeConfig.LOADMODE.REPLACE
				|| fakeModeConfig.getLoadMode() == I_FakeModeConfig.LOADMODE.REPLACE) {
			exa_cc.dropTable(exaSchema, exaTableName);
		}

		// An explicit create statement replaces automatic creation entirely.
		if (parser.getCreateStmt() != null) {
			try {
				exa_cc.executeSql(parser.getCreateStmt());
			} catch (SQLException se) {
				util.abort("Failed to create Table.");
			}
		} else {
			// The table is built from the mapped input columns when the mode config asks for
			// REPLACE or the table is missing, which includes a table just dropped by a
			// command-line REPLACE.
			if (fakeModeConfig.getLoadMode() == I_FakeModeConfig.LOADMODE.REPLACE
					|| !exa_cc.existsTable(exaSchema, exaTableName)) {
				InputColumn inputcolumns[] = fakeModeConfig.getInputColumns();
				if (null != inputcolumns) {
					exa_cc.createTable(exaSchema, exaTableName,
							fakeModeFactory.getColumnMapper().mapColumns(inputcolumns));
				} else {
					Logging
							.ERR("No InputColumns found. Please create the table.");
					util.abort("Can't create table. Aborting.");
				}
			}
		}
		// Only the load sets this (the import, or the -exaimport statement), so the final "loaded"
		// message reports its rows.
		long rowsInserted = 0;
		// presqls from the config file
		Vector<String> configPreSqls = exa_parser.getExaPreSqls();
		// Config presqls run before console presqls; both use 0-based indexes in their messages.
		for (int i = 0; i < configPreSqls.size(); i++) {
			try {
				Logging.INFO("Executing presql[" + i + "]: "
						+ configPreSqls.get(i));
				exa_cc.executeSql(configPreSqls.get(i));
			} catch (SQLException sql_e) {
				sql_e.printStackTrace();
				util.abort("Failed to execute configPresql[" + i + "]: "
						+ sql_e.getMessage());
			}
		}

		// console preSqls
		Vector<String> consolePreSqls = parser.getPreSqlStmts();
		for (int i = 0; i < consolePreSqls.size(); i++) {
			try {
				Logging.INFO("Executing presql[" + i + "]: "
						+ consolePreSqls.get(i));
				exa_cc.executeSql(consolePreSqls.get(i));
			} catch (SQLException sql_e) {
				sql_e.printStackTrace();
				util.abort("Failed to execute presql[" + i + "]: "
						+ sql_e.getMessage());
			}
		}

		// An explicit import statement replaces the built-in CSV import, and its returned count
		// becomes rowsInserted.
		if (parser.getImportStmt() != null) {
			try {
				rowsInserted = exa_cc.executeSql(parser.getImportStmt());
			} catch (SQLException e) {
				e.printStackTrace();
				util.abort(e.getMessage());
			}
		}

		else {

			// Column separator and delimiter from the command line override the mode config; the
			// row separator comes only from the mode config.
			String columnSeparator = fakeModeConfig.getColumnSeparator();
			if (parser.getColSeparator() != null) {
				columnSeparator = parser.getColSeparator();
			}
			String columnDelimiter = fakeModeConfig.getColumnDelimiter();
			if (parser.getColDelimiter() != null) {
				columnDelimiter = parser.getColDelimiter();
			}
			rowsInserted = exa_cc.csvImport(exaSchema, exaTableName, fakeModeConfig
					.getDataInputFile(), columnSeparator, fakeModeConfig
					.getRowSeparator(), columnDelimiter);
		}

		Vector<String> consolePostSqls = parser.getPostSqlStmts();
		// Post statements run only after the load has returned.
		for (int i = 0; i < consolePostSqls.size(); i++) {
			try {
				Logging.INFO("Executing postsql[" + i + "]: "
						+ consolePostSqls.get(i));
				exa_cc.executeSql(consolePostSqls.get(i));
			} catch (SQLException sql_e) {
				sql_e.printStackTrace();
				util.abort("Failed to execute postsql[" + i + "]: "
						+ sql_e.getMessage());
			}
		}

		// The abort handler is disabled before the connection is closed.
		Logging.INFO("Successfully loaded " + rowsInserted + " rows.");
		fakeModeFactory.disableAbortHandler();
		exa_cc.closeConnection();
	}

	/**
	 * Each argument is logged at debug level before dispatch. Any exception from either mode is
	 * logged, its stack trace printed to both the log and standard error, and its message passed
	 * to util.abort.
	 */
	public static void main(String[] args) {
		try {
			for (int i = 0; i < args.length; i++) {
				Logging.DEBUG("ARGS[" + i + "] " + args[i]);
			}
	
			if (!ModeIdentifier.isExternalMode(args)) {
				handleEXAmode(args);
			} else {
				// The external handler receives the arguments with the mode marker removed.
				String argsWithoutExternalMode[] = ModeIdentifier.removeExternalMode(args);
				handleExternalMode(argsWithoutExternalMode);
			}
			Logging.DEBUG("Program finished");
		} catch (Exception gex) {
			Logging.ERR("EXCEPTION WAS THROWN. " + gex.getMessage());
			Logging.printExceptionStackTrace(gex);
			gex.printStackTrace();
			util.abort(gex.getMessage());
		}
	}
	

}
