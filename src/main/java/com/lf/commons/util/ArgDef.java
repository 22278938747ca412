package com.lf.commons.util;

/**
 * Definition of a command-line option: its name (without the leading "-") and, as decimal text,
 * the number of parameters that follow it.
 */
public class ArgDef {

	private final String name;
	private final String value;

	/**
	 * The count stays text and callers parse it, e.g. "2" for an option followed by two
	 * parameters.
	 */
	public ArgDef(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** The number of parameters of the option, as decimal text. */
	public String getValue() {
		return value;
	}
}
