package com.lf.commons.util;

/**
 * Release strategy of a {@link CacheEntry}: tells whether the entry's value may be released.
 */
public interface Condition {

	/** True when the entry's value may be released now. */
	public boolean isSatisfiedBy(CacheEntry entry);
}
