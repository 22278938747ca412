package com.lf.commons.cli;

import java.beans.Beans;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Command line utilities for getting version of given class(es).
 */
public class ClassFileVersion
{
	/**
	 * Constructor.
	 */
	public ClassFileVersion() throws InstantiationException
	{
		// Instantiation is refused outside design time, so only the static methods are usable.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Show version information of a class file.
	 * @param filename The full class file name to show version information of.
	 */
	private static void printVersion(String filename) throws IOException
	{
		DataInputStream input = new DataInputStream(new FileInputStream(filename));
		// A bad magic number is only reported, and the version words are still read and printed.
		if (input.readInt() != 0xcafebabe) System.out.println(filename + " is not a valid class!");
		// The class file header stores the minor version before the major version, so the reads
		// must stay in this order.
		int minorVersion = input.readUnsignedShort();
		int majorVersion = input.readUnsignedShort();
		System.out.println(filename + ": " + majorVersion + " . " + minorVersion);
		input.close();
	}

	/**
	 * Prints one line per file in argument order. The first IOException stops the remaining files
	 * and skips closing the stream of the file that failed.
	 */
	public static void printVersions(String[] args) throws IOException
	{
		for (String classfile : args)
			printVersion(classfile);
	}
}
