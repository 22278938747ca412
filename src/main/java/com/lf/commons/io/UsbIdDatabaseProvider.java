/*
 * Lazily builds and caches one UsbIdDatabase under the key RESOURCE_NAME. The constructor
 * registers an empty cache entry for that key, and request fills the entry's value on the first
 * lookup. Later lookups return that same object and update its access time and count.
 */
package com.lf.commons.io;

import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.FactoryRegistry;
import com.lf.commons.util.ObjectCache;
import com.lf.commons.diagnostics.condition.TimeoutCondition;

import java.util.Date;

/**
 * Provides access to a {@link UsbIdDatabase}.
 */
public class UsbIdDatabaseProvider
  extends ObjectCache {

  /** Name of the resource holding the IDs */
  public static final String RESOURCE_NAME = "usb.ids";
  
  /** The shared instance */
  protected static UsbIdDatabaseProvider instance;

  public UsbIdDatabaseProvider() {

    super();
    FactoryRegistry.register(this);
    String factoryID = UsbIdDatabase.class.getName();
    // The entry starts with a null value; registering it here is what lets request resolve
    // RESOURCE_NAME later.
    CacheEntry instanceEntry = new CacheEntry(null, 
      RESOURCE_NAME, factoryID, new TimeoutCondition(10), null, 0, 0);
    cacheObjectByID.put(RESOURCE_NAME, instanceEntry);
  } // UsbIdDatabaseProvider()

  /**
   * @return the shared instance
   */
  public static UsbIdDatabaseProvider getInstance() {

    if (instance == null)
      instance = new UsbIdDatabaseProvider();
    return instance;
  } // getInstance()
  
  /*
   @see com.lf.commons.util.ObjectCache#request(java.lang.Object)
  */
  @Override
  public Object request(Object resourceID) {

    CacheEntry instanceEntry = (CacheEntry) cacheObjectByID.get(resourceID);
    // A key with no registered entry yields null, and no database is built for it.
    if (instanceEntry == null)
      return null;
    if (instanceEntry.value != null) {
      instanceEntry.lastAccess = new Date();
      instanceEntry.accessCount++;
      return instanceEntry.value;
    }
    // Only RESOURCE_NAME triggers loading. A RuntimeException from the UsbIdDatabase constructor
    // propagates to the caller and leaves the value null.
    if (resourceID.equals(RESOURCE_NAME))
      instanceEntry.value = new UsbIdDatabase();
    if (instanceEntry.value != null) {
      instanceEntry.lastAccess = new Date();
      // The first fill sets the count to 1 instead of incrementing it.
      instanceEntry.accessCount = 1;
      return instanceEntry.value;
    }
    return null;
  } // request(Object)

  /*
   @see com.lf.commons.util.ObjectCache#canRelease(java.lang.Object)
  */
  @Override
  public boolean canRelease(Object instance) {

    return true;
  } // canRelease(Object)

  /*
   @see com.lf.commons.util.ObjectCache#cleanup(java.lang.Object)
  */
  @Override
  public void cleanup(Object instance) {

  } // cleanup(Object)

  /*
   @see com.lf.commons.util.ObjectCache#getUniqueFactoryId()
  */
  @Override
  public String getUniqueFactoryId() {

    return getClass().getName();
  } // getUniqueFactoryId()

} // class UsbIdDatabaseProvider
