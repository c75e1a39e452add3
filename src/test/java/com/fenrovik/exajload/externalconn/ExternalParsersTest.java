/*
 * Unit tests of the external-mode parsers: the Oracle control file parser and its column mapper,
 * the Oracle argument parser, the Sybase IQ script parser and the parser of general -exa options.
 * write stores each config text in a new temporary UTF-8 file and returns its path for the parser.
 * The Oracle parser needs parse() before its getters; the Sybase parser's getters are called
 * straight after construction.
 */
package com.fenrovik.exajload.externalconn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fenrovik.exajload.exaconn.ExaColumn;
import com.fenrovik.exajload.externalconn.oracle.OraColumnMapper;
import com.fenrovik.exajload.externalconn.oracle.OraLoaderConfigParser;
import com.fenrovik.exajload.externalconn.oracle.OraParameterParser;
import com.fenrovik.exajload.externalconn.sybaseiq.SybaseIQLoaderConfigParser;
import com.fenrovik.exajload.misc.GeneralExternalModeParameterParser;
import com.fenrovik.exajload.misc.Logging;
import com.fenrovik.exajload.misc.ParsingException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalParsersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String content) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void oracleControlFileGivesTableSeparatorModeAndColumns() throws Exception {
		// The lines are joined with CRLF and end with one. The quoted schema "HR.X" holds a dot,
		// yet the split happens at the dot after its closing quote, and the quotes are kept. The
		// quoted column name with a space also keeps its quotes.
		OraLoaderConfigParser parser = new OraLoaderConfigParser(write(String.join("\r\n", "OPTIONS (DIRECT=TRUE)",
				"UNRECOVERABLE", "LOAD DATA", "CHARACTERSET UTF8", "INFILE '/data/emp.dat'", "REPLACE",
				"INTO TABLE \"HR.X\".EMP", "FIELDS TERMINATED BY ;", "TRAILING NULLCOLS", "(", "  \"FULL NAME\" CHAR(30),",
				"HIRED DATE 'DD.MM.YYYY',", "TS TIMESTAMP 'YYYY-MM-DD HH24:MI:SS',", "SALARY DECIMAL EXTERNAL", ")", "")));
		parser.parse();
		assertEquals("/data/emp.dat", parser.getDataInputFilename());
		assertEquals(I_FakeModeConfig.LOADMODE.REPLACE, parser.getLoadmode());
		assertEquals("\"HR.X\"", parser.getDestinationSchema());
		assertEquals("EMP", parser.getDestinationTable());
		assertEquals(";", parser.getFieldTermination());
		InputColumn[] columns = parser.getColumnInfos();
		assertEquals("\"FULL NAME\"", columns[0].getColumnName());
		assertEquals("30", columns[0].getParameter("SIZE"));
		assertEquals("DD.MM.YYYY", columns[1].getParameter("FORMAT"));

		// The mapper turns CHAR(30) into VARCHAR(30), DATE with a format into DATE, TIMESTAMP with
		// a format into TIMESTAMP and DECIMAL EXTERNAL into DOUBLE.
		ExaColumn[] mapped = new OraColumnMapper().mapColumns(columns);
		String[] types = new String[mapped.length];
		for (int i = 0; i < mapped.length; i++) {
			types[i] = mapped[i].getType();
		}
		assertArrayEquals(new String[] { "VARCHAR(30)", "DATE", "TIMESTAMP", "DOUBLE" }, types);
	}

	@Test
	public void oracleTableWithoutSchemaAndACharacterAcrossTheReadChunks() throws Exception {
		/* the file is read in 100-byte chunks: the two bytes of the path's 'é' are bytes 99 and 100 */
		String infile = "/data/" + "x".repeat(56) + "é.dat";
		OraLoaderConfigParser parser = new OraLoaderConfigParser(write(String.join("\r\n", "OPTIONS (SKIP=0)", "LOAD DATA",
				"INFILE '" + infile + "'", "APPEND", "INTO TABLE EMP", "FIELDS TERMINATED BY ;", "TRAILING NULLCOLS", "(",
				"ID DECIMAL EXTERNAL", ")", "")));
		parser.parse();
		// The path comes back whole, so the character split across the two chunks is decoded as
		// one.
		assertEquals(infile, parser.getDataInputFilename());
		// INTO TABLE without a dot gives a null schema, not an empty one.
		assertNull(parser.getDestinationSchema());
		assertEquals("EMP", parser.getDestinationTable());
	}

	@Test
	public void oracleArgumentsNeedControlFileAndUserid() throws Exception {
		// userid is wrapped in double quotes and control and log in single quotes; the getters
		// return the values without them. The loop then shows that a missing userid or a missing
		// control each make parse throw ParsingException.
		OraParameterParser parser = new OraParameterParser(new String[] { "\"userid=scott/tiger@orcl\"", "control='/a.ctl'",
				"direct=true", "log='/a.log'" });
		parser.parse();
		assertEquals("/a.ctl", parser.getControlFile());
		assertEquals("scott/tiger@orcl", parser.getConnection());
		assertEquals("/a.log", parser.getLogFile());
		for (String[] args : new String[][] { { "control=/a.ctl" }, { "userid=a/b@c" } }) {
			try {
				new OraParameterParser(args).parse();
				fail("accepted " + Arrays.toString(args));
			} catch (ParsingException e) {
				// expected
			}
		}
	}

	@Test
	public void sybaseScriptGivesSeparatorsQuotesAndTable() throws Exception {
		// Each column is followed by a hex separator literal. The first one, \x09, gives a tab as
		// the column separator. The last one, \x0D\x0A, gives the row separator as the name CRLF.
		// QUOTES ON gives a double quote as the column delimiter.
		SybaseIQLoaderConfigParser parser = new SybaseIQLoaderConfigParser(write(String.join("\r\n", "LOAD TABLE SALES", "(",
				"\"ID\"'\\x09',", "\"NAME\"'\\x09',", "\"AT\"'\\x0D\\x0A'", ")", "FROM '/data/sales.dat'", "QUOTES ON", "")));
		assertNull(parser.getDestinationSchema());
		assertEquals("SALES", parser.getDestinationTable());
		assertEquals("\t", parser.getColumnSeparator());
		assertEquals("CRLF", parser.getRowSeparator());
		assertEquals("\"", parser.getColumnDelimiter());
		assertEquals("/data/sales.dat", parser.getDataInputFile());
	}

	@Test
	public void generalOptionsStopAtTheFirstLoaderArgument() {
		// With -exatruncate and -exadroptable both given, the load mode is REPLACE. The level
		// value "warn" plus a trailing double quote gives WARN, while -exaloglevel=INFO without
		// that quote gives null (last line). Parsing stops at the first argument that is not a
		// general option, so "control=x.ctl" and the -exatruncate after it are returned as they
		// are. No -exacolseparator leaves the separator null.
		GeneralExternalModeParameterParser parser = new GeneralExternalModeParameterParser(new String[] { "-exatruncate",
				"-exadroptable", "-exaloglevel=warn\"", "-exapresql='A'", "-exapresql='B'", "-exapostsql='C'",
				"-exacoldelimiter='|'", "control=x.ctl", "-exatruncate" });
		assertEquals(I_FakeModeConfig.LOADMODE.REPLACE, parser.getLoadmode());
		assertEquals(Logging.LogLevel.LOGLEVEL_WARN, parser.getLoglevel());
		assertEquals(Arrays.asList("A", "B"), parser.getPreSqlStmts());
		assertEquals(Arrays.asList("C"), parser.getPostSqlStmts());
		assertEquals("|", parser.getColDelimiter());
		assertNull(parser.getColSeparator());
		assertArrayEquals(new String[] { "control=x.ctl", "-exatruncate" }, parser.getNonGeneralParameter());
		assertNull(new GeneralExternalModeParameterParser(new String[] { "-exaloglevel=INFO" }).getLoglevel());
	}
}
