package com.fenrovik.exajload.exaconn;

import com.fenrovik.exajload.config.Version;
import com.fenrovik.exajload.misc.Logging;
import com.fenrovik.exajload.misc.util;
import com.fenrovik.jdbc.EXAConnection;
import com.fenrovik.jdbc.EXADriver;
import com.fenrovik.jdbc.EXAStatement;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * @class ExaConnectionHandler
 * 
 *        This class handles the connection with the target Exasolution DWH and
 *        provides the needed functions.
 */
public class ExaConnectionHandler {

	public ExaConnectionHandler(String scheme, String hostport, String user,
			String pass, String logdir, String schema) {
		m_driver = new EXADriver(); // get the driver
	    // create basic info
        Properties regProp = new Properties();
        regProp.put("fetchsize", "1000");
        regProp.put("connecttimeout", "50000000");
        regProp.put("user", user);
        regProp.put("password", pass);
        regProp.put("clientname", Version.getVersionName());
        regProp.put("clientversion", Version.getVersionInfo());
        regProp.put("logdir", logdir);
		if (schema != null && schema.length() != 0) {
			regProp.put("schema", schema);
		}

		try {
			m_connection = (EXAConnection) m_driver.connect(
					"jdbc:" + scheme + ":" + hostport, regProp);
		} catch (SQLException sqle) {
			util.abort("Failed to establish connection to EXASolution! "
					+ "Error=" + sqle.getMessage());
		}
	}

	public void truncateTable(String schema, String tableName) {
		String sTruncateTableStatement = "TRUNCATE TABLE " + schema + "."
				+ tableName + ";";
		Statement stmt = null;
		try {
			stmt = m_connection.createStatement();
		} catch (SQLException sqle) {
			Logging.printExceptionStackTrace(sqle);
			util.abort("Failed to create statement" + sqle.getMessage());
		}

		Logging.INFO("Execute SQL: " + sTruncateTableStatement);
		try {
			stmt.executeUpdate(sTruncateTableStatement);
			Logging.INFO("Successfully truncated table");
		} catch (SQLException sqle) {
			Logging.INFO("Truncate table was not possible. Exception="
					+ sqle.getMessage());
		} finally {
			try {
				stmt.close();
			} catch (SQLException sqle) {
				Logging.printExceptionStackTrace(sqle);
			}
		}
	}

	public void dropTable(String schema, String tableName) {
		String sDropTableStatement = "DROP TABLE " + schema + "." + tableName
				+ ";";
		Statement stmt = null;
		try {
			stmt = m_connection.createStatement();
		} catch (SQLException sqle) {
			Logging.printExceptionStackTrace(sqle);
			util.abort("Failed to create statement" + sqle.getMessage());
		}

		Logging.INFO("Execute SQL: " + sDropTableStatement);
		try {
			stmt.executeUpdate(sDropTableStatement);
			Logging.INFO("Successfully dropped table");
		} catch (SQLException sqle) {
			Logging.INFO("Dropping table was not possible. Exception="
					+ sqle.getMessage());
		} finally {
			try {
				stmt.close();
			} catch (SQLException sqle) {
				Logging.printExceptionStackTrace(sqle);
			}
		}
	}

	public boolean existsTable(String schema, String tableName) {
		String sExistsTableStatement = "DESCRIBE " + schema + "." + tableName
				+ ";";
		Statement stmt = null;
		try {
			stmt = m_connection.createStatement();
		} catch (SQLException sqle) {
			Logging.printExceptionStackTrace(sqle);
			util.abort("Failed to create statement" + sqle.getMessage());
		}

		Logging.INFO("Execute SQL: " + sExistsTableStatement);
		boolean bExisting = false;
		try {
			stmt.execute(sExistsTableStatement);
			Logging.INFO("Describing Table was successful");
			/* we found a table with that name. */
			bExisting = true;
		} catch (SQLException sqle) {
			Logging.INFO("Table seems to not exist. Exception="
					+ sqle.getMessage());
			bExisting = false;
		} finally {
			try {
				stmt.close();
			} catch (SQLException sqle) {
				Logging.printExceptionStackTrace(sqle);
			}
		}

		return bExisting;
	}

	public void createTable(String schema, String tableName, ExaColumn[] cols) {
		String sCreateTableStatement = "create table " + schema + "."
				+ tableName + "(";
		for (int i = 0; i < cols.length; i++) {
			if (0 != i) {
				sCreateTableStatement += ", ";
			}
			sCreateTableStatement += cols[i].getName() + " " + cols[i].getType();
		}
		sCreateTableStatement += ");";

		try {
			executeSql(sCreateTableStatement);
			Logging.INFO("Successfully created table");
		} catch (SQLException sqle) {
			Logging.INFO("Creating table was not possible. Exception="
					+ sqle.getMessage());
		}
	}

