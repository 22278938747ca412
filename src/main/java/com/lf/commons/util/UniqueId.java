package com.lf.commons.util;

import java.io.Serializable;
import java.rmi.dgc.VMID;
import java.rmi.server.UID;

/**
 * Combination of a UID and a VMID to identify an (object) instance in a unique way. Immutable.
 */
public class UniqueId implements Serializable
{
    /**
     * Combined with the VMID, this UID identifies an instance; equality needs both parts to match.
     */
    private final UID uid;
    private final VMID vmid;
    /**
     * Created once per class load, so every instance made in this JVM shares the same VMID and
     * differs only by its UID.
     */
    private static final VMID defaultVmid;
    
    static
    {
        defaultVmid = new VMID();
    }
    
    /**
     * Creates a new unique id.
     */
    public UniqueId()
    {
        this.uid = new UID();
        this.vmid = defaultVmid;
    }
    
    /**
     * Returns the default VMID used by this utility.
     * @return The default VMID, never null.
     */
    public static VMID getDefaultVmid()
    {
        return defaultVmid;
    }
    
    /**
     * Returns the internal VMID used by this instance.
     * @return The VMID, never null.
     */
    public VMID getVmid()
    {
        return this.vmid;
    }
    
    /**
     * Returns the internal UID used by this instance.
     * @return The UID, never null.
     */
    public UID getUid()
    {
        return this.uid;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return this.uid + " " + this.vmid;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Consistent with equals, since it combines the same two fields that equals compares.
        return this.uid.hashCode() + this.vmid.hashCode();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o)
    {
        // Compares field by field, so an instance that arrives by deserialization equals the
        // original when both its UID and VMID match.
        return (o instanceof UniqueId && this.uid.equals(((UniqueId)o).uid) && this.vmid.equals(((UniqueId)o).vmid));
    }
}
