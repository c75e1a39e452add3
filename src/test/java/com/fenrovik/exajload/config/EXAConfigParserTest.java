/*
 * Tests EXAConfigParser by writing each config as a temporary UTF-8 XML file and handing its path
 * to the constructor, which parses it at once. One test gives invalid configs and expects
 * EXAConfigParserException with the exact message. The other shows three things: mode and log
 * level names match whatever their case, empty exapresql elements are dropped, and port and jdbc
 * fall back to defaults when absent.
 */
package com.fenrovik.exajload.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenrovik.exajload.externalconn.FactoryCreator;
import com.fenrovik.exajload.misc.Logging;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EXAConfigParserTest {

	/**
	 * The server, user and password elements that a valid config needs, so each case below differs
	 * only in what follows them.
	 */
	private static final String LOGIN = "<exaserver>h</exaserver><exauser>u</exauser><exapassword>p</exapassword>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call makes a new temporary file and wraps the given elements in the exaloader root
	 * element.
	 */
	private EXAConfigParser parse(String elements) throws Exception {
		File config = tmp.newFile();
		Files.write(config.toPath(), ("<exaloader>" + elements + "</exaloader>").getBytes("UTF-8"));
		return new EXAConfigParser(config.getPath());
	}

	@Test
	public void rejectsMissingDuplicateOrUnknownElements() throws Exception {
		// Paired by index with messages: no exaserver, two exaports, an unknown mode, an unknown
		// level name, and two exaloglevels. The messages are compared exactly, capitals included.
		String[] configs = {
				"<exauser>u</exauser><exapassword>p</exapassword>",
				LOGIN + "<exaport>1</exaport><exaport>2</exaport>",
				LOGIN + "<externalmode>COGNOS_DB2</externalmode>",
				LOGIN + "<exaloglevel>LOUD</exaloglevel>",
				LOGIN + "<exaloglevel>INFO</exaloglevel><exaloglevel>DEBUG</exaloglevel>",
		};
		String[] messages = {
				"Found an invalid Number of exaserver elements. count=0",
				"Found an invalid number of exaport elements. count=2",
				"Found an unknown loader Mode (COGNOS_DB2)",
				"Found an unknown logging Mode (LOUD)",
				"Found an invalid number of exaloglevel elements. count=2",
		};
		for (int i = 0; i < configs.length; i++) {
			try {
				parse(configs[i]);
				// Reached only when the constructor accepted the config; the AssertionError from
				// fail is not an EXAConfigParserException, so the catch below lets it through.
				fail("accepted " + configs[i]);
			} catch (EXAConfigParser.EXAConfigParserException e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
	}

	@Test
	public void readsModeLevelAndPresqlsWithDefaults() throws Exception {
		// The mode and level are written in lower case and still map to their enum constants. The
		// empty exapresql between A and B is missing from the list.
		EXAConfigParser parser = parse(LOGIN + "<externalmode>cognos_sybase_iq</externalmode><exaloglevel>debug</exaloglevel>"
				+ "<exapresql>A</exapresql><exapresql/><exapresql>B</exapresql>");
		assertEquals(FactoryCreator.FAKEMODE.FAKEMODE_COGNOS_SYBASE_IQ, parser.getFakeMode());
		assertEquals(Logging.LogLevel.LOGLEVEL_DEBUG, parser.getExaLogLevel());
		assertEquals(java.util.Arrays.asList("A", "B"), parser.getExaPreSqls());
		// Neither exaport nor exajdbc is given, so these are the parser's defaults.
		assertEquals(8563, parser.getExaport());
		assertEquals("exa", parser.getExaJdbc());
	}
}
