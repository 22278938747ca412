package com.lf.commons.io;

import java.util.Hashtable;

import javax.swing.Icon;

/**
 * Interface for retrieving displayable file-system specific properties.
 */
public interface FileProperties {

  /** Key of the display-name property */
  public static final String DISPLAY_NAME_KEY = "KEY_DISPLAY_NAME";
  /** Key of the type description property */
  public static final String TYPE_DESCRIPTION_KEY = "KEY_TYPE_DESCRIPTION";
  /** Key of the icon property */
  public static final String ICON_KEY = "KEY_ICON";

  /**
   * Retrieves the file's display-name.
   * 
   * @param fileObject the object to retrieve a name for
   * @return the file's display-name, or <CODE>null</CODE> if no such exists
   */
  public String getDisplayName(Object fileObject);

  /**
   * Retrieves the file's type description.
   * 
   * @param fileObject the object to retrieve a description for
   * @return the file's type description, or <CODE>null</CODE> if no such exists
   */
  public String getTypeDescription(Object fileObject);

  /**
   * Retrieves the file's icon.
   * 
   * @param fileObject the object to retrieve an icon for
   * @return the file's icon, or <CODE>null</CODE> if no such exists
   */
  public Icon getIcon(Object fileObject);

  /**
   * Retrieves the file's properties.
   * 
   * @param fileObject the file object to retrieve properties for
   * @return the file properties, or <CODE>null</CODE> if no properties could be retrieved at all
   */
  public Hashtable getProperties(Object fileObject);

} // interface FileProperties
