/*
 * Caches one JasperReports design style per AWT Font and builds it on a miss from the font's name,
 * size, bold and italic flags, named with the key from PrintingUtils.getFontStyleKey. Callers use
 * the static getJRDesignStyle, which goes through a single shared instance created on first use
 * that registers itself with FactoryRegistry. Entries live in the inherited cacheObjectByID map,
 * keyed by the Font itself.
 */
package com.lf.commons.printing;

import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.FactoryRegistry;
import com.lf.commons.util.ObjectCache;
import com.lf.commons.diagnostics.condition.TimeoutCondition;

import java.awt.Font;
import java.util.Date;

import net.sf.jasperreports.engine.design.JRDesignStyle;

/**
 * This is a special purpose factory to cache Style objects, keyed by Font
 */
public class StyleFactory extends ObjectCache
{
    static protected StyleFactory sharedInstance;

    /**
     * Constructor, registers this factory
     */
    public StyleFactory()
    {
        FactoryRegistry.register(this);
    }
    
    /**
     * get the singleton instance for StyleFactory
     * @return StyleFactory
     */
    public static StyleFactory getSharedInstance()
    {
        if (sharedInstance == null)
            sharedInstance = new StyleFactory();
        
        return sharedInstance;
    }

    /* (non-Javadoc)
     * @see ObjectCache#request(java.lang.Object)
     */
    @Override
    public Object request(Object uniqueId)
    {
        CacheEntry entry = (CacheEntry)cacheObjectByID.get(uniqueId);
        
        if (entry != null)
        {
            // An entry whose value is null counts as a miss, so the style is rebuilt and the map
            // entry replaced.
            if (entry.value != null)
            {
                entry.lastAccess = new Date();
                entry.accessCount++;
                return entry.value;
            }
        }

        try
        {
            JRDesignStyle s = new JRDesignStyle();
            
            // A non-Font id throws ClassCastException here; it is caught below and the call
            // returns null.
            Font font = (Font)uniqueId;
            s.setName(PrintingUtils.getFontStyleKey(font));
            s.setFontName(font.getName());
            s.setFontSize(font.getSize());
            s.setBold(font.isBold());
            s.setItalic(font.isItalic());
            s.setPdfFontName(font.getFontName());
            s.setPdfEmbedded(true);

            entry  = new CacheEntry(null, uniqueId, JRDesignStyle.class.getName(), new TimeoutCondition(10), null, 0, 0);
            entry.value = s;
            
            cacheObjectByID.put(uniqueId, entry);
        }
        catch (Exception ex)
        {
            if (entry != null)
                entry.value = null;
        }
        
        if (entry != null)
        {
            if (entry.value != null)
            {
                entry.lastAccess = new Date();
                // A freshly built entry starts its count at 1, since this request is its first
                // access.
                entry.accessCount = 1;

                return entry.value;
            }
        }

        return null;
    }

    /* (non-Javadoc)
     * @see ObjectCache#canRelease(java.lang.Object)
     */
    @Override
    public boolean canRelease(Object value)
    {
        // Styles hold no resources, so any entry may be released and cleanup has nothing to do.
        return true;
    }

    /* (non-Javadoc)
     * @see ObjectCache#cleanup(java.lang.Object)
     */
    @Override
    public void cleanup(Object value)
    {
    }

    /* (non-Javadoc)
     * @see ObjectCache#getUniqueFactoryId()
     */
    @Override
    public String getUniqueFactoryId()
    {
        return getClass().getName();
    }

    static public JRDesignStyle getJRDesignStyle(Object uniqueId)
    {
        // The cast is safe because request only ever stores JRDesignStyle values, or returns null.
        return (JRDesignStyle)getSharedInstance().request(uniqueId);
    }
}
