package com.lf.commons.table;

/**
 * Filter interface to restrict a constraint evaluation for a certain set of constraint objects.
 */
public interface ConstraintFilter {

	/**
	 * Predicate method deciding whether provided object matches the current filter.
	 * 
	 * @param object
	 *            the object to be checked
	 * @param currentValue
	 *            current value of the object
	 */
	boolean accept(Constraint object, Object currentValue);
}
