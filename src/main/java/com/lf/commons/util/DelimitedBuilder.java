package com.lf.commons.util;

/**
 * Builds a text of parts joined by a delimiter: the delimiter is put between the parts appended.
 */
public class DelimitedBuilder {

	private final String delimiter;
	private final StringBuilder text = new StringBuilder();
	/**
	 * Tracks appends rather than text length, so an empty first part still gets a delimiter: ""
	 * then "b" gives ",b".
	 */
	private boolean empty = true;

	public DelimitedBuilder(String delimiter) {
		this.delimiter = delimiter;
	}

	/** Appends the part, after the delimiter unless it is the first part. */
	public DelimitedBuilder append(Object part) {
		if (!empty)
			text.append(delimiter);
		text.append(part);
		empty = false;
		return this;
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
