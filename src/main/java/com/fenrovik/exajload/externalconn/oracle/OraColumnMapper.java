package com.fenrovik.exajload.externalconn.oracle;

import com.fenrovik.exajload.exaconn.ExaColumn;
import com.fenrovik.exajload.externalconn.I_ColumnMapper;
import com.fenrovik.exajload.externalconn.InputColumn;
import com.fenrovik.exajload.misc.util;

/**
 * Oracle ColumnMapper will map InputColumns to ExaColumns This mapping is based
 * on the mapping that has been done within cognos integration for ORACLE ..
 * there were wrong typing NUMBER does not exist within sqlldr ... its
 * DECIMAL(x,y) or INT VARCHAR NCHAR
 * 
 * 
 */

public class OraColumnMapper implements I_ColumnMapper {

	@Override
	public ExaColumn[] mapColumns(InputColumn[] ic) {
		assert (null != ic);
		ExaColumn[] ret = new ExaColumn[ic.length];
		for (int i = 0; i < ic.length; i++) {
			InputColumn curCol = ic[i];
			String curColName = curCol.getColumnName();

			String curColType = curCol.getColumnType();

			if (curColType.equalsIgnoreCase("DATE")) {

				ret[i] = new ExaColumn(curColName, "DATE");
				// TODO: use FORMAT Parameter!!

			} else if (curColType.equalsIgnoreCase("TIMESTAMP")) {

				ret[i] = new ExaColumn(curColName, "TIMESTAMP");
				// TODO: use FORMAT Parameter!!

			} else if (curColType.equalsIgnoreCase("DECIMAL")) {

				ret[i] = new ExaColumn(curColName, "DOUBLE");

			} else if (curColType.equalsIgnoreCase("CHAR")) {
				String size = curCol.getParameter("SIZE");
				assert (null != size);
				ret[i] = new ExaColumn(curColName, "VARCHAR("
						+ size + ")");
			} else {
				util.abort("Unknown OracleColumn to MAP. name=" + curColName
						+ ", type=" + curColType);
			}

		}

		return ret;
	}

}
