package com.lf.commons.localization;

import java.beans.Beans;
import java.util.Hashtable;

/**
 * A {@link LocalizationManager} registry providing a way to access localization resources
 * using the bundle's name.
 * 
 * <P>
 * 
 *
 */
public class BundleRegistry  {
	/**
	 * The static map is shared by all callers and guarded by synchronizing on itself in get and
	 * remove.
	 */
	protected final static Hashtable bundles = new Hashtable(0);
  
  public BundleRegistry() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }
  
	/**
	 * Returns the bundle with the given name from the local registry
	 * or constructs it with the specified provider.
	 * 
	 * @param bundleName The bundle name
	 * @param provider The localization provider
	 * @return The new or already existing LocalizationManager instance
	 */
	public static LocalizationManager get(String bundleName, LocalizationProvider provider) {
		LocalizationManager manager = null;
		
		// The lookup and insert are atomic, so two callers cannot create separate managers for one
		// name.
		synchronized (bundles) {
			manager = (LocalizationManager)bundles.get(bundleName);
			if (manager == null) {
				// An existing manager is returned even when a different provider is passed.
				manager = new LocalizationManager(bundleName, provider);
				bundles.put(bundleName, manager);
			}
		}
		
		return manager;
	}
	
	/**
	 * Removes (an) entry from the internal bundle registry.
	 * 
	 * @param bundleName The name of the bundle to remove or <code>null</code>
	 *   if all bundles are to be removed
	 */
	public static void remove(String bundleName) {
		synchronized (bundles) {
			if (bundleName != null) {
				bundles.remove(bundleName);
			} else {
				bundles.clear();
			}
		}
	}
	
	/**
	 * Determines whether the given bundle name in use.
	 * 
	 * @param bundleName The name of bundle
	 * @return <code>true</code> if the bundle identifier is associated with an 
	 *   active LocalizationManager instance, otherwise <code>false</code>
	 */
	public static boolean contains(String bundleName) {
		// This read does not lock the map; Hashtable's own locking still makes the lookup
		// consistent.
		return bundles.get(bundleName) != null;
	}
}
