package com.lf.commons.util;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.diagnostics.condition.NeverCondition;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

/**
 * public abstract class ObjectCache
 * 
 * hashtable comprised of following fields for each:
 *      Key
 *      Parameter (passed to cleanup when the object is released)
 *      Instance (object)
 *      Strategy (Conditional expression used to evaluate one cache entry) be satisfied or not
 *      Owner (cleared when the object is released)
 */
public abstract class ObjectCache
{
	/**
	 * Maps each key to its CacheEntry; an entry stays registered after release with only its
	 * instance cleared.
	 */
	protected final Hashtable<Object,CacheEntry> cacheObjectByID;	
	
	public ObjectCache()
	{
		this.cacheObjectByID=new Hashtable<Object,CacheEntry>(0);
	}
	
	/**
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
	    super.finalize();		
		if(this.cacheObjectByID!=null)this.cacheObjectByID.clear();
	}
	
	/** Create a new object for registered entries (in simple cases, create object by constructor only)
	 * @param key Object
	 * @return Object
	 */
	public abstract Object request(Object key);

	/** Test whether can continue by whom is currently using this, normally test if the caller is itself or not 
	 * if not return false
	 * @param key Object
	 * @return boolean
	 */
	public abstract boolean canRelease(Object key);
	
	/** Do that free of memory
	 * @param key Object
	 */
	public abstract void cleanup(Object key);
	
	/**
	 * @return String 
	 */
	public abstract String getUniqueFactoryId();
	
	/**
	 * @param key Object
	 * @return boolean
	 */
	public boolean hasSharedInstance(Object key)
	{
		//Init
		CacheEntry entry;

		//Check
		entry=(CacheEntry)this.cacheObjectByID.get(key);
		if(entry==null)
		{
			//In any case this is failed
			return false;
		}
		//Instruction
		return entry.value!=null;		
	}

	/** Releases every releasable object without evaluating its strategy<br>
	 * Note: entries without a strategy or with a NeverCondition strategy are kept
	 */
	public void releaseForced()
	{
		//Init
		CacheEntry entry;
		Enumeration enumParticipants;
		Object key;
		Vector vCacheEntry;
		
		//Let's iterate every active object
		enumParticipants=this.cacheObjectByID.keys();
		vCacheEntry=new Vector(0);
		while(enumParticipants.hasMoreElements())
		{
			key=enumParticipants.nextElement();
			entry=(CacheEntry)this.cacheObjectByID.get(key);
			// Entries whose instance is already null are skipped; canRelease decides if the
			// current user may release.
			if(entry.value!=null)
			{
				if(canRelease(key))
				{
					// Entries without a strategy or with a NeverCondition are never released here,
					// even when forced.
					if(entry.strategy==null||entry.strategy instanceof NeverCondition)
					{
						continue;
					}
					// Entries are gathered first and released afterwards so the table is not
					// changed while enumerating its keys.
					vCacheEntry.addElement(entry);
				}
			}
		}	
		//Let's release objects
		for(Iterator it=vCacheEntry.iterator();it.hasNext();)
		{
			entry=(CacheEntry)it.next();
			String currObjName=entry.value!=null?entry.value.getClass().getName():"?";
			CommonsCore.logMessage(Level.CONFIG, "Released object "+currObjName+" (forced)");
			// This path passes the entry's parameter to cleanup, as release(key) does.
			cleanup(entry.parameter);
			//Free:
			entry.value=null;
			entry.owner=null;
			entry.accessCount=0;
			// releaseCount keeps counting across cycles; accessCount starts again from zero.
			entry.releaseCount++;
		}
		vCacheEntry.removeAllElements();
	}
	
	/** Releases objects whose cache strategy is satisfied
	 */
	public void releaseByStrategy()
	{
		//Init
		CacheEntry entry;
		Enumeration enumParticipants;
		Object key;
		Vector vCacheEntry;
		
		//Let's iterate every active object
		enumParticipants=this.cacheObjectByID.keys();
		vCacheEntry=new Vector(0);
		while(enumParticipants.hasMoreElements())
		{
			key=enumParticipants.nextElement();
			entry=(CacheEntry)this.cacheObjectByID.get(key);
			if(entry.value!=null)
			{
				if(canRelease(key))
				{
					if(entry.strategy==null)
					{
						continue;
					}
					//Evaluate if the strategy is broken
					if(entry.strategy.isSatisfiedBy(entry))
					{
						vCacheEntry.addElement(entry);
					}	
				}
			}
		}	
		//Let's release objects
		for(Iterator it=vCacheEntry.iterator();it.hasNext();)
		{
			entry=(CacheEntry)it.next();
			String currObjName=entry.value!=null?entry.value.getClass().getName():"?";
			String currStrategyName=entry.strategy!=null?entry.strategy.toString():"?";
			CommonsCore.logMessage(Level.CONFIG, "Released object "+currObjName+" (strategy "+currStrategyName+")");
			cleanup(entry.parameter);
			//Free:
			entry.value=null;
			entry.owner=null;
			entry.accessCount=0;
			entry.releaseCount++;
		}
		vCacheEntry.removeAllElements();
	}	
	
	/** Get objects registered to us, sorted by key
	 * @return CacheEntry[]
	 */
	public CacheEntry[] getRegisteredObjects()
	{ 
		//Init
		int nSize;
		Enumeration enumParticipants;
		CacheEntry[] vAllCacheEntry;
		Object currKey;
		Vector vKeys;
		
		//Let's gather all object(s)
		vKeys=new Vector(0);
		for(enumParticipants=cacheObjectByID.keys();enumParticipants.hasMoreElements();)
		{
			currKey=enumParticipants.nextElement();
			vKeys.addElement(currKey);			
		}
		// Keys are ordered by their String.valueOf text, so mixed key types still sort.
		vKeys.sort((k1,k2)-> String.valueOf(k1).compareTo(String.valueOf(k2)));		
		
		nSize=vKeys.size();
		vAllCacheEntry=new CacheEntry[nSize];
		for(int i=0;i<nSize;i++)
		{
			vAllCacheEntry[i]=(CacheEntry) cacheObjectByID.get(vKeys.elementAt(i));
		}
		vKeys.removeAllElements();
		//The same
		return vAllCacheEntry;
	}
	
	/** Releases the object cached under the key if it can be released
	 * @param key Object
	 */
	public void release(Object key)
	{
		//Init
		CacheEntry entry;
		
		//Instruction
		entry=(CacheEntry)this.cacheObjectByID.get(key);
		// An unregistered key makes entry null and throws NullPointerException.
		if(entry.value==null)
		{
			return;
		}
		if(this.canRelease(key))
		{
			cleanup(entry.parameter);								
			//Free: 
			entry.value=null;
			entry.owner=null;
			entry.accessCount=0;
			entry.releaseCount++;
		}
	}
	
	/**
	 * @param key Object
	 * @param req Object
	 * @return Object
	 */
	public Object set(Object key, Object req)
	{
		//Init
		Object oldVal;
		CacheEntry entry;
		
		// Only replaces the instance of a registered key; an unknown key is not added and null is
		// returned.
		entry=(CacheEntry)this.cacheObjectByID.get(key);
		if(entry==null)
		{
			return null;
		}
		oldVal=entry.value;
		entry.value=req;
		return oldVal;
	}	
}
