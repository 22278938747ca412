package com.lf.commons.diagnostics.condition;

import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.Condition;

/**
 * Release strategy that releases a value not accessed for the given number of minutes.
 */
public class TimeoutCondition implements Condition {

	/** Idle time in minutes. */
	protected final int timeout;

	public TimeoutCondition(int timeout) {
		this.timeout = timeout;
	}

	/** True when the entry was never accessed or its last access is at least the timeout ago. */
	@Override
	public boolean isSatisfiedBy(CacheEntry entry) {
		// The long literal keeps the product from overflowing int; 30 minutes gives 1,800,000 ms.
		// A timeout of zero or less releases every entry.
		return entry.lastAccess == null || System.currentTimeMillis() - entry.lastAccess.getTime() >= timeout * 60000L;
	}

	@Override
	public String toString() {
		return "Timeout " + timeout + " min";
	}
}
