package com.lf.commons.db.update;

/**
 * A group of tasks ({@link UpdateTask} classes) of an update action. A required group fails the
 * update when none of its tasks matches the database.
 */
public class TaskGroup implements ConditionTarget
{
	private String desc;
	/**
	 * When true, a group in which no task matches the database fails the update.
	 */
	private boolean required;
	private TaskDef[] taskDefs;
	private String[] conditionClasses;

	public TaskGroup(String desc, boolean required, TaskDef[] taskDefs, String[] conditionClasses)
	{
		// The task definitions are required; an empty array is accepted.
		if (taskDefs == null)
			throw new NullPointerException();

		this.desc = desc;
		this.required = required;
		this.taskDefs = taskDefs;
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

	public TaskDef[] getTaskDefs()
	{
		return taskDefs;
	}

	@Override
	public String[] getConditionClasses()
	{
		return conditionClasses;
	}
}
