/*
 * Stand-in for the database maker's JDBC connection, which can't be had here (see EXADriver).
 * It does IMPORT INTO ... FROM LOCAL CSV FILE, EXPORT ... INTO LOCAL CSV FILE, DESCRIBE and
 * ALTER SESSION SET NLS_DATE_FORMAT / NLS_TIMESTAMP_FORMAT itself; every other statement goes
 * to the embedded H2 database as it is.
 */
package com.fenrovik.jdbc;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EXAConnection {

	private static final String LITERAL = "'((?:[^']|'')*)'";
	private static final Pattern s_import = Pattern.compile(
			"\\s*IMPORT\\s+INTO\\s+(\\S+)\\s+FROM\\s+LOCAL\\s+CSV\\s+FILE\\s+" + LITERAL + "(.*?);?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern s_importOption = Pattern.compile(
			"\\s*(COLUMN\\s+SEPARATOR|ROW\\s+SEPARATOR|COLUMN\\s+DELIMITER)\\s*=\\s*" + LITERAL,
			Pattern.CASE_INSENSITIVE);
	private static final Pattern s_export = Pattern.compile(
			"\\s*EXPORT\\s+(\\S+)\\s+INTO\\s+LOCAL\\s+CSV\\s+FILE\\s+" + LITERAL + "\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern s_describe = Pattern.compile("\\s*DESCRIBE\\s+(\\S+?)\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern s_alterSession = Pattern.compile(
			"\\s*ALTER\\s+SESSION\\s+SET\\s+(NLS_DATE_FORMAT|NLS_TIMESTAMP_FORMAT)\\s*=\\s*" + LITERAL + "\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern s_formatElement = Pattern.compile("YYYY|MM|DD|HH24|HH|MI|SS|FF([1-9])",
			Pattern.CASE_INSENSITIVE);

	private Connection m_h2;
	private String m_logdir;
	private Map<String, String> m_formats = new HashMap<String, String>();

	EXAConnection(Connection h2, String logdir) {
		m_h2 = h2;
		m_logdir = logdir;
	}

	/**
	 * Statements handed out here answer only execute, executeUpdate, getLongUpdateCount and close;
	 * any other Statement method, such as executeQuery or getResultSet, throws
	 * SQLFeatureNotSupportedException, whereas a JDBC driver's statement implements them.
	 */
	public EXAStatement createStatement() throws SQLException {
		long[] updateCount = { -1 };
		return (EXAStatement) Proxy.newProxyInstance(EXAStatement.class.getClassLoader(),
				new Class<?>[] { EXAStatement.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "execute":
						updateCount[0] = run((String) args[0]);
						return updateCount[0] < 0;
					case "executeUpdate":
						updateCount[0] = run((String) args[0]);
						return (int) updateCount[0];
					case "getLongUpdateCount":
						return updateCount[0];
					// Closing does nothing in this stub, so execute still works on a closed
					// statement, whereas a JDBC statement releases its resources on close and
					// throws SQLException on later calls.
					case "close":
						return null;
					default:
						throw new SQLFeatureNotSupportedException(method.getName());
					}
				});
	}

	public void close() throws SQLException {
		m_h2.close();
	}

	/* runs one statement; returns its rows, or -1 if it gave a result set. */
	private long run(String sql) throws SQLException {
		if (m_logdir != null) {
			try {
				Files.write(Paths.get(m_logdir, "exajdbc.log"), (new Date() + ": " + sql + "\n")
						.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				throw new SQLException("Failed to write the statement log in " + m_logdir + ": " + e.getMessage(), e);
			}
		}
		Matcher m;
		if ((m = s_import.matcher(sql)).matches()) {
			return importCsv(m.group(1), unquote(m.group(2)), m.group(3));
		}
		if ((m = s_export.matcher(sql)).matches()) {
			return exportCsv(m.group(1), unquote(m.group(2)));
		}
		if ((m = s_describe.matcher(sql)).matches()) {
			columnTypes(m.group(1));
			return -1;
		}
		if ((m = s_alterSession.matcher(sql)).matches()) {
			m_formats.put(m.group(1).toUpperCase(), unquote(m.group(2)));
			return 0;
		}
		try (Statement statement = m_h2.createStatement()) {
			return statement.execute(sql) ? -1 : statement.getLargeUpdateCount();
		}
	}

	private static String unquote(String literal) {
		return literal.replace("''", "'");
	}

	/* the types of the table's columns; fails if there is no such table. */
	private int[] columnTypes(String table) throws SQLException {
		try (Statement statement = m_h2.createStatement();
				ResultSet rs = statement.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
			ResultSetMetaData meta = rs.getMetaData();
			int[] types = new int[meta.getColumnCount()];
			for (int i = 0; i < types.length; i++) {
				types[i] = meta.getColumnType(i + 1);
			}
			return types;
		}
	}

	private long importCsv(String table, String file, String options) throws SQLException {
		String separator = ",", rowSeparator = "\n", delimiter = "\"";
		Matcher m = s_importOption.matcher(options);
		while (m.find()) {
			String option = m.group(1).toUpperCase().replaceAll("\\s+", " ");
			String value = unquote(m.group(2));
			if (option.equals("COLUMN SEPARATOR")) {
				separator = value;
			} else if (option.equals("COLUMN DELIMITER")) {
				delimiter = value;
			} else if (value.equalsIgnoreCase("LF") || value.equalsIgnoreCase("CR") || value.equalsIgnoreCase("CRLF")) {
				rowSeparator = value.toUpperCase().replace("CR", "\r").replace("LF", "\n");
			} else {
				throw new SQLException("Invalid ROW SEPARATOR '" + value + "'");
			}
		}
		if (!m.replaceAll("").isBlank()) {
			throw new SQLException("Syntax error in IMPORT options: " + options.trim());
		}
		String text;
		try {
			text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException("Failed to read file " + file + ": " + e.getMessage(), e);
		}
		int[] types = columnTypes(table);
		long rows = 0;
		try (PreparedStatement insert = m_h2.prepareStatement("INSERT INTO " + table + " VALUES ("
				+ String.join(", ", Collections.nCopies(types.length, "?")) + ")")) {
			for (List<String> row : parseCsv(text, separator, rowSeparator, delimiter)) {
				rows++;
				if (row.size() > types.length) {
					throw new SQLException("Row " + rows + " of " + file + " has " + row.size()
							+ " fields, table " + table + " has " + types.length + " columns");
				}
				for (int i = 0; i < types.length; i++) {
					insert.setObject(i + 1, i < row.size() ? toValue(row.get(i), types[i]) : null);
				}
				insert.addBatch();
			}
			insert.executeBatch();
		}
		return rows;
	}

	/* splits the text into rows of fields; an empty field is null. */
	private static List<List<String>> parseCsv(String text, String separator, String rowSeparator,
			String delimiter) throws SQLException {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			if (!delimiter.isEmpty() && field.length() == 0 && text.startsWith(delimiter, i)) {
				/* a quoted field: a doubled delimiter stands for one */
				i += delimiter.length();
				int end;
				while ((end = text.indexOf(delimiter, i)) >= 0 && text.startsWith(delimiter, end + delimiter.length())) {
					field.append(text, i, end + delimiter.length());
					i = end + 2 * delimiter.length();
				}
				if (end < 0) {
					throw new SQLException("Missing closing delimiter in row " + (rows.size() + 1));
				}
				field.append(text, i, end);
				i = end + delimiter.length();
			} else if (text.startsWith(separator, i)) {
				row.add(field.length() == 0 ? null : field.toString());
				field.setLength(0);
				i += separator.length();
			} else if (text.startsWith(rowSeparator, i)) {
				row.add(field.length() == 0 ? null : field.toString());
				field.setLength(0);
				rows.add(row);
				row = new ArrayList<String>();
				i += rowSeparator.length();
			} else {
				field.append(text.charAt(i++));
			}
		}
		if (field.length() > 0 || !row.isEmpty()) {
			row.add(field.length() == 0 ? null : field.toString());
			rows.add(row);
		}
		return rows;
	}

	/* a DATE or TIMESTAMP field is read with the session's format, if one is set. */
	private Object toValue(String field, int type) throws SQLException {
		String format = m_formats.get(type == Types.DATE ? "NLS_DATE_FORMAT" : "NLS_TIMESTAMP_FORMAT");
		if (field == null || format == null || (type != Types.DATE && type != Types.TIMESTAMP)) {
			return field;
		}
		StringBuilder pattern = new StringBuilder();
		Matcher m = s_formatElement.matcher(format);
		int last = 0;
		while (m.find()) {
			if (m.start() > last) {
				pattern.append("'").append(format.substring(last, m.start()).replace("'", "''")).append("'");
			}
			pattern.append(switch (m.group().toUpperCase()) {
			case "YYYY" -> "uuuu";
			case "MM" -> "MM";
			case "DD" -> "dd";
			case "HH24", "HH" -> "HH";
			case "MI" -> "mm";
			case "SS" -> "ss";
			default -> "S".repeat(Integer.parseInt(m.group(1)));
			});
			last = m.end();
		}
		if (last < format.length()) {
			pattern.append("'").append(format.substring(last).replace("'", "''")).append("'");
		}
		try {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern.toString());
			return type == Types.DATE ? java.sql.Date.valueOf(LocalDate.parse(field, formatter))
					: Timestamp.valueOf(LocalDateTime.parse(field, formatter));
		} catch (DateTimeParseException e) {
			throw new SQLException("Value '" + field + "' does not match format '" + format + "'", e);
		}
	}

	private long exportCsv(String table, String file) throws SQLException {
		long rows = 0;
		try (Statement statement = m_h2.createStatement();
				ResultSet rs = statement.executeQuery("SELECT * FROM " + table);
				Writer out = Files.newBufferedWriter(Paths.get(file), StandardCharsets.UTF_8)) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= columns; i++) {
					String value = rs.getString(i);
					if (i > 1) {
						out.write(',');
					}
					if (value != null && value.matches("(?s).*[,\"\r\n].*")) {
						value = "\"" + value.replace("\"", "\"\"") + "\"";
					}
					out.write(value == null ? "" : value);
				}
				out.write('\n');
				rows++;
			}
		} catch (IOException e) {
			throw new SQLException("Failed to write file " + file + ": " + e.getMessage(), e);
		}
		return rows;
	}
}
