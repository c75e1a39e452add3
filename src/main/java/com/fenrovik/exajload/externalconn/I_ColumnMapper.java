package com.fenrovik.exajload.externalconn;

import com.fenrovik.exajload.exaconn.ExaColumn;

/**
 * Column Mapper will Map an arry of INPUT Columns
 * Information to an Array of classical Columns. This means that there is
 * information in the inputcolumn, like a parameter which is nolonger needed
 * when using the ExaColumn (like FORMAT)
 * 
 */

public interface I_ColumnMapper {

	public abstract ExaColumn[] mapColumns(InputColumn[] inputColumns);

}
