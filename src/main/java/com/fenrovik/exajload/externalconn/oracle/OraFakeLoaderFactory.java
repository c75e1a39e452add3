package com.fenrovik.exajload.externalconn.oracle;

import com.fenrovik.exajload.externalconn.I_ColumnMapper;
import com.fenrovik.exajload.externalconn.I_FakeModeConfig;
import com.fenrovik.exajload.externalconn.I_FakeModeFactory;
import com.fenrovik.exajload.misc.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fakemode for Oracle - Dummy Load From OracleUnload To
 * Exasolution
 * 
 * using sqlldr. The following target exasolution column structure is
 * created: - ORA::CHAR -> EXA::VARCHAR(length) - ORA::DECIMAL ->
 * EXA::DOUBLE - ORA::DATE -> EXA::DATE - ORA::TIMESTAMP ->
 * EXA::TIMESTAMP
 * 
 * 
 * 
 */

public class OraFakeLoaderFactory implements I_FakeModeFactory {

	private ArrayList<Thread> m_shutdownHooks = new ArrayList<Thread>();

/* Runnable for an Abort Handler which reads the inputfile until EOF. */
	private class AbortThread extends Thread {

		private String m_filename = null;

		public AbortThread(String filename) {
			m_filename = filename;
		}

		@Override
		public void run() {
			Logging.DEBUG("Running ShutdownHandler for FILE=" + m_filename);
			super.run();
			File f = new File(m_filename);
			/* if the file is found, open and read until EOF */
			if (f.exists()) {
				InputStream is = null;
				try {
					is = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					return;
				}

				try {
					byte[] b = new byte[1024];
					while (0 < is.read(b)) {
					}

					is.close();

				} catch (IOException e) {
					return;
				}

			}
		}

	}

	@Override
	public I_FakeModeConfig getConfig(String[] args) {
		return new OraFakeLoaderConfig(args);
	}

	@Override
	public void registerAndActivateAbortHandler(I_FakeModeConfig config) {
		Logging.DEBUG("Registering ShutdownHandler for FILE="
				+ config.getDataInputFile());
		AbortThread abortThread = new AbortThread(config.getDataInputFile());
		m_shutdownHooks.add(abortThread);
		Runtime.getRuntime().addShutdownHook(abortThread);
	}

	@Override
	public void disableAbortHandler() {

		Iterator<Thread> iter = m_shutdownHooks.iterator();
		while (iter.hasNext()) {
			Runtime.getRuntime().removeShutdownHook(iter.next());
		}

	}

	@Override
	public void disableAndRunAbortHandler() {
		disableAbortHandler();
		Iterator<Thread> iter = m_shutdownHooks.iterator();
		while (iter.hasNext()) {
			Thread t = iter.next();
			t.run();
		}

	}

	@Override
	public I_ColumnMapper getColumnMapper() {
		return new OraColumnMapper();
	}

}
