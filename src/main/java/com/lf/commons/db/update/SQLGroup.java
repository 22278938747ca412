package com.lf.commons.db.update;

/**
 * A group of SQL commands of an update action. A required group fails the update when none of its
 * commands matches the database.
 */
public class SQLGroup implements ConditionTarget
{
	private String desc;
	/**
	 * When true, a group in which no command matches the database fails the update.
	 */
	private boolean required;
	private SQLCommand[] commands;
	private String[] conditionClasses;

	public SQLGroup(String desc, boolean required, SQLCommand[] commands, String[] conditionClasses)
	{
		// The command array is required; an empty array is accepted.
		if (commands == null)
			throw new NullPointerException();

		this.desc = desc;
		this.required = required;
		this.commands = commands;
		this.conditionClasses = conditionClasses;
	}

	public String getDescription()
	{
		return desc;
	}

	public boolean isRequired()
	{
		return required;
	}

	public SQLCommand[] getSQLCommands()
	{
		return commands;
	}

	@Override
	public String[] getConditionClasses()
	{
		return conditionClasses;
	}
}