	/**
	 * @brief This method executes a given sql statement and returns the number
	 *        of added rows.
	 * 
	 * @param sSqlStatement
	 *            is a statement that can be executed by Exasolution
	 * 
	 * @return the added amount of rows if applicable, else -1
	 * 
	 * @throws SQLException
	 *             if there is an failure executing the statement (connection
	 *             failure!)
	 */
	public long executeSql(String sSqlStatement) throws SQLException {
		EXAStatement stmt = null;

		try {
			stmt = (EXAStatement) m_connection.createStatement();
		} catch (SQLException sqle) {
			Logging.printExceptionStackTrace(sqle);
			util.abort("Failed to create statement" + sqle.getMessage());
		}

		long affectedRows = -1;
		Logging.INFO("Execute SQL: " + sSqlStatement);
		try {
			stmt.execute(sSqlStatement);
			affectedRows = stmt.getLongUpdateCount();
			Logging.INFO("Executing Statement '" + sSqlStatement
					+ "' was successful.");
		} catch (SQLException sqle) {
			Logging.INFO("Execution of Statement failed. Exception="
					+ sqle.getMessage());
			throw sqle;
		} finally {
			stmt.close();
		}
		return affectedRows;
	}

	/**
	 * @brief This method imports a local CSV file into a table and returns the
	 *        number of added rows.
	 * 
	 * @param sTablename
	 *            is the destination table
	 * @param sFilename
	 *            is the local CSV file to import
	 * 
	 * @return the added amount of rows
	 * 
	 * @throws SQLException
	 *             if there is an failure executing the statement (connection
	 *             failure!)
	 */

	public long executeSimpleImport(String sTablename, String sFilename)
			throws SQLException {
		EXAStatement stmt = null;

		try {
			stmt = (EXAStatement) m_connection.createStatement();
		} catch (SQLException sqle) {
			Logging.printExceptionStackTrace(sqle);
			util.abort("Failed to prepare statement" + sqle.getMessage());
		}

		long affectedRows = 0;
		Logging.INFO("Execute IMPORT for: " + sTablename + " file: "
				+ sFilename);
		try {
			String sStatement = "IMPORT INTO " + sTablename
					+ " FROM LOCAL CSV FILE '" + escapeLiteral(sFilename) + "'";
			boolean bRet = stmt.execute(sStatement);
			assert bRet == false;
			affectedRows = stmt.getLongUpdateCount();
		} catch (SQLException sqle) {
			Logging.INFO("Execution of Statement failed. Exception="
					+ sqle.getMessage());
			throw sqle;
		} finally {
			stmt.close();
		}
		return affectedRows;
	}

	/**
	 * @brief This method exports a table into a local CSV file and returns the
	 *        number of exported rows.
	 * 
	 * @param sTablename
	 *            is the source table
	 * @param sFilename
	 *            is the local CSV file to write
	 * 
	 * @return the exported amount of rows
	 * 
	 * @throws SQLException
	 *             if there is an failure executing the statement (connection
	 *             failure!)
	 */

	public long executeSimpleExport(String sTablename, String sFilename)
			throws SQLException {
		EXAStatement stmt = null;

		try {
			stmt = (EXAStatement) m_connection.createStatement();
		} catch (SQLException sqle) {
			Logging.printExceptionStackTrace(sqle);
			util.abort("Failed to prepare statement" + sqle.getMessage());
		}

		long affectedRows = 0;
		Logging.INFO("Execute EXPORT for: " + sTablename + " file: "
				+ sFilename);
		try {
			String sStatement = "EXPORT " + sTablename
					+ " INTO LOCAL CSV FILE '" + escapeLiteral(sFilename) + "'";
			boolean bRet = stmt.execute(sStatement);
			assert bRet == false;
			affectedRows = stmt.getLongUpdateCount();
		} catch (SQLException sqle) {
			Logging.INFO("Execution of Statement failed. Exception="
					+ sqle.getMessage());
			throw sqle;
		} finally {
			stmt.close();
		}
		return affectedRows;
	}

	public long csvImport(String schemaName, String tableName,
			String sCsvFilename, String columnSeparator, String rowSeparator,
			String columnDelimiter) {

		// build the insert statement
		String sqlStatement = "IMPORT into " + schemaName + "." + tableName;
		sqlStatement += " from LOCAL CSV FILE '" + escapeLiteral(sCsvFilename) + "'";
		if (null != columnSeparator) {
			sqlStatement += " column separator='" + escapeLiteral(columnSeparator) + "'";
		}
		if (null != rowSeparator) {
			sqlStatement += " row separator='" + escapeLiteral(rowSeparator) + "'";
		}
		if (null != columnDelimiter) {
			sqlStatement += " column delimiter='" + escapeLiteral(columnDelimiter) + "'";
		}
		sqlStatement += " ;";

		// execute the insert statement
		Logging.INFO("Execute SQL: " + sqlStatement);
		long loadedLines = 0;
		try {
			loadedLines = executeSql(sqlStatement);
		} catch (SQLException se) {
			util.abort(se.getMessage());
		}

		Logging.INFO("Successfully loaded " + loadedLines + " rows.");

		return loadedLines;
	}

	public void closeConnection() {
		try {
			m_connection.close();
		} catch (SQLException se) {
			Logging.INFO("Failed to close connection. Exception="
					+ se.getMessage());
		}
	}

	/* Doubles single quotes so the value can be used inside an SQL string literal. */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private EXADriver m_driver = null;
	EXAConnection m_connection = null;
}
