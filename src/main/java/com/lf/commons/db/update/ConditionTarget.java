/*
 * Lets callers read the condition class names an object carries.
 */
package com.lf.commons.db.update;

public interface ConditionTarget
{
	String[] getConditionClasses();
}
