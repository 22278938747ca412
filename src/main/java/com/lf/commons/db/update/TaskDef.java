/*
 * Holds the settings of one update task, all fixed by the constructor and only read afterwards
 * through getters. The class name is the only required value. The other string fields and the
 * condition classes may be null, and the parameters are never null.
 */
package com.lf.commons.db.update;

import java.util.Properties;

/**
 * A task of a task group: the {@link UpdateTask} class to run with its parameters, and the
 * database name or version (plain or as regular expression) it is meant for.
 */
public class TaskDef implements ConditionTarget
{
	private String desc;
	private boolean failOnError;
	private String dbName;
	private String dbNameRegex;
	private String dbVersion;
	private String dbVersionRegex;
	private String taskClass;
	private Properties params;
	private String[] conditionClasses;

	public TaskDef(String desc, boolean failOnError, String dbName, String dbNameRegex, String dbVersion, String dbVersionRegex, String taskClass, Properties params, String[] conditionClasses)
	{
		// A null class name throws NullPointerException before any field is assigned.
		if (taskClass == null)
			throw new NullPointerException();

		this.desc = desc;
		this.failOnError = failOnError;
		this.dbName = dbName;
		this.dbNameRegex = dbNameRegex;
		this.dbVersion = dbVersion;
		this.dbVersionRegex = dbVersionRegex;
		this.taskClass = taskClass;
		// A missing parameter set becomes an empty Properties, so getParams never returns null.
		this.params = params != null ? params : new Properties();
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

	public String getTaskClass()
	{
		return taskClass;
	}

	public Properties getParams()
	{
		// Returns the held Properties object itself, so a caller's changes affect this definition.
		return params;
	}

	@Override
	public String[] getConditionClasses()
	{
		return conditionClasses;
	}
}
