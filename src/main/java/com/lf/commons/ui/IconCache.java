package com.lf.commons.ui;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.diagnostics.condition.TimeoutCondition;
import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.FactoryRegistry;
import com.lf.commons.util.ObjectCache;

import java.net.URL;
import java.util.Date;

import javax.swing.ImageIcon;

/**
 * Returns icon images from the cache in response to the
 * <code>request()</code> method. Alternatively, new icons
 * can be cached using the <code>request()</code> method.
 * Icons must be specified using the input stream URL. Attempts
 * to load icons from invalid URLs will be replaced with an empty
 * icon <code>EMPTY_ICON_URL</code>.
 * <p>
 * This cache is registered with the <code>FactoryRegistry</code>.
 * <p>
 */
public class IconCache extends ObjectCache
{
	/**
	 * Singleton instance
	 */
	protected static IconCache instance; // set by getInstance()

	/**
	 * URL of the empty icon returned when an icon cannot be loaded
	 */
	public static final URL EMPTY_ICON_URL
		 = IconCache.class.getResource("/com/lf/commons/resource/empty_16.png");

	/**
	 * Constructor
	 */
	public IconCache()
	{
		/* Register this factory so it shows up in the
		 * FactoryRegistry.
		 */
		FactoryRegistry.register(this);

		// cache the empty icon
		this.request(EMPTY_ICON_URL.toString());

	} // end constructor()

	/**
	 * Lazy-loading singleton with default constructor settings.
	 * @return default IconCache instance
	 */
	public static IconCache getInstance()
	{
		// The null check and assignment are not synchronized, so two threads calling this at once
		// can each build and register a separate IconCache.
		if (instance == null)
		 instance = new IconCache();
		return instance;

	} // end getInstance()

	/**
	 * Retrieve cached icon or cache the icon if it is not found. Icons
	 * must be specified using the input stream URL. If the icon cannot be
	 * cached, it returns an empty icon.
	 * @param streamURL
	 * @return <code>ImageIcon</code> (either the cached or empty icon)
	 */
	@Override
	public Object request(Object streamURL)
	{
		// Stays null only if the fallback entry has no object, so callers that cast the result may
		// receive null.
		Object retVal = null;

		// Try to get from cache first
		//
		CacheEntry cacheEntry =
			 (CacheEntry)this.cacheObjectByID.get(streamURL);
		// An entry whose object is null is treated as a miss and reloaded rather than returned.
		if (cacheEntry != null && cacheEntry.value != null)
		{
			// set last accessed date and return cached object
			cacheEntry.lastAccess = new Date();
			cacheEntry.accessCount++;
			retVal = cacheEntry.value;
		} // end if
		else // add to the cache
		{
			try
			{
				// load the icon data from the stream
				URL streamUrl = new URL(String.valueOf(streamURL));
				// ImageIcon does not throw for an unreadable URL; it yields an image of width -1,
				// which the check below turns into an exception.
				ImageIcon loadedIcon = new ImageIcon(streamUrl);

				/* Throw an exception if the icon could not
				 * be loaded so that no empty icon is cached
				 * under this URL.
				 */
				if (loadedIcon.getImage().getWidth(null) == -1)
				 throw new IllegalArgumentException(
					 "Icon not available for URL " + streamURL);

				// create a new cache entry for the icon
				String objectClassName = ImageIcon.class.getName();
				// Each newly loaded icon gets a TimeoutCondition of 10 and a zero starting count;
				// accessCount is set to 1 further down.
				cacheEntry = new CacheEntry(null, streamURL, // no cache ID
					 objectClassName, new TimeoutCondition(10), null, 0, 0);

				// load the icon into the cache
				cacheEntry.value = loadedIcon;
				// The key is the caller's object as given, so a URL object and its string form are
				// cached under different keys.
				this.cacheObjectByID.put(streamURL, cacheEntry);

			} // end try
			catch (Exception exc) // handle loading errors
			{
				// log the error
				CommonsCore.logException(exc);

				// fall back to the empty icon cache entry
				cacheEntry = (CacheEntry)this.cacheObjectByID
					 .get(EMPTY_ICON_URL.toString());
			} // end catch

			/* if the icon could be cached, then set the last
			 * accessed date and return the cached icon.
			 */
			if (cacheEntry.value != null)
			{
				// set last accessed date
				cacheEntry.lastAccess = new Date();
				// Both a fresh load and the empty-icon fallback reset the count to 1, so falling
				// back discards the empty icon's own hit count.
				cacheEntry.accessCount = 1;

				// return the icon
				retVal = cacheEntry.value;
			}

		} // end else

		return retVal;

	} // end request()

	/**
	 * Always returns <code>true</code>; icons can always be released.
	 * @param cacheKey
	 * @return <code>true</code> always
	 */
	@Override
	public boolean canRelease(Object cacheKey)
	{
		return true;

	} // end canRelease()

	/**
	 * Override base behavior. Do nothing because no icon resources
	 * need to be freed.
	 * @param cacheKey
	 */
	@Override
	public void cleanup(Object cacheKey)
	{
		// do nothing

	} // end cleanup()

	/**
	 * @return <code>this</code> class name used as the unique ID
	 */
	@Override
	public String getUniqueFactoryId()
	{
		return this.getClass().getName();

	} // end getUniqueFactoryId()

	/**
	 * Static convenience method equivalent to calling
	 * <code>(ImageIcon)getInstance().request(streamURL)</code>.
	 * @param streamURL of the icon to get
	 * @return <code>ImageIcon</code> from the cache
	 */
	public static ImageIcon getIcon(String streamURL)
	{
		// Unchecked cast: this only holds while every cached object is an ImageIcon.
		ImageIcon retVal = (ImageIcon)getInstance().request(streamURL);
		return retVal;

	} // end getIcon()

	/**
	 * A quick check is made to see if the icon already exists
	 * in the cache. If not, it is added. If the empty icon is
	 * returned by the cache, the default icon is returned instead.
	 * @param streamURL of the icon to get
	 * @param defaultIcon to return if the icon cannot be loaded
	 * @return <code>ImageIcon</code> from the cache
	 */
	public static ImageIcon getIconOrDefault(String streamURL,
		 ImageIcon defaultIcon)
	{
		ImageIcon retVal = getIcon(streamURL);
		// The empty icon is recognised by its description, which ImageIcon sets to the URL string
		// it was loaded from.
		if (retVal.getDescription().equals(IconCache.EMPTY_ICON_URL.toString()))
		 retVal = defaultIcon;
		return retVal;

	} // end getIconOrDefault()

} // end class IconCache
