package com.fenrovik.exajload.externalconn;

import java.util.HashMap;
import java.util.Map;

/**
 * A column as the external loader's config describes it: its name, its loader type and the
 * parameters of that type (e.g. SIZE or FORMAT).
 */
public class InputColumn {

	private String m_columnName = null;
	private String m_columnType = null;
	private Map<String, String> m_parameters = new HashMap<String, String>();

	public InputColumn(String columnName, String columnType) {
		m_columnName = columnName;
		m_columnType = columnType;
	}

	public String getColumnName() {
		return m_columnName;
	}

	public String getColumnType() {
		return m_columnType;
	}

	/* null if the parameter was not set. */
	public String getParameter(String key) {
		return m_parameters.get(key);
	}

	public void setParameter(String key, String value) {
		m_parameters.put(key, value);
	}
}
