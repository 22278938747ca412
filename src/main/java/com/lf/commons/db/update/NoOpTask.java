/*
 * Update task whose execute does nothing and always returns true; it only keeps the condition
 * classes set on it.
 */
package com.lf.commons.db.update;

import com.lf.commons.db.DatabaseConnector;

import java.sql.Connection;
import java.util.Properties;

public class NoOpTask implements UpdateTask
{
	private String[] conditionclasses = null;

	@Override
    public void setConditionClasses(String[] conditionclasses)
	{
		this.conditionclasses = conditionclasses;
	}

	@Override
    public String[] getConditionClasses()
	{
		return conditionclasses;
	}

	@Override
    public boolean execute(DatabaseConnector con, Connection dbcon, Properties params)
	{
		// No parameters are read and the connections are not used.
		boolean success = true;
		
		return success;
	}
}
