package com.fenrovik.exajload.externalconn;

/**
 * I_FakeModeConfig is a config for fakemode with the following information. *
 * Name of the logfile * DataInput File name * Column information - a certain
 * implmentation should get the * information be on its own. * Column
 * information * column delimiter * column separator * row separator *
 * destination table * destination schema A Config is build up. Information
 * should be then retrieved.
 * 
 * 
 */

public interface I_FakeModeConfig {

	/* possible modes on how to load the data into the destination table. */
	public static enum LOADMODE {
		INSERT, APPEND, TRUNCATE, REPLACE
	};

	/* filename of the logfile. */
	String getLogFile();

	/* filename of the infile. */
	String getDataInputFile();

	/* name of the destination schema. */
	String getDestinationSchema();

	/* name of the destination table. */
	String getDestinationTable();
	
	/* column delimiter (e.g. "=") */
	String getColumnDelimiter();

	/* column separator (e.g. ";") */
	String getColumnSeparator();

	/* row separator */
	String getRowSeparator();

	/* load mode */
	LOADMODE getLoadMode();

	/*
	 * Array of columns for extracting, this might done by another class.
	 * Infomration will be returned in a InputColumn Array.
	 */
	InputColumn[] getInputColumns();

	/* Array of statements necesary to run prior to the load e.g. "truncate" */
	String[] getPrepareingStatements();

}
