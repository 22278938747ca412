package com.lf.commons.launcher;

/** Starts ProcessLauncher.run with the arguments as the command (as a program would). */
public class LaunchMain {
	/**
	 * The test runs this in its own JVM so it can read the exit code and both streams.
	 */
	public static void main(String[] args) {
		ProcessLauncher.run(args);
	}
}
