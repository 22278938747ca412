package com.lf.commons.io;

import com.lf.vfslib.net.VFSURI;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.FactoryRegistry;
import com.lf.commons.util.ObjectCache;
import com.lf.commons.diagnostics.condition.TimeoutCondition;

/**
 * Cache for displayable file-system specific properties of files.
 */
public class FileInfoCache
  extends ObjectCache
  implements FileProperties {

  /** The shared instance */
  protected static FileInfoCache instance;

  /** Directory for temporary files created for non-local files */
  protected File directory = null;
  
  /** Whether the cache mechanism is enabled */
  protected boolean enabled = true;
  
  /**
   * Registers this cache with the factory registry on every construction, so each new instance,
   * not only the shared one, becomes known to the registry.
   */
  public FileInfoCache() {

    super();
    FactoryRegistry.register(this);
  } // FileInfoCache()

  /**
   * @return the shared instance
   */
  public static FileInfoCache getInstance() {

    // Lazy creation without synchronization: two threads calling this at once can each construct
    // and register an instance.
    if (instance == null)
      instance = new FileInfoCache();
    return instance;
  } // getInstance()

  /**
   * @param directory
   *          the directory to set
   */
  public void setDirectory(File directory) {

    // Rejects a missing, non-directory or read-only path; the previous directory stays in place
    // when the exception is thrown.
    if (directory.exists() && directory.isDirectory() && directory.canWrite() == true)
      this.directory = directory;
    else
      throw new IllegalArgumentException("Given directory is invalid");
  } // setDirectory(File)

  /**
   * @return the directory
   */
  public File getDirectory() {

    return directory;
  } // getDirectory()

  /**
   * Enables/disables the cache mechanism (default "enabled").
   * 
   * @param enabled <CODE>true</CODE> for enabled, else, <CODE>false</CODE>
   */
  public void setEnabled(boolean enabled) {

    // Only a switch from enabled to disabled drops the cached entries; enabling again starts from
    // an empty cache.
    if (this.enabled && enabled == false)
      super.releaseForced();
    this.enabled = enabled;
  } // setEnabled(boolean)

  /*
   @see com.lf.commons.util.ObjectCache#request(java.lang.Object)
   */
  @Override
  public Object request(Object key) {

    // While disabled the lookup is skipped, so every request recomputes the properties and never
    // stores them.
    CacheEntry entry = enabled ? (CacheEntry) cacheObjectByID.get(key) : null;
    if (entry != null && entry.value != null) {
      entry.lastAccess = new Date();
      entry.accessCount++;
      return entry.value;
    }
    try {
      File cacheFile = null;
      // A key naming an existing local path is used directly; any other key is treated as a VFS
      // URI and stood in for by an empty temporary file of the same name.
      File keyFile = new File(String.valueOf(key));
      File targetFile = null;
      if (keyFile.exists())
        targetFile = keyFile;
      else {
        // Returns null when no directory is set; the system view calls below then receive a null
        // file and the exception path logs it.
        cacheFile = createCacheFile(new VFSURI(String.valueOf(key)));
        targetFile = cacheFile;
      }
      Hashtable properties = new Hashtable(0);
      // The properties table holds only values that were actually found, so callers must expect
      // any of the three keys to be absent.
      String displayName = FileSystemView.getFileSystemView().getSystemDisplayName(targetFile);
      if (displayName != null)
        properties.put(DISPLAY_NAME_KEY, displayName);
      String typeDescription =
        FileSystemView.getFileSystemView().getSystemTypeDescription(targetFile);
      if (typeDescription != null)
        properties.put(TYPE_DESCRIPTION_KEY, typeDescription);
      Icon icon = null;
      try {
        if (targetFile.exists() == true)
          icon = GuiUtils.getFileIcon(targetFile);
      } catch (Exception noprop) {
      }
      if (icon != null)
        properties.put(ICON_KEY, icon);
      // only the temporary file created for a non-local file is removed
      if (cacheFile != null && cacheFile.delete() == false)
        cacheFile.deleteOnExit();
      // Returned uncached, so a disabled cache still answers but does not keep the result.
      if (enabled == false)
        return properties;
      String factoryId = properties.getClass().getName();
      // Entries expire through a timeout condition of 10, measured in the units that condition
      // uses.
      entry = new CacheEntry(null, key, factoryId, new TimeoutCondition(10), null, 0, 0);
      entry.value = properties;
      cacheObjectByID.put(key, entry);
    } catch (Exception e) {
      CommonsCore.logException(e);
      if (entry != null)
        entry.value = null;
    }
    // Reached after a fresh insert; the access count restarts at 1 for the new entry.
    if (entry != null && entry.value != null) {
      entry.lastAccess = new Date();
      entry.accessCount = 1;
      return entry.value;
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

  /**
   * Creates (if not yet existing) an empty file in the cache directory named after the given
   * file, VFS file object or VFS URI.
   * 
   * @param content a <CODE>File</CODE>, <CODE>FileObject</CODE> or <CODE>VFSURI</CODE>
   * @return the file, or <CODE>null</CODE> if no directory is set or an error occurs
   */
  protected File createCacheFile(Object content) {

    if (directory == null)
      return null;
    try {
      String name = null;
      if (content instanceof File)
        name = ((File) content).getName();
      else if (content instanceof FileObject)
        name = ((FileObject) content).getName().getBaseName();
      else {
        VFSURI fileObj = (VFSURI) content;
        name = new File(fileObj.getPath()).getName();
      }
      // Only the base name is kept, so two remote files with the same name share one cache file.
      File cacheFile = new File(directory.toString() + File.separator + name);
      // An existing file is reused; createNewFile returning false otherwise means no file is
      // returned.
      if (cacheFile.exists() || cacheFile.createNewFile())
        return cacheFile;
    } catch (Exception e) {
      CommonsCore.logException(e);
    }
    return null;
  } // createCacheFile(Object)

  /*
   @see com.lf.commons.io.FileProperties#getDisplayName(java.lang.Object)
  */
  @Override
  public String getDisplayName(Object fileObject) {

    try {
      // A null result from getProperties raises a NullPointerException here, which is turned into
      // a null return.
      return (String) getProperties(fileObject).get(DISPLAY_NAME_KEY);
    } catch (Exception noProperties) {
      return null;
    }
  } // getDisplayName(Object)

  /*
   @see com.lf.commons.io.FileProperties#getTypeDescription(java.lang.Object)
  */
  @Override
  public String getTypeDescription(Object fileObject) {

    try {
      return (String) getProperties(fileObject).get(TYPE_DESCRIPTION_KEY);
    } catch (Exception noProperties) {
      return null;
    }
  } // getTypeDescription(Object)

  /*
   @see com.lf.commons.io.FileProperties#getIcon(java.lang.Object)
  */
  @Override
  public Icon getIcon(Object fileObject) {

    try {
      return (Icon) getProperties(fileObject).get(ICON_KEY);
    } catch (Exception noProperties) {
      return null;
    }
  } // getIcon(Object)

  /*
   @see com.lf.commons.io.FileProperties#getProperties(java.lang.Object)
  */
  @Override
  public Hashtable getProperties(Object fileObject) {

    // The key is always the string form of the argument, so a File and a URI with the same text
    // share one entry.
    return (Hashtable) request(String.valueOf(fileObject));
  } // getProperties(Object)

} // class FileInfoCache
