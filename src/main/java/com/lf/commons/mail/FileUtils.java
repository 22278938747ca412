package com.lf.commons.mail;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.FileProperties;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSURI;
import com.lf.vfslib.net.VFSUtils;

import java.beans.Beans;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.swing.Icon;

import lombok.SneakyThrows;

import org.apache.commons.vfs2.FileObject;

/**
 * Enhanced {@link VFSUtils} class.
 * <P>
 * 
 *
 */
public final class FileUtils extends VFSUtils {
  
  /**
   * Non-instantiable.
   */
  @SneakyThrows
  public FileUtils() {
    // SneakyThrows lets this constructor throw the checked InstantiationException without
    // declaring it.
    if (!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
  }

  /**
   * Returns the icon associated with the file.
   * 
   * @param fo The file object
   * @param src The icon source
   * 
   * @return The icon
   */
  public static Icon getIcon(FileObject fo, FileProperties src) {
    Icon tempIcon = null;
    try {
      // Any failure, including a null source or a missing or wrong-typed property, results in
      // null.
      Hashtable props = src.getProperties(fo);
      tempIcon = (Icon)props.get("KEY_ICON");
    } catch (Exception ex) {
    }
    return tempIcon;
  }

  /**
   * Returns the icon associated with the file.
   * 
   * @param uri The file object
   * @param src The icon source
   * 
   * @return The icon
   */
  public static Icon getIcon(VFSURI uri, FileProperties src) {
    Icon tempIcon = null;
    try {
      Hashtable props = src.getProperties(uri);
      tempIcon = (Icon)props.get("KEY_ICON");
    } catch (Exception ex) {
    }
    return tempIcon;
  }

  /**
   * Returns the type description associated with the file.
   * 
   * @param fo The file object
   * @param src The icon source
   * 
   * @return The type description
   */
  public static String getTypeDescription(FileObject fo, FileProperties src) {
    String tempStr = null;
    try {
      Hashtable props = src.getProperties(fo);
      tempStr = (String)props.get("KEY_TYPE_DESCRIPTION");
    } catch (Exception ex) {
    }
    return tempStr;
  }
  
  /**
   * Returns the home directory.
   * 
   * @return The specified sub-directory or <code>null</code> on error
   */
  public static FileObject getHomeDirectory() {
    return getHomeSubdirectory(null);
  }

  /**
   * Returns the home directory or specified sub-directory of it.
   * 
   * @param sub The sub-directory or <code>null</code>
   * @return The specified sub-directory or <code>null</code> on error
   */
  public static FileObject getHomeSubdirectory(String sub) {
    VFSFileSystemManager fsManager = CommonsCore.getFileSystemManager();
    FileObject tempFo = null;
    try {
      // The sub path is appended to the user's home directory with '/' as separator.
      String uri = System.getProperty("user.home");
      if (sub != null && !sub.isEmpty()) {
        uri = uri+"/"+sub;
      }
      tempFo = fsManager.resolveFile(uri);
    } catch (Exception ex) {
      // Resolution failures are logged with the COMMONS-0024 message, and null is returned.
      CommonsCore moduleInstance = CommonsCore.getInstance();
      String errorMessage = moduleInstance.getMessages().getMessage("COMMONS-0024",
          moduleInstance.getDefaultLocale(), true);
      moduleInstance.getLogger().log(Level.WARNING,
          "[commons] "+errorMessage);
    }
    return tempFo;
  }
}
