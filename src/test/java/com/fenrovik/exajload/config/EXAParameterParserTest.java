/*
 * Tests EXAParameterParser on command-line arrays. A bad combination makes the constructor throw
 * ArgumentParsingException with an exact reason. Repeated -sql, -presql and -postsql options are
 * each kept in their own list, in the order given.
 */
package com.fenrovik.exajload.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class EXAParameterParserTest {

	/**
	 * A connect string, a user and a password; withLogin appends its arguments after these.
	 */
	private static final String[] LOGIN = { "-c", "h:1", "-u", "u", "-P", "p" };

	private static String[] withLogin(String... args) {
		String[] all = Arrays.copyOf(LOGIN, LOGIN.length + args.length);
		System.arraycopy(args, 0, all, LOGIN.length, args.length);
		return all;
	}

	@Test
	public void rejectsMissingOrLeftoverArguments() {
		// Paired by index with reasons: -u missing; -t with both -import and -export; -t next to
		// -sql, left over unparsed; and a trailing -u with no value, which is reported as the
		// first invalid argument even though -u appears earlier.
		String[][] cases = {
				{ "-c", "h:1", "-P", "p", "-sql", "x" },
				withLogin("-t", "T", "-import", "a", "-export", "b"),
				withLogin("-sql", "x", "-t", "T"),
				withLogin("-sql", "x", "-u"),
		};
		String[] reasons = {
				"Missing -u (user) Option",
				"Found -t parameter with -import or -export is required.",
				"Failed to parse all arguments. First invalid = -t",
				"Failed to parse all arguments. First invalid = -u",
		};
		for (int i = 0; i < cases.length; i++) {
			try {
				new EXAParameterParser(cases[i]);
				fail("accepted " + Arrays.toString(cases[i]));
			} catch (ArgumentParsingException e) {
				assertEquals(reasons[i], e.getMessage());
			}
		}
	}

	@Test
	public void keepsRepeatedStatementsInOrder() throws Exception {
		// The three kinds are interleaved, yet each getter returns only its own statements, in
		// their order. No -import or -export gives an empty load file list.
		EXAParameterParser parser = new EXAParameterParser(withLogin("-postsql", "p1", "-sql", "s1", "-presql", "r1",
				"-sql", "s2", "-postsql", "p2", "-presql", "r2"));
		assertEquals(Arrays.asList("s1", "s2"), parser.getSqls());
		assertEquals(Arrays.asList("r1", "r2"), parser.getPresqls());
		assertEquals(Arrays.asList("p1", "p2"), parser.getPostsqls());
		assertEquals(0, parser.getLoadfiles().size());
	}
}
