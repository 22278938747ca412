package com.lf.commons.diagnostics.condition;

import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.Condition;

/**
 * Release strategy that never releases: the value is kept as long as the cache.
 */
public class NeverCondition implements Condition {

	@Override
	public boolean isSatisfiedBy(CacheEntry entry) {
		// Never satisfied, so a cache using this condition never releases the entry.
		return false;
	}

	@Override
	public String toString() {
		return "Never";
	}
}
