package com.lf.commons.util;

import com.lf.commons.core.CommonsCore;
import java.beans.Beans;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

/**
 * A registry of object factories.
 */
public class FactoryRegistry
{
    /**
     * Registered factories by their unique id.
     */
    protected static final Hashtable factories;
    
    static
    {
        // Access to this table is guarded by synchronizing on the table itself in every method
        // here.
        factories = new Hashtable(0);
    }
    
    /**
     * Not used.
     * @throws InstantiationException If an object has actually to be created.
     */
    public FactoryRegistry() throws InstantiationException
    {
        if (!Beans.isDesignTime())
        {
            throw new InstantiationException("Do not use this constructor!");
        }
    }
    
    /**
     * Registers the given factory.
     * @param oc Factory to register.
     */
    public static void register(final ObjectCache oc)
    {
        synchronized (factories)
        {
            String id = oc.getUniqueFactoryId();
            // The first factory registered under an id wins; a later one with the same id is only
            // logged and not stored.
            if (!factories.containsKey(id)) {
                factories.put(id, oc);
            } else {
                CommonsCore.logWithPrefix(Level.WARNING, "A managed factory with id " + id + " does already exist!");
            }
        }
    }
    
    /**
     * Unregisters the given factory.
     * @param oc Factory to unregister.
     */
    public static void unregister(final ObjectCache oc)
    {
        synchronized (factories)
        {
            String id = oc.getUniqueFactoryId();
            if (factories.containsKey(id)) {
                // Removes the entry only if it still maps to this exact factory, so unregistering
                // a rejected duplicate leaves the registered one in place.
                factories.remove(id, oc);
            }
        }
    }
    
    /**
     * Returns all factories, sorted by their id.
     * @return All factories, or an empty array if no factories are available.
     */
    public static ObjectCache[] getFactories()
    {
        ObjectCache[] facs;
        synchronized (factories)
        {
            Vector v = new Vector(0);
            for (Enumeration e = factories.keys(); e.hasMoreElements(); v.addElement((String)e.nextElement()));
            // Ids sort as strings, so "10" comes before "9".
            Collections.sort(v);
            int size = v.size();
            facs = new ObjectCache[size];
            for (int i = 0; i < size; i++) {
                facs[i] = (ObjectCache)factories.get(v.elementAt(i));
            }
            v.removeAllElements();
        }
        return facs;
    }
    
    /**
     * Forces the release of all registered factories.
     */
    public static void releaseAllForced()
    {
        synchronized (factories)
        {
            // Each factory's release runs while the registry lock is held, so those calls block
            // register and unregister until all are done.
            for (Enumeration e = factories.elements(); e.hasMoreElements(); ((ObjectCache)e.nextElement()).releaseForced());
        }
    }
    
    /**
     * Releases all registered factories according to their release strategy.
     */
    public static void releaseAllByStrategy()
    {
        synchronized (factories)
        {
            for (Enumeration e = factories.elements(); e.hasMoreElements(); ((ObjectCache)e.nextElement()).releaseByStrategy());
        }
    }
}
