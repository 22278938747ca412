/*
 * Starts a main class in a child JVM and returns its exit code and output. run builds the command
 * from the running JVM's own java executable, headless AWT, and a classpath gathered by classPath.
 * It starts the process in the given folder with stdout and stderr redirected to temp files, and
 * waits up to 180 seconds. Once the process ends, both files are read with the default charset
 * into the result and then deleted.
 */
package com.lf.commons.i18n;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Runs a main class in a child JVM (the mains end with System.exit) on the test's classpath. */
public final class JavaProcess {

	/**
	 * The exit code and the full text the child wrote to stdout and stderr.
	 */
	public final int exit;
	public final String out;
	public final String err;

	private JavaProcess(int exit, String out, String err) {
		this.exit = exit;
		this.out = out;
		this.err = err;
	}

	public static JavaProcess run(File dir, Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.awt.headless=true", "-cp", classPath(), main.getName()));
		cmd.addAll(List.of(args));
		File out = File.createTempFile("out", ".txt"), err = File.createTempFile("err", ".txt");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectOutput(out).redirectError(err).start();
		// If the child is still running after 180 seconds, it is killed and an
		// IllegalStateException names the main class.
		if (!p.waitFor(180, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IllegalStateException("timeout: " + main.getName());
		}
		JavaProcess r = new JavaProcess(p.exitValue(), Files.readString(out.toPath(), Charset.defaultCharset()),
				Files.readString(err.toPath(), Charset.defaultCharset()));
		out.delete();
		err.delete();
		return r;
	}

	/**
	 * Joins the URLs of every URLClassLoader in the context loader's parent chain with the entries
	 * of java.class.path. The LinkedHashSet drops duplicates while keeping first-seen order. When
	 * no loader in the chain is a URLClassLoader, java.class.path alone supplies the entries.
	 */
	private static String classPath() throws Exception {
		Set<String> entries = new LinkedHashSet<>();
		for (ClassLoader cl = Thread.currentThread().getContextClassLoader(); cl != null; cl = cl.getParent())
			if (cl instanceof URLClassLoader)
				for (java.net.URL u : ((URLClassLoader) cl).getURLs())
					entries.add(Path.of(u.toURI()).toString());
		entries.addAll(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
		return String.join(File.pathSeparator, entries);
	}
}
