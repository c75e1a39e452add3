/*
 * End-to-end tests of external mode. external writes an exaloader.xml holding the login, a fresh
 * log folder, the INFO level and the mode, then runs EXAJLoad with -exaexternal, -exaconfig and
 * the loader arguments, adding the log folder's files to Result.log. Before each test, schema HR
 * is created and emp.dat is written with three tab-separated rows, the last without a date.
 * Outcomes are checked by exit code, by the end of the log and by exporting the target table to
 * CSV in normal mode.
 */
package com.fenrovik.exajload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrovik.exajload.config.Version;
import com.fenrovik.exajload.externalconn.I_FakeModeFactory;
import com.fenrovik.exajload.externalconn.oracle.OraFakeLoaderFactory;
import com.fenrovik.exajload.externalconn.sybaseiq.SybaseIQLoaderFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExternalModeJobsTest {

	private static final String ORA = "COGNOS_ORA";
	private static final String SYBASE = "COGNOS_SYBASE_IQ";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The data file that controlFile names in INFILE; tests may point it at another file or a
	 * named pipe before building a control file.
	 */
	private File m_data;

	@Before
	public void createSchema() throws Exception {
		exa("-sql", "CREATE SCHEMA HR");
		m_data = Jobs.write(tmp.getRoot(), "emp.dat", "1\tAnn\t2020-01-02\n2\tBob\t2021-03-04\n3\tCy\n");
	}

	private Jobs.Result exa(String... args) throws Exception {
		return Jobs.run(tmp.getRoot(), Jobs.concat(new String[] { "-c", "localhost:8563", "-u", "sys", "-P", "secret" }, args));
	}

	/**
	 * Each call rewrites the same out.csv and returns its text.
	 */
	private String export(String table) throws Exception {
		File out = new File(tmp.getRoot(), "out.csv");
		exa("-t", table, "-export", out.getPath());
		return Jobs.read(out);
	}

	/* runs external mode with a config of that mode and settings; the result holds its log. */
	private Jobs.Result external(String mode, String settings, String... args) throws Exception {
		// newFolder gives a new empty folder on every call, so r.log holds only this run's logs;
		// listFiles gives them in no set order.
		File logdir = tmp.newFolder();
		File config = Jobs.write(tmp.getRoot(), "exaloader.xml", "<exaloader><exaserver>localhost</exaserver>"
				+ "<exauser>sys</exauser><exapassword>secret</exapassword><exalogdir>" + logdir + "</exalogdir>"
				+ "<exaloglevel>INFO</exaloglevel><externalmode>" + mode + "</externalmode>" + settings + "</exaloader>");
		// The config path is wrapped in single quotes, as the general options are written.
		Jobs.Result r = Jobs.run(tmp.getRoot(), Jobs.concat(new String[] { "-exaexternal", "-exaconfig='" + config + "'" }, args));
		for (File log : logdir.listFiles()) {
			r.log += Jobs.read(log);
		}
		return r;
	}

	/**
	 * Writes emp.ctl with the given load mode line and the column lines between the brackets,
	 * fields ending at a tab (X'09'), lines joined by CRLF with a final CRLF. Each call overwrites
	 * the same file.
	 */
	private File controlFile(String loadmode, String... columns) throws Exception {
		String[] head = { "OPTIONS (SKIP=0)", "LOAD DATA", "INFILE '" + m_data + "'", loadmode, "INTO TABLE HR.EMP",
				"FIELDS TERMINATED BY X'09'", "TRAILING NULLCOLS", "(" };
		return Jobs.write(tmp.getRoot(), "emp.ctl", String.join("\r\n", Jobs.concat(Jobs.concat(head, columns), ")", "")));
	}

	private Jobs.Result oracle(String loadmode, String... args) throws Exception {
		// control and userid go last because general -exa options are read only up to the first
		// loader argument.
		File ctl = controlFile(loadmode, "ID DECIMAL EXTERNAL,", "NAME CHAR(10),", "HIRED DATE 'YYYY-MM-DD'");
		return external(ORA, "", Jobs.concat(args, "control=" + ctl, "userid=scott/tiger@orcl"));
	}

	private File sybaseScript(String from) throws Exception {
		// Column separator '|' (\x7C) and row separator LF (\x0A), with QUOTES ON, so a field may
		// be wrapped in double quotes.
		return Jobs.write(tmp.getRoot(), "sales.sql", "LOAD TABLE HR.SALES\n(\n\"ID\"'\\x7C',\n\"AT\"'\\x0A'\n)\nFROM '"
				+ from + "'\nQUOTES ON\n");
	}

	@Test
	public void oracleControlFileLoadsIntoANewTable() throws Exception {
		// HR.EMP does not exist yet, so the load creates it. Nothing goes to stdout. ID is DECIMAL
		// EXTERNAL, mapped to DOUBLE, so 1 exports as 1.0, and the missing third date becomes an
		// empty field.
		Jobs.Result r = oracle("APPEND", "-exapostsql='UPDATE HR.EMP SET NAME = NAME WHERE ID = 1'");
		assertEquals(r.log, 0, r.exitCode);
		assertEquals("", r.output);
		assertTrue(r.log, r.log.endsWith("INFO:  Successfully loaded 3 rows.\n"));
		assertEquals("1.0,Ann,2020-01-02\n2.0,Bob,2021-03-04\n3.0,Cy,\n", export("HR.EMP"));
	}

	@Test
	public void oracleTruncateEmptiesAndReplaceRecreatesTheTable() throws Exception {
		// The first run loads 3 rows. TRUNCATE empties the table before loading, so the export
		// still has 3 lines, not 6. After HIRED is dropped, REPLACE builds the table again from
		// the control file, which brings the dates back.
		oracle("APPEND");
		assertEquals(0, oracle("TRUNCATE").exitCode);
		assertEquals(3, export("HR.EMP").split("\n").length);
		exa("-sql", "ALTER TABLE HR.EMP DROP COLUMN HIRED");
		assertEquals(0, oracle("REPLACE").exitCode);
		assertEquals("1.0,Ann,2020-01-02\n2.0,Bob,2021-03-04\n3.0,Cy,\n", export("HR.EMP"));
	}

	@Test
	public void oracleParserErrorsAbortWithTheirMessage() throws Exception {
		// Paired by index: the RAW column type fails column parsing, and an empty column list is
		// reported as having no columns. The third run lacks userid, so the argument parser fails.
		// Each error is the last line of the log.
		String[][] columns = { { "ID RAW(10)" }, {} };
		String[] messages = { "PARSER ERROR (parsing column information failed)",
				"no columns found while parsing config file. (opening bracket)" };
		for (int i = 0; i < columns.length; i++) {
			Jobs.Result r = external(ORA, "", "control=" + controlFile("INSERT", columns[i]), "userid=a/b@c");
			assertEquals(1, r.exitCode);
			assertTrue(r.log, r.log.endsWith("ERROR: " + messages[i] + "\n"));
		}
		Jobs.Result r = external(ORA, "", "control=" + controlFile("INSERT", "ID DECIMAL EXTERNAL"));
		assertEquals(1, r.exitCode);
		assertTrue(r.log, r.log.endsWith("ERROR: Failed parsing Oracle Config file.\n"));
	}

	@Test
	public void sybaseScriptLoadsWithItsSeparatorsAndTimestampFormat() throws Exception {
		// The second ID is quoted, which QUOTES ON allows, and the times use dots. The export
		// shows them read as 10:11:12.123456 and midnight. -exacreate creates the table before the
		// load.
		File data = Jobs.write(tmp.getRoot(), "sales.dat", "1|2020-01-02 10.11.12.123456\n\"2\"|2020-01-03 00.00.00.000000\n");
		Jobs.Result r = external(SYBASE, "", "-exacreate='CREATE TABLE HR.SALES(ID INT, AT TIMESTAMP)'",
				"-c", "uid=dba;pwd=sql", sybaseScript(data.getPath()).getPath());
		assertEquals(r.log, 0, r.exitCode);
		assertTrue(r.log, r.log.endsWith("Successfully loaded 2 rows.\n"));
		assertEquals("1,2020-01-02 10:11:12.123456\n2,2020-01-03 00:00:00\n", export("HR.SALES"));
	}

	@Test
	public void sybaseAbortDrainsThePipeAndAFinishedLoadLeavesIt() throws Exception {
		// The writer blocks until someone reads the pipe. Without -exacreate, HR.SALES is missing
		// and the run aborts, and the writer must finish within 10 s, so the abort drained the
		// pipe.
		File pipe = new File(tmp.getRoot(), "pipe");
		Thread writer = Jobs.pipeWriter(pipe);
		Jobs.Result r = external(SYBASE, "", "-c", "uid=dba;pwd=sql", sybaseScript(pipe.getPath()).getPath());
		assertEquals(1, r.exitCode);
		assertTrue(r.log, r.log.endsWith("ERROR: Can't create table. Aborting.\n"));
		writer.join(10000);
		assertFalse("the writer on the pipe still blocks", writer.isAlive());

		File otherPipe = new File(tmp.getRoot(), "otherPipe");
		writer = Jobs.pipeWriter(otherPipe);
		// -exaimport runs its own statement instead of reading the script's data, so the pipe is
		// left unread and the writer still blocks after 1 s. readAllBytes then drains it so the
		// writer can end.
		r = external(SYBASE, "", "-exacreate='CREATE TABLE HR.SALES(ID INT, AT TIMESTAMP)'", "-exaimport='SELECT 1'",
				"-c", "uid=dba;pwd=sql", sybaseScript(otherPipe.getPath()).getPath());
		assertEquals(r.log, 0, r.exitCode);
		writer.join(1000);
		assertTrue("a finished load drained the pipe", writer.isAlive());
		Files.readAllBytes(otherPipe.toPath());
	}

	@Test
	public void abortHandlersDrainTheDataFileAtOnce() throws Exception {
		// m_data is set to the pipe so the Oracle control file's INFILE names it; the Sybase
		// script names it directly. The abort handler is registered and activated before the
		// writer starts, and running it must drain the pipe within 10 s.
		for (I_FakeModeFactory factory : new I_FakeModeFactory[] { new OraFakeLoaderFactory(), new SybaseIQLoaderFactory() }) {
			File pipe = new File(tmp.getRoot(), "pipe" + factory.getClass().getSimpleName());
			m_data = pipe;
			String[] args = factory instanceof OraFakeLoaderFactory
					? new String[] { "control=" + controlFile("INSERT", "ID DECIMAL EXTERNAL"), "userid=a/b@c" }
					: new String[] { "-c", "uid=dba", sybaseScript(pipe.getPath()).getPath() };
			factory.registerAndActivateAbortHandler(factory.getConfig(args));
			Thread writer = Jobs.pipeWriter(pipe);
			factory.disableAndRunAbortHandler();
			writer.join(10000);
			assertFalse(factory.getClass().getSimpleName(), writer.isAlive());
		}
	}

	@Test
	public void generalOptionsOverrideTheLoader() throws Exception {
		// This first run creates HR.EMP with 3 rows. The new data uses ';' and a single row, while
		// the control file still says tab, so the load works only if -exacolseparator wins.
		oracle("APPEND");
		m_data = Jobs.write(tmp.getRoot(), "emp.dat", "1;Ann;2020-01-02\n");
		File ctl = controlFile("INSERT", "ID DECIMAL EXTERNAL,", "NAME CHAR(10),", "HIRED DATE 'YYYY-MM-DD'");
		// The config's presql creates HR.AUDIT, so it runs before the command-line presqls, which
		// then insert 1 and then 2 (MAX(N) + 1). The postsql deletes 1, leaving "2".
		// -exaloglevel=DEBUG overrides the config's INFO. The one exported EMP row shows
		// -exatruncate removed the three earlier rows.
		Jobs.Result r = external(ORA, "<exapresql>CREATE TABLE HR.AUDIT(N INT)</exapresql>",
				"-exaloglevel=DEBUG\"", "-exatruncate", "-exacolseparator=';'", "-exapresql='INSERT INTO HR.AUDIT VALUES (1)'",
				"-exapresql='INSERT INTO HR.AUDIT SELECT MAX(N) + 1 FROM HR.AUDIT'", "-exapostsql='DELETE FROM HR.AUDIT WHERE N = 1'",
				"control=" + ctl, "userid=a/b@c");
		assertEquals(r.log, 0, r.exitCode);
		assertTrue(r.log, r.log.contains("DEBUG: "));
		assertEquals("1.0,Ann,2020-01-02\n", export("HR.EMP"));
		assertEquals("2\n", export("HR.AUDIT"));

		File other = Jobs.write(tmp.getRoot(), "other.csv", "7,Zed\n8,Yu\n");
		// Only the outer single quotes of the -exaimport value are removed, so the quotes around
		// the file path stay in the IMPORT. The table is dropped and created with two columns, and
		// the import loads other.csv instead of the control file's data.
		r = external(ORA, "", "-exadroptable", "-exacreate='CREATE TABLE HR.EMP(ID INT, NAME VARCHAR(5))'",
				"-exaimport='IMPORT INTO HR.EMP FROM LOCAL CSV FILE '" + other + "''", "control=" + ctl, "userid=a/b@c");
		assertEquals(r.log, 0, r.exitCode);
		assertTrue(r.log, r.log.endsWith("Successfully loaded 2 rows.\n"));
		assertEquals("7,Zed\n8,Yu\n", export("HR.EMP"));
	}

	@Test
	public void configErrorsAbortWithTheParserMessage() throws Exception {
		// A config error goes to the output, not to a log, prefixed by the program's own text.
		Jobs.Result r = external("UNKNOWN", "", "control=x", "userid=a/b@c");
		assertEquals(1, r.exitCode);
		assertTrue(r.output, r.output.contains("Failed parsing of exa config file. Found an unknown loader Mode (UNKNOWN)"));

		/* without -exaconfig, exaloader.xml is looked up beside the program, in a folder with a space too */
		Path classes = new File(Version.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
		// A copy of those classes under "my app/classes", so the path holds a space.
		Path copy = tmp.newFolder("my app", "classes").toPath();
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				if (Files.isRegularFile(file)) {
					Files.createDirectories(copy.resolve(classes.relativize(file)).getParent());
					Files.copy(file, copy.resolve(classes.relativize(file)));
				}
			}
		}
		// The copy comes first on the classpath, so the program's classes load from it. The
		// expected config path is the parent of that classes folder, with the space kept as it is.
		r = Jobs.runWithClasspath(copy + File.pathSeparator + System.getProperty("java.class.path"), tmp.getRoot(),
				"-exaexternal", "control=x", "userid=a/b@c");
		assertEquals(1, r.exitCode);
		assertTrue(r.output, r.output.startsWith("Config " + copy.getParent() + File.separator + "exaloader.xml was not found."));
	}
}
