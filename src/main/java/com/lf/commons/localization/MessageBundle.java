package com.lf.commons.localization;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;

import java.beans.Beans;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.commons.vfs2.FileObject;

/**
 * Message collection.
 * <P>
 * Messages are stored as <i>key=value</i> pairs within the files <i>nnnn.conf</i>
 * under the folder &lt;<i>locale</i>> where &lt;<i>locale</i>> identifies the message locale (e.g. "en") and <i>nnnn</i>
 * defines an alphabetically sort-able range.
 * <P>
 * 
 *
 */
public class MessageBundle {
	
	/**
	 * The cache maps a four-digit page name such as "0100" to its loaded Configuration.
	 */
	protected Hashtable cache;
	protected LocaleId locale;
	protected String baseName;
	protected FileObject directory;
	
  public MessageBundle() throws InstantiationException {
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }
	
  /**
   * Constructs a new MesssageBundle instance.
   * 
	 * @param lc The locale
	 * @param bn The base name
	 * @param rootDir The locale's root folder
	 */
	public MessageBundle(LocaleId lc, String bn, FileObject rootDir) {
		// All three arguments are required; passing null fails fast instead of failing later
		// during lookup.
		if (lc == null || bn == null || rootDir == null) {
			throw new IllegalArgumentException();
		}
		cache = new Hashtable(0);
		locale = lc;
		baseName = bn;
		directory = rootDir;
	}
	
	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		
		if (cache != null) {
			cache.clear();
		}
	}

  /**
   * Returns the message containing the specified message id. 
   * <P>
   * The message file in which the message could not be found is automatically
   * loaded.
   * 
   * @param id The message id
   * @param incId Set to <code>true</code> if message id is to be prepended
   * @return The message instance
   */
  public synchronized String getMessage(String id, boolean incId) {
    int nid;
    String page;
    // Determine page id
    try {
      nid = Integer.parseInt(id);
      // Ids are grouped into pages of 100, so id 1234 maps to page "1200" and id 57 maps to page
      // "0000".
      page = new java.text.DecimalFormat("0000").format(Math.floor(nid / 100d)*100d);
    } catch (Exception ex) {
      try {
        // For a non-numeric id the digits after the last '-' are used, so "COMMONS-0024" yields
        // 24.
        nid = Integer.parseInt(id.substring(id.lastIndexOf('-')+1));
        page = new java.text.DecimalFormat("0000").format(Math.floor(nid / 100d)*100d);
      } catch (Exception ex2) {
        // Message id could not be parsed
        return null;
      }
    }
    String nidS = new java.text.DecimalFormat("0000").format(nid);
    // The page may not be cached yet; cfg is then null and the call below throws, which triggers
    // the load path.
    Configuration cfg = (Configuration)cache.get(page);
    String str = null;
    try {
      // With incId the result is prefixed like "base-0024: "; the key is always baseName plus the
      // four-digit number.
      str = (incId == true) ? (baseName+"-"+nidS+": ") : "";
      if (!cfg.contains(baseName+"-"+nidS)) {
        return null;
      }
      return str+cfg.getObject(baseName+"-"+nidS, String.class.getName());
    } catch (Exception ex) {
      // Missing config caused by uncached configuration page, load and try again
      if (cfg == null) {
        // A page that fails to load is still cached as an empty Configuration, so later lookups
        // return null without retrying the file.
        cfg = new Configuration();
        try {
          // The directory is the locale's folder, as loadPages expects too.
          String uri = directory.getName().getURI()+"/"+page+".conf"; 
          FileObject configFile = CommonsCore.getFileSystemManager().resolveFile(uri);
          InputStream instr = configFile.getContent().getInputStream();
          cfg.read(instr);
        } catch (Exception ex2) {
          // custom localization file not found
        }
        cache.put(page, cfg);
        
        str = (incId == true) ? (baseName+"-"+nidS+": ") : "";
        if (!cfg.contains(baseName+"-"+nidS)) {
          return null;
        }
        return str+cfg.getObject(baseName+"-"+nidS, String.class.getName());
      }
    }
    return null;
  }
	
  /**
   * Determine whether or not this message bundle contains at least one page.
   * 
	 * @return <code>true</code> if at least one message page is loaded
	 */
	public synchronized boolean isLoaded() {
		return !cache.isEmpty();
	}

  /**
   * Load the message bundle's message pages.
   * <p>Loaded pages are stored in order to avoid re-loading them.
   */
  public synchronized void loadPages() {
    // Pages are probed at 0000, 0100, 0200 and so on; the first missing file stops loading, so a
    // gap hides all later pages.
    int tempId = 0;
    String nid = null;
    while (true) {
      nid = new java.text.DecimalFormat("0000").format(tempId);
      Configuration cfg = new Configuration();
      String uri = null;
      try { 
        // check within the locale's folder of the application localization directory
        uri = directory.getName().getURI()+"/"+nid+".conf";
        FileObject configFile = CommonsCore.getFileSystemManager().resolveFile(uri);
        InputStream instr = configFile.getContent().getInputStream();
        cfg.read(instr);
      } 
      catch (Exception ex) {
        // no more configuration pages
        break;
      }
      // Only pages that were read successfully are stored.
      cache.put(nid, cfg);
      tempId += 100;
    }
  }
}
