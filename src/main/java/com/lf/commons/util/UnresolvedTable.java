package com.lf.commons.util;

/**
 * Stands for a table that is referenced but has no definition among the tables at hand (e.g. the
 * target of a foreign key outside an export).
 */
public class UnresolvedTable {

	private final String table;
	/** What refers to the table, if known. */
	private final Object reference;

	public UnresolvedTable(String table, Object reference) {
		this.table = table;
		this.reference = reference;
	}

	/** The identifier of the table. */
	public String getTable() {
		return table;
	}

	@Override
	public String toString() {
		// Gives only the table identifier and leaves out the reference.
		return table;
	}
}
