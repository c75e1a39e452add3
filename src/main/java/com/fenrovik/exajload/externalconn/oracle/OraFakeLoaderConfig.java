package com.fenrovik.exajload.externalconn.oracle;

import com.fenrovik.exajload.externalconn.I_FakeModeConfig;
import com.fenrovik.exajload.externalconn.InputColumn;
import com.fenrovik.exajload.misc.Logging;
import com.fenrovik.exajload.misc.ParsingException;
import com.fenrovik.exajload.misc.util;

/**
 * OraFakeLoaderConfig is a config for fakemode with the following information.
 * * Name of the logfile * DataInput File name * Column information - a certain
 * implmentation should get the * information be on its own. * Column
 * information * column delimiter * column separator * row separator *
 * destination table * destination schema A Config is build up. Information
 * should be then retrieved.
 * 
 * 
 */

public class OraFakeLoaderConfig implements I_FakeModeConfig {

	private OraParameterParser m_paramParser;
	private OraLoaderConfigParser m_configParser;

	/* the config will be build, the arguments will be parsed. */
	public OraFakeLoaderConfig(String[] args) {
		m_paramParser = new OraParameterParser(args);
		try {
			m_paramParser.parse();
		} catch (ParsingException pe) {
			pe.printStackTrace();
			util.abort("Failed parsing Oracle Config file.");
		}
		m_configParser = new OraLoaderConfigParser(
				m_paramParser.getControlFile());
		m_configParser.parse();

		Logging.INFO("Successfully parsed external parameter and configs.");
		
		
		
	}

    /* column delimiter; none is taken from the Oracle control file. */
	@Override
	public String getColumnDelimiter() { return null; }

	/* column separator (e.g. ";") */
	@Override
	public String getColumnSeparator() {
		return m_configParser.getFieldTermination();
	}

	@Override
	public String getDataInputFile() {
		return m_configParser.getDataInputFilename();
	}

	@Override
	public String getDestinationSchema() {
		return m_configParser.getDestinationSchema();
	}

	@Override
	public String getDestinationTable() {
		return m_configParser.getDestinationTable();
	}

	@Override
	public String getLogFile() {
		return m_paramParser.getLogFile();
	}

	@Override
	public String getRowSeparator() {
		/* as we use the newline character, null object is here handled as newlinechar. */
		return null; 
	}

	@Override
	public InputColumn[] getInputColumns() {
		return m_configParser.getColumnInfos();
	}

	@Override
	public LOADMODE getLoadMode() {
		return m_configParser.getLoadmode();
	}

	@Override
	public String[] getPrepareingStatements() {
		return null;
	}



}
