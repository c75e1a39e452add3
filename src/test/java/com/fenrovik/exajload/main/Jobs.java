package com.fenrovik.exajload.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs EXAJLoad in a child JVM on the test classpath, as the jar joins it, with assertions on, in
 * the given folder; the folder is also the child's temp folder, so it holds the child's databases.
 */
class Jobs {

	static class Result {
		int exitCode;
		String output;
		String log = "";
	}

	static Result run(File dir, String... args) throws Exception {
		return runWithClasspath(System.getProperty("java.class.path"), dir, args);
	}

	static Result runWithClasspath(String classpath, File dir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-ea", "-Djava.io.tmpdir=" + dir, "-cp", classpath, EXAJLoad.class.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		Result result = new Result();
		result.output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		result.exitCode = process.waitFor();
		return result;
	}

	static String[] concat(String[] first, String... rest) {
		String[] all = Arrays.copyOf(first, first.length + rest.length);
		System.arraycopy(rest, 0, all, first.length, rest.length);
		return all;
	}

	/* a named pipe with a writer that blocks until a reader drains it. */
	static Thread pipeWriter(File pipe) throws Exception {
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		Thread writer = new Thread(() -> {
			try (FileOutputStream out = new FileOutputStream(pipe)) {
				out.write("1|2|3\n".getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		writer.setDaemon(true);
		writer.start();
		return writer;
	}

	static File write(File dir, String name, String content) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
