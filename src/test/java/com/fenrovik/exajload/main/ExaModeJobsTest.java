/*
 * End-to-end tests that run EXAJLoad in a child JVM through Jobs.run, inside a temporary folder
 * that also serves as the child's temp folder. Each test checks the exit code and the merged
 * stdout and stderr text. exajload prepends a login to the arguments. Runs within one test share
 * the folder, so a table created by one run is found by the next.
 */
package com.fenrovik.exajload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExaModeJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Jobs.Result exajload(String... args) throws Exception {
		return Jobs.run(tmp.getRoot(), Jobs.concat(new String[] { "-c", "localhost:8563", "-u", "sys", "-P", "secret" }, args));
	}

	@Test
	public void noArgumentsPrintsHelpWithVersion() throws Exception {
		// With no arguments, the help, headed by a three-part version, is printed and the exit
		// code is 0.
		Jobs.Result r = Jobs.run(tmp.getRoot());
		assertEquals(0, r.exitCode);
		assertTrue(r.output, r.output.matches("(?s)EXAjload \\d+\\.\\d+\\.\\d+ .*Synopsis:.*"));
	}

	@Test
	public void wrongCommandLinePrintsHelpAndReason() throws Exception {
		// -t without -import or -export exits with 1, printing both the help and the reason.
		Jobs.Result r = exajload("-t", "T");
		assertEquals(1, r.exitCode);
		assertTrue(r.output, r.output.contains("Synopsis:"));
		assertTrue(r.output, r.output.contains("Found -t parameter. Either -import or -export is required."));
	}

	@Test
	public void sqlRunsPresqlsSqlsAndPostsqlsInOrder() throws Exception {
		File csv = Jobs.write(tmp.getRoot(), "three.csv", "1,a\n2,b\n3,c\n");
		// Presqls run before sqls and sqls before postsqls. The counts trace this order: 0 for
		// each CREATE, 3 for the three CSV rows imported, a result set for the SELECT, and 1 for
		// the DELETE.
		Jobs.Result r = exajload("-presql", "CREATE SCHEMA S1", "-presql", "CREATE TABLE S1.T(ID INT, NAME VARCHAR(10))",
				"-sql", "IMPORT INTO S1.T FROM LOCAL CSV FILE '" + csv + "'", "-sql", "SELECT * FROM S1.T",
				"-postsql", "DELETE FROM S1.T WHERE ID = 2");
		assertEquals(r.output, 0, r.exitCode);
		assertTrue(r.output, r.output.contains("Sucessfully executed presql 2 with 0 affected Rows.\n"
				+ "Sucessfully executed sql 1 with 3 affected Rows.\n" + "Sql 2 returned a resultset.\n"
				+ "Sucessfully executed postsql 1 with 1 affected Rows."));
	}

	@Test
	public void failingSqlAbortsWithStatementAndMessage() throws Exception {
		// The whole output must match the one failure line, so the postsql is never run after the
		// sql fails.
		Jobs.Result r = exajload("-sql", "INSERT INTO NOSUCH VALUES (1)", "-postsql", "CREATE TABLE T(A INT)");
		assertEquals(1, r.exitCode);
		assertTrue(r.output, r.output.matches("(?s)Failure '.*NOSUCH.*' while executing sql 'INSERT INTO NOSUCH VALUES \\(1\\)'\\s*"));
	}

	@Test
	public void importedRowsAreExported() throws Exception {
		// The rows cover a quoted comma, doubled quotes inside a quoted field and empty fields.
		// Exporting the same table gives the exact input text back, so the empty fields travel as
		// nulls both ways.
		String rows = "1,\"Smith, J\",10.5\n2,\"say \"\"hi\"\"\",\n3,,7.5\n";
		File in = Jobs.write(tmp.getRoot(), "in.csv", rows);
		File out = new File(tmp.getRoot(), "out.csv");
		Jobs.Result r = exajload("-presql", "CREATE TABLE T(ID INT, NAME VARCHAR(20), V DOUBLE)", "-t", "T", "-import", in.getPath());
		assertTrue(r.output, r.output.contains("Sucessfully imported file " + in + " into table T with 3 Rows."));
		r = exajload("-t", "T", "-export", out.getPath());
		assertTrue(r.output, r.output.contains("Sucessfully exported table T into file " + out + " with 3 Rows."));
		assertEquals(rows, Jobs.read(out));
	}

	@Test
	public void schemaOpensAndLogdirKeepsTheStatements() throws Exception {
		// The first run creates S1.T. With -s S1, the unqualified T in the second run resolves to
		// S1.T, and -logdir gets an exajdbc.log holding the statement.
		exajload("-sql", "CREATE SCHEMA S1", "-postsql", "CREATE TABLE S1.T(A INT)");
		File logdir = tmp.newFolder("logs");
		Jobs.Result r = exajload("-s", "S1", "-logdir", logdir.getPath(), "-sql", "INSERT INTO T VALUES (5)");
		assertTrue(r.output, r.output.contains("Sucessfully executed sql 1 with 1 affected Rows."));
		assertTrue(Jobs.read(new File(logdir, "exajdbc.log")).contains("INSERT INTO T VALUES (5)"));
	}

	@Test
	public void anotherPasswordAbortsAtTheConnection() throws Exception {
		exajload("-sql", "SELECT 1");
		// The run with a different password exits with 1 before any statement, its output starting
		// with the connection failure.
		Jobs.Result r = Jobs.run(tmp.getRoot(), "-c", "localhost:8563", "-u", "sys", "-P", "other", "-sql", "SELECT 1");
		assertEquals(1, r.exitCode);
		assertTrue(r.output, r.output.startsWith("Failed to establish connection"));
		assertFalse(r.output.contains("Sucessfully"));
	}
}
