package com.fenrovik.exajload.externalconn;

/**
 * Facade for a Fakemode extraction This class handles the
 * fakemode, for the load.
 * 
 * 
 */

public interface I_FakeModeFactory {

	/* retrieve the config for the implemtation. */
	I_FakeModeConfig getConfig(String[] args);
	
	/*
	 * retrieve the Columnmapper. will return an Implementation of the Mapper,
	 * which will map InputColumn objects to ExaColumns.
	 */
	I_ColumnMapper getColumnMapper();

	/*
	 * registers the shutting down / aborting handler for the DataInput File,
	 * which runs if the application is stopped (e.g. by CTRL+C).
	 */
	void registerAndActivateAbortHandler(I_FakeModeConfig config);

	/* supress the abort handler. */
	void disableAbortHandler();

	/* supress the abort handler and run the handler. */
	void disableAndRunAbortHandler();

}
