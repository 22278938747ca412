package com.lf.commons.util;

import java.util.Date;

/**
 * One entry of an {@link ObjectCache}: the cached value, the parameter handed to the cleanup when
 * the value is released, the type of the value, the release strategy and the usage counters.
 */
public class CacheEntry {

	/** The cached object; null while it is not loaded or after it was released. */
	public Object value;
	/** Passed to the cleanup when the value is released (usually the cache key). */
	public Object parameter;
	/** Class name of the cached object. */
	public String objectType;
	/** Decides when the value may be released; null or a NeverCondition keeps it. */
	public Condition strategy;
	/** The current user of the value; cleared when the value is released. */
	public Object owner;
	/** Time of the last access. */
	public Date lastAccess;
	/** Number of accesses since the value was loaded. */
	public int accessCount;
	/** Number of times the value was released. */
	public int releaseCount;

	/**
	 * owner is not a parameter and starts null. The given Date object is kept itself, so changing
	 * it later changes lastAccess; the public fields are not synchronized.
	 */
	public CacheEntry(Object value, Object parameter, String objectType, Condition strategy, Date lastAccess, int accessCount,
			int releaseCount) {
		this.value = value;
		this.parameter = parameter;
		this.objectType = objectType;
		this.strategy = strategy;
		this.lastAccess = lastAccess;
		this.accessCount = accessCount;
		this.releaseCount = releaseCount;
	}
}
