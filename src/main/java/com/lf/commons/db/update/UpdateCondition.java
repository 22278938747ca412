package com.lf.commons.db.update;

/**
 * A condition class named in an update XML (attribute <code>conditionclasses</code>); it decides
 * whether a group, SQL command or task is applied. It needs a public no-argument constructor.
 */
public interface UpdateCondition
{
	/**
	 * @param target the group, command or task definition the condition is attached to
	 * @param updater the running updater (connector, schema properties, update document)
	 * @return true if the target may be applied
	 */
	boolean allow(ConditionTarget target, DatabaseUpdater updater);
}
