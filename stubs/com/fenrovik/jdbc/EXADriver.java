/*
 * Stand-in for the database maker's JDBC driver, which can't be had here, and for its server.
 * It takes jdbc:exa:HOST:PORT and jdbc:exa-debug:HOST:PORT; HOST:PORT names one embedded H2
 * file database under the system temp folder, created with the first connection's user and
 * password. The statements are run by EXAConnection.
 */
package com.fenrovik.jdbc;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EXADriver {

	private static final Pattern s_url = Pattern.compile("jdbc:(exa|exa-debug):(.+)");

	/*
	 * Properties read: user, password, schema (opened after login; it must exist) and logdir
	 * (where jdbc:exa-debug: logs each statement).
	 */
	public EXAConnection connect(String url, Properties info) throws SQLException {
		Matcher m = s_url.matcher(url);
		if (!m.matches()) {
			throw new SQLException("Unsupported connection URL " + url);
		}
		String database = System.getProperty("java.io.tmpdir") + File.separator + "exajload_"
				+ m.group(2).replaceAll("[^A-Za-z0-9.-]", "_");
		String schema = info.getProperty("schema");
		String logdir = m.group(1).equals("exa-debug") ? info.getProperty("logdir") : null;
		return new EXAConnection(DriverManager.getConnection("jdbc:h2:" + database
				+ (schema == null ? "" : ";SCHEMA=" + schema), info.getProperty("user"),
				info.getProperty("password")), logdir);
	}
}
