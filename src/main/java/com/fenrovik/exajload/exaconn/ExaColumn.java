package com.fenrovik.exajload.exaconn;

/**
 * A column of a table in the database: its name and its SQL type.
 */
public class ExaColumn {

	private String m_name = null;
	private String m_type = null;

	public ExaColumn(String name, String type) {
		m_name = name;
		m_type = type;
	}

	public String getName() {
		return m_name;
	}

	public String getType() {
		return m_type;
	}
}
