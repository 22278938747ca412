package com.lf.commons.localization;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;

import java.beans.Beans;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

/**
 * A <code>LocalizationManager</code>>'s provides access to translation messages
 * loaded from or stored to a bundle directory.
 * 
 *
 */
public class LocalizationManager {
	
	protected Hashtable bundles = null;
	protected String name = null;
	protected LocalizationProvider provider = null;
	protected File directory = null;
  
  public LocalizationManager() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }
    
  /**
	 * Constructs a new LocalizationManager instance using a custom provider.
	 * 
	 * @param bundleName The bundle name
	 * @param provider The localization provider
	 * @see LocalizationProvider
	 */
	public LocalizationManager(String bundleName, LocalizationProvider provider) {
		if (bundleName == null || provider == null) {
			throw new NullPointerException();
		}
		// Provider-based managers start empty and load a bundle per locale on the first message
		// request.
		bundles = new Hashtable(0);
		name = bundleName;
		this.provider = provider;
	}

  /**
   * Constructs a new LocalizationManager instance using a root directory as 
   * localization source.
   * 
   * @param bundleName The bundle name
   * @param rootDir The localization root directory
   */
  public LocalizationManager(String bundleName, File rootDir) {
    if (bundleName == null || rootDir == null) {
      throw new NullPointerException();
    }
    bundles = new Hashtable(0);
    name = bundleName;
    directory = rootDir;

    // A failure while scanning locales leaves the manager with whatever bundles were already
    // added.
    try {
      FileObject rootDirectory = CommonsCore.getFileSystemManager().resolveFile(rootDir.getAbsolutePath());
      Vector foundLocales = LocaleUtils.listLocaleFiles(rootDirectory);
      for (int i = 0, cnt = foundLocales.size(); i < cnt; i++) {
        LocaleId tempId = (LocaleId)foundLocales.elementAt(i);
        MessageBundle tempBundle = new MessageBundle(tempId, name, rootDirectory.resolveFile(tempId.toString()));
        // Pages are preloaded here, whereas provider bundles load pages lazily per lookup.
        tempBundle.loadPages();
        bundles.put(tempId, tempBundle);
      }
    } catch (Exception ex) {
      // no messages available yet
    }
  }

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		if (bundles != null) {
			bundles.clear();
		}
	}

  /**
   * Returns the message containing the specified message id. 
   * <P>
   * The message file in which the message could not be found is automatically
   * loaded.
   * 
   * @param id The message id
   * @param locale The locale to search
   * @param incId Set to <code>true</code> if message id is to be prepended
   * @return The found message, otherwise <code>null</code>
   */
  public synchronized String getMessage(String id, LocaleId locale, boolean incId) {
    // try loaded message bundles first
    MessageBundle bundle = (MessageBundle)bundles.get(locale);
    try {
      // A null bundle throws here, and the catch block falls back to loading it from the provider.
      return bundle.getMessage(id, incId);
    } catch (Exception ex) {
      // A null id is reported only on this failure path; for a known bundle, MessageBundle returns
      // null instead.
      if (id == null) {
        throw new IllegalArgumentException();
      }
      // load bundle from provider and try again...
      if (bundle == null) {
        // A bundle that exists but threw is not retried; the method returns null.
        if (provider != null) {
          FileObject rootDirectory = provider.getLocalization(locale);
          if (rootDirectory != null) {
            bundle = new MessageBundle(locale, name, rootDirectory);
            // The bundle is cached even if its directory holds no pages.
            bundles.put(locale, bundle);
            return bundle.getMessage(id, incId);
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the message containing the specified message id and replace the 
   * given regular expression using the String returned by replaceString.
   * 
   * @param id The message id
   * @param locale The locale to search
   * @param incId Set to <code>true</code> if message id is to be prepended
   * @param regex The regular expression
   * @param str The replacement text
   * @return The found message, otherwise <code>null</code>
   */
  public synchronized String getMessage(String id, LocaleId locale, boolean incId, 
                                        String regex, String str) {
    String dst = null;
    // try loaded message bundles first
    MessageBundle bundle = (MessageBundle)bundles.get(locale);
    try {
      dst = bundle.getMessage(id, incId);
    } catch (Exception ex) {
      if (id == null) {
        throw new IllegalArgumentException();
      }
      // load bundle from provider and try again...
      if (bundle == null) {
        if (provider != null) {
          FileObject rootDirectory = provider.getLocalization(locale);
          if (rootDirectory != null) {
            bundle = new MessageBundle(locale, name, rootDirectory);
            bundles.put(locale, bundle);
            dst = bundle.getMessage(id, incId);
          }
        }
      }
    }
    
    if (dst != null) {
      // regex is a Java regular expression and str a replacement string, where '$' and '\\' carry
      // special meaning.
      return dst.replaceAll(regex, str);
    }
    return null;
  }

  /**
   * Returns the message containing the specified message id and replace the 
   * given regular expressions using the list of String replacements.
   * 
   * @param id The message id
   * @param locale The locale to search
   * @param incId Set to <code>true</code> if message id is to be pre-pended
   * @param regex The list of regular expressions
   * @param str The list of replacement strings
   * @return The found message, otherwise <code>null</code>
   */
  public synchronized String getMessage(String id, LocaleId locale, boolean incId, 
                                        String[] regex, String[] str) {
    String dst = null;
    // try loaded message bundles first
    MessageBundle bundle = (MessageBundle)bundles.get(locale);
    try {
      dst = bundle.getMessage(id, incId);
    } catch (Exception ex) {
      if (id == null) {
        throw new IllegalArgumentException();
      }
      // load bundle from provider and try again...
      if (bundle == null) {
        if (provider != null) {
          FileObject rootDirectory = provider.getLocalization(locale);
          if (rootDirectory != null) {
            bundle = new MessageBundle(locale, name, rootDirectory);
            bundles.put(locale, bundle);
            dst = bundle.getMessage(id, incId);
          }
        }
      }
    }

    if (dst != null) {
      // Each pattern is applied in order to the result of the previous one; str must be at least
      // as long as regex.
      for (int i = 0; i < regex.length; i++) { 
        dst = dst.replaceAll(regex[i], str[i]);
      }
      return dst;
    }
    return null;
  }

  /**
   * Determine whether or not the message bundles for the given locale been have 
   * fully loaded yet.
   * 
   * @param locale The locale
   * @return <code>true</code> if at least a message bundle has been loaded
   */
	public synchronized boolean isLoaded(LocaleId locale) {
		try {
			MessageBundle bundle = (MessageBundle)bundles.get(locale);
			if (bundle != null) {
				return bundle.isLoaded();
			}
		} catch (Exception ex) {
		}
		return false;
	}
	
	/**
	 * Returns the sorted message keys of all loaded pages for the given locale.
	 * 
	 * @param locale The locale
	 * @return The message keys, empty if none are available
	 */
	public synchronized Vector getKeys(LocaleId locale) {
		Vector keys = new Vector(0);
		try {
			MessageBundle bundle = (MessageBundle)bundles.get(locale);
			// A missing bundle throws here, and the empty key list is returned.
			Enumeration enume = bundle.cache.keys();
			while (enume.hasMoreElements()) {
				Object entryKey = enume.nextElement();
				Configuration cfg = (Configuration)bundle.cache.get(entryKey);
				Enumeration ceKeys = cfg.getCache().keys();
				while (ceKeys.hasMoreElements()) {
					keys.add((String)ceKeys.nextElement());
				}
			}
			// Keys from all pages are merged and sorted; duplicate keys across pages are not
			// removed.
			Collections.sort(keys);
		} catch (Exception ex) {
		}
		return keys;
	}
}
