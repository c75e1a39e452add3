/*
 * Stand-in for the database maker's JDBC statement, which can't be had here (see EXADriver).
 * EXAConnection.createStatement hands out an implementation of it.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

public interface EXAStatement extends Statement {

	/* rows of the last IMPORT, EXPORT or DML statement; -1 after one that gave a result set. */
	long getLongUpdateCount() throws SQLException;
}
