/*
 * Builds the Sybase IQ config from the command line and manages shutdown hooks that drain the data
 * input file. registerAndActivateAbortHandler() adds one hook per call and keeps it in a list.
 * disableAbortHandler() deregisters every listed hook, and disableAndRunAbortHandler() also runs
 * each one on the calling thread. The list is never cleared, so hooks from earlier calls run
 * again.
 */
package com.fenrovik.exajload.externalconn.sybaseiq;

import com.fenrovik.exajload.externalconn.I_ColumnMapper;
import com.fenrovik.exajload.externalconn.I_FakeModeConfig;
import com.fenrovik.exajload.externalconn.I_FakeModeFactory;
import com.fenrovik.exajload.misc.Logging;
import com.fenrovik.exajload.misc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class SybaseIQLoaderFactory implements I_FakeModeFactory {
	
	/**
	 * Reads an existing file to its end; it returns quietly when the file is missing or a read
	 * fails.
	 */
	private class AbortThread extends Thread {
		private String m_filename = null;
		public AbortThread( String filename ) {
			m_filename = filename;
		}
		public void run() {
			Logging.DEBUG("Running ShutdownHandler for FILE="+m_filename);
			super.run();
			File tmpfile = new File(m_filename);
			InputStream fd = null;
			if ( tmpfile.exists() ) {
				try {
					fd = new FileInputStream(tmpfile);
				} catch (FileNotFoundException e) {
					return;
				}
			} else {
				return;
			}
			// drain the input so a writer blocked on it can finish
			try {
				byte[] content = new byte[1024];
				while ( fd.read(content) > 0 ) {
				}
				fd.close();
			} catch ( IOException e ) {
				return;
			}
		}
	}
	
	private ArrayList<Thread> m_shutdownHooks = new ArrayList<Thread>();

	public I_FakeModeConfig getConfig(String[] parameters) {

		String configFilePath = null;
		
		int i = 0;
		while ( i < parameters.length ) {
			if ( parameters[i].equals("-c") ) {
				// Takes the value two places after "-c", skipping the one right after it; -c x
				// /p/load.sql gives /p/load.sql. A later "-c" overrides an earlier one.
				if ( i + 2 < parameters.length ) {
					configFilePath = parameters[i+2];
				} else {
					util.abort("failed parsing configuration parameter");
				}
			}
			i++;
		}
		
		if ( configFilePath != null ) {
			return new SybaseIQLoaderConfigParser(configFilePath);
		}
		
		// Reached when no "-c" was given.
		util.abort("failed parsing configuration parameter (2)");
		return null;
	}
	
	public I_ColumnMapper getColumnMapper() {
		return null;
	}
	
	public void registerAndActivateAbortHandler( I_FakeModeConfig config ) {
		Logging.DEBUG("Registering ShutdownHandler for FILE="+config.getDataInputFile());
		Thread abortThread = new AbortThread(config.getDataInputFile());
		m_shutdownHooks.add(abortThread);
		Runtime.getRuntime().addShutdownHook(abortThread);
	}
	
	public void disableAbortHandler() {
		Iterator<Thread> itshutdownhooks = m_shutdownHooks.iterator();
		Thread tmp = null;
	    while ( itshutdownhooks.hasNext() ) {
	    	tmp = itshutdownhooks.next();
	    	Runtime.getRuntime().removeShutdownHook(tmp);	 
	    }	
	}
	
	public void disableAndRunAbortHandler() {
		disableAbortHandler();
		Iterator<Thread> itshutdownhooks = m_shutdownHooks.iterator();
	    while ( itshutdownhooks.hasNext() ) {
	    	// run() is called directly rather than start(), so each drain runs synchronously on
	    	// the calling thread.
	    	itshutdownhooks.next().run();	 
	    }
	}
}
