/*
 * Launches a main class in a child JVM using this JVM's executable, class path and library path,
 * then returns its exit code and merged output.
 */
package com.fenmedor.testutil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a program's main in its own JVM, as the README starts it, and gives back what it printed. */
public final class Programs {

	public static final class Result {
		public final int exit;
		public final String out;

		Result(int exit, String out) {
			this.exit = exit;
			this.out = out;
		}
	}

	public static Result run(File dir, List<String> jvmArgs, String mainClass, String... args)
			throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Djava.library.path=" + System.getProperty("java.library.path"));
		cmd.addAll(jvmArgs);
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout puts all output on one stream, so the child cannot stall on
		// an unread error pipe.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		if (dir != null) {
			pb.directory(dir);
		}
		Process p = pb.start();
		// Output is read to the end before waitFor; waiting first could block forever once the
		// pipe buffer fills.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Result(p.waitFor(), out);
	}

	public static Result run(String mainClass, String... args) throws IOException, InterruptedException {
		return run(null, List.of(), mainClass, args);
	}
}
