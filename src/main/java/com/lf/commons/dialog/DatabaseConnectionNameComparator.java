/*
 * Compares two DatabaseConnection objects by the names returned from getName(""), ignoring case.
 */
package com.lf.commons.dialog;

import com.lf.commons.db.DatabaseConnection;

import java.util.Comparator;

/**
 * Sorts the connections of the DatabaseConnectionDialog by name, ignoring case.
 */
class DatabaseConnectionNameComparator implements Comparator
{
	final DatabaseConnectionDialog dialog;

	DatabaseConnectionNameComparator(DatabaseConnectionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// Both arguments are cast, so any other element type throws a ClassCastException.
		return ((DatabaseConnection) o1).getName("").compareToIgnoreCase(((DatabaseConnection) o2).getName(""));
	}
}
