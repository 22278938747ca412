package com.lf.commons.config2;

/**
 * Interface that can be implemented by workspaces to declare setting constants.
 * 
 * @see ConfigurableUnit
 * @see Workspace
 */
public interface Settings
{

  /***************************************************************************
   * Constants
   **************************************************************************/

  /** Identifier of the PGP header version setting. */
  public static final String PGP_HEADER_VERSION = "PGPHeaderVersion";

  /** Identifier of the backup XML filter setting. */
  public static final String FILTER_BACKUP_XML = "FilterBackupXML";
  /** Identifier of the backup ZIP filter setting. */
  public static final String FILTER_BACKUP_ZIP = "FilterBackupZIP";
  /** Identifier of the backup PGP filter setting. */
  public static final String FILTER_BACKUP_PGP = "FilterBackupPGP";
  /** Identifier of the license PGP filter setting. */
  public static final String FILTER_LICENSE_PGP = "FilterLicensePGP";
  /** Identifier of the image BMP filter setting. */
  public static final String FILTER_IMAGE_BMP = "FilterImageBMP";
  /** Identifier of the image JPEG filter setting. */
  public static final String FILTER_IMAGE_JPEG = "FilterImageJPEG";
  /** Identifier of the image WBMP filter setting. */
  public static final String FILTER_IMAGE_WBMP = "FilterImageWBMP";
  /** Identifier of the image PNG filter setting. */
  public static final String FILTER_IMAGE_PNG = "FilterImagePNG";
  /** Identifier of the image GIF filter setting. */
  public static final String FILTER_IMAGE_GIF = "FilterImageGIF";
  /** Identifier of the PDF filter setting. */
  public static final String FILTER_PDF = "FilterPDF";

  /** Identifier of the file system unit mode setting. */
  public static final String FILE_SYSTEM_UNIT_MODE = "FileSystemUnitMode";

  /** Identifier of the VFS unit mode setting. */
  public static final String VFS_UNIT_MODE = "VFSUnitMode";

  /** Identifier of the file system unit default directory setting. */
  public static final String FILE_SYSTEM_UNIT_DIR = "FileSystemUnitDir";

  /** Identifier of the FileChooser style setting. */
  public static final String FILE_CHOOSER_STYLE = "FileChooserStyle";

  /** Identifier of the task execution dialog timeout setting. */
  public static final String TASK_DIALOG_TIMEOUT = "TaskDialogTimeout";

  /** Identifier of the URL local data setting. */
  public static final String URL_LOCAL_DATA = "URLLocalData";
  /** Identifier of the URL local data caching setting. */
  public static final String URL_LOCAL_DATA_CACHING = "URLLocalDataCaching";

  /** Identifier of the PGP keyring filter setting. */
  public static final String FILTER_PGP_KEYRING = "FilterPGPKeyring";

  /** Identifier of the evaluate dialog default setting. */
  public static final String EVALUATE_DIALOG = "EvaluateDialog";

  /** Identifier of the database session unit mode setting. */
  public static final String DATABASE_SESSION_UNIT_MODE = "DatabaseSessionUnitMode";
  /**
   * Identifier of the database session unit list entries setting.
   */
  public static final String DATABASE_SESSION_UNIT_LIST_ENTRIES = "DatabaseSessionUnitListEntries";

  /** Identifier of the printing manager setting. */
  public static final String PRINTING_MANAGER = "PrintingManager";
  /** Identifier of the default printer setting. */
  public static final String DEFAULT_PRINTER = "DefaultPrinter";
  /** Identifier of the default labeler setting. */
  public static final String DEFAULT_LABELER = "DefaultLabeler";
  /** Identifier of the barcode module width default configuration setting. */
  public static final String DEFAULT_BARCODE_MODULE_WIDTH = "DefaultBarcodeModuleWidth";
  /** Identifier of the printing logo default configuration setting. */
  public static final String PRINTING_LOGO = "PrintingLogo";

  /** Identifier of the docking manager setting. */
  public static final String DOCKING_MANAGER = "DockingManager";

  /** Identifier of the network monitor setting. */
  public static final String NET_MONITOR = "NetMonitor";

  /** Identifier of the file log threshold setting. */
  public static final String FILE_LOG_THRESHOLD = "FileLogThreshold";

  /** Identifier of the show VFS tab close dialog setting. */
  public static final String SHOW_DIALOG_VFS_TAB_CLOSE = "ShowDialogVFSTabClose";
  /** Identifier of the show DB tab close dialog setting. */
  public static final String SHOW_DIALOG_DB_TAB_CLOSE = "ShowDialogDBTabClose";

  /** Identifier of the show sync table navi dialog setting. */
  public static final String SHOW_DIALOG_SYNC_TABLE_NAVI = "ShowDialogSyncTableNavi";
  
  /** Identifier of the local database connection documents filter. */
  public static final String FILTER_DB_CONN_XML = "FilterDBConnXML";
  
  /** Identifier of the configuration option for GUI unit scroll restore */
  public static final String GUI_UNIT_SCROLL_RESTORE = "GUIUnitScrollRestore";

  /***************************************************************************
   * Public methods
   **************************************************************************/

  /**
   * Sets an entry in the settings' table.
   * 
   * In case the entry does not already exists, the entry is created and
   * inserted into the table as a shared entry. Use the
   * {@link #addEntry(ConfigurableUnit)} method if you need to create a private
   * entry.
   * 
   * @param id
   *          the identifier of the entry to be set
   * @param entry
   *          the provider of the entry to be set
   */
  public void setEntry(String id, ConfigurableUnit entry);

  /**
   * Adds an entry to the settings' table as private entry.
   * 
   * @param entry
   *          the provider of the entry to be added
   */
  public void addEntry(ConfigurableUnit entry);

  /**
   * Removes the entry which is identified by the specified identifier from the
   * manager.
   * 
   * @param id
   *          the identifier of the entry to be removed
   */
  public void removeEntry(String id);

  /**
   * Gets the value of the specified setting.
   * 
   * @param id
   *          the identifier of the setting whose value must be retrieved
   * @param def
   *          the default value to be used in case the setting is not found
   * @return the value of the setting
   */
  public Object getSetting(String id, Object def);

  /**
   * Sets the value of the specified setting.
   * 
   * @param id
   *          the identifier of the setting whose value must be set
   * @param value
   *          the value to be set
   */
  public void setSetting(String id, Object value);

  /**
   * Gets the backup configuration.
   * 
   * This configuration is the backup of settings associated to the manager.
   * 
   * @return the backup configuration
   */
  public Workspace getBackupSettings();

  /**
   * Gets the workspace that holds the configuration and the registered units.
   * 
   * @return the workspace
   */
  public Workspace getWorkspace();

}
