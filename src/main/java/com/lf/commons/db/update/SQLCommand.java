package com.lf.commons.db.update;

import java.util.Vector;

/**
 * An SQL command of an SQL group, with the database name or version (plain or as regular
 * expression) it is meant for. With <code>multiple</code> the text holds several statements, each
 * ended by a semicolon at the end of a line.
 */
public class SQLCommand implements ConditionTarget
{
	private String desc;
	private boolean failOnError;
	private boolean multiple;
	private String dbName;
	private String dbNameRegex;
	private String dbVersion;
	private String dbVersionRegex;
	private String command;
	private String[] conditionClasses;

	public SQLCommand(String desc, boolean failOnError, boolean multiple, String dbName, String dbNameRegex, String dbVersion, String dbVersionRegex, String command, String[] conditionClasses)
	{
		// The text is required because getCommands splits it without a null check.
		if (command == null)
			throw new NullPointerException();

		this.desc = desc;
		this.failOnError = failOnError;
		this.multiple = multiple;
		this.dbName = dbName;
		this.dbNameRegex = dbNameRegex;
		this.dbVersion = dbVersion;
		this.dbVersionRegex = dbVersionRegex;
		this.command = command;
		this.conditionClasses = conditionClasses;
	}

	public String getDescription()
	{
		return desc;
	}

	public boolean getFailOnError()
	{
		return failOnError;
	}

	public boolean isMultiple()
	{
		return multiple;
	}

	public String getDBName()
	{
		return dbName;
	}

	public String getDBNameRegex()
	{
		return dbNameRegex;
	}

	public String getDBVersion()
	{
		return dbVersion;
	}

	public String getDBVersionRegex()
	{
		return dbVersionRegex;
	}

	public String getCommand()
	{
		return command;
	}

	/**
	 * @return the statements to execute, trimmed and without their ending semicolon; a single
	 *         statement unless the command is marked as multiple
	 */
	public String[] getCommands()
	{
		// Statements are split at a semicolon followed by optional blanks and a line end, so
		// "A;\nB; \nC" gives A, B and C. A semicolon inside a line does not split.
		String[] parts = multiple ? command.split(";[ \\t]*(\\r?\\n|$)") : new String[] { command };
		Vector<String> result = new Vector<>(parts.length);
		for (String part : parts)
		{
			String sql = part.trim();
			if (sql.endsWith(";"))
				sql = sql.substring(0, sql.length() - 1).trim();
			// Blank parts, such as a lone semicolon, are dropped, so the result can be empty.
			if (!sql.isEmpty())
				result.addElement(sql);
		}
		return result.toArray(new String[0]);
	}

	@Override
	public String[] getConditionClasses()
	{
		return conditionClasses;
	}
}
