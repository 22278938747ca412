package com.lf.commons.io;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.util.FormatProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.activation.DataSource;
import javax.swing.Icon;

/**
 * Abstract data source for use with the activation framework and with actions
 *
 */
public abstract class ActionDataSource implements DataSource {

  /**
   * Action codes are persisted as ints by storeUnit, so the existing values must not be
   * renumbered.
   */
  public static final int ACTION_UNKNOWN = -1;

  public static final int ACTION_FILE_OPEN = 1;

  public static final int ACTION_FILE_EDIT = 2;

  public static final int ACTION_FILE_HEXEDIT = 3;

  public static final int ACTION_URL_OPEN = 10;

  public static final int ACTION_URL_EDIT = 11;

  public static final int ACTION_URL_HEXEDIT = 12;

  protected String name = null;

  protected String path = null;

  protected long size = -1;

  protected Date date = null;

  protected String type = "application/octet-stream";

  protected String encoding = null;

  protected int action = ActionDataSource.ACTION_UNKNOWN;

  protected FormatProperties formatProps = null;

  /**
   * creates a new uninitialized data source
   *
   */
  @Translations(entries = {
      @TranslationEntry(key = "FILE_OPEN", value = "File Open"),
      @TranslationEntry(key = "FILE_EDIT", value = "File Edit"),
      @TranslationEntry(key = "FILE_HEXEDIT", value = "File Hexedit"),
      @TranslationEntry(key = "URL_OPEN", value = "Network Open"),
      @TranslationEntry(key = "URL_EDIT", value = "Network Edit"),
      @TranslationEntry(key = "URL_HEXEDIT", value = "Network Hexedit")
  })
  public ActionDataSource() {
  }

  /**
   * free memory
   *
   * @throws Throwable on any nested error
   */
  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // The format properties are cleared when the object is finalized. Code that still holds the
    // map returned by getFormatProperties will see it become empty.
    if (formatProps != null)
      formatProps.clear();
  }

  /**
   * gets the descriptive name of the content or (if not available) the file path
   *
   * @return the name
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * gets the physical or virtual path of the content
   *
   * @return the path
   */
  public String getPath() {
    return path;
  }

  /**
   * gets the size of the content in bytes
   *
   * @return the length
   */
  public long getSize() {
    return size;
  }

  /**
   * gets the date/time of the content
   *
   * @return the date/time
   */
  public Date getDate() {
    return date;
  }

  /**
   * gets the content type, as a MIME encoded string
   *
   * @return the type
   */
  @Override
  public String getContentType() {
    return type;
  }

  /**
   * gets the content (text) encoding, or null if none defined
   *
   * @return the encoding
   */
  public String getEncoding() {
    return encoding;
  }

  /**
   * gets the action for the content
   *
   * @return the action
   */
  public int getAction() {
    return action;
  }

  /**
   * gets the display text for the action
   *
   * @param aDefaultLocale the text returned for an unknown action
   * @return the action display
   */
  public String getDisplayAction(String aDefaultLocale) {
    // Despite its name, the parameter is the fallback text, returned for any unlisted action code,
    // including ACTION_UNKNOWN.
    if (action == ActionDataSource.ACTION_FILE_OPEN)
      return CommonsCore.getText(ActionDataSource.class, "FILE_OPEN");
    else if (action == ActionDataSource.ACTION_FILE_EDIT)
      return CommonsCore.getText(ActionDataSource.class, "FILE_EDIT");
    else if (action == ActionDataSource.ACTION_FILE_HEXEDIT) {
      return CommonsCore.getText(ActionDataSource.class, "FILE_HEXEDIT");
    } else if (action == ActionDataSource.ACTION_URL_OPEN)
      return CommonsCore.getText(ActionDataSource.class, "URL_OPEN");
    else if (action == ActionDataSource.ACTION_URL_EDIT)
      return CommonsCore.getText(ActionDataSource.class, "URL_EDIT");
    else if (action == ActionDataSource.ACTION_URL_HEXEDIT) {
      return CommonsCore.getText(ActionDataSource.class, "URL_HEXEDIT");
    } else
      return aDefaultLocale;
  }

  /**
   * sets the descriptive name of the content or (if not available) the file path
   *
   * @param aName the name to set
   */
  public void setName(String aName) {
    name = aName;
  }

  /**
   * sets the physical or virtual path of the content
   *
   * @param aPath the path to set
   */
  public void setPath(String aPath) {
    path = aPath;
  }

  /**
   * sets the size of the content in bytes
   *
   * @param aSize the length to set
   */
  public void setSize(long aSize) {
    size = aSize;
  }

  /**
   * sets the date/time of the content
   *
   * @param aDate the date/time to set
   */
  public void setDate(Date aDate) {
    date = aDate;
  }

  /**
   * sets the content type, as a MIME encoded string
   *
   * @param aType the type to set
   */
  public void setContentType(String aType) {
    type = aType;
  }

  /**
   * sets the content (text) encoding, or null if none defined
   *
   * @param aEncoding the encoding to set
   */
  public void setEncoding(String aEncoding) {
    encoding = aEncoding;
  }

  /**
   * sets the action for the content
   *
   * @param aAction the action to set
   */
  public void setAction(int aAction) {
    action = aAction;
  }

  /**
   * gets the content input stream
   *
   * @return the input stream
   * @throws java.io.IOException on any io error
   */
  @Override
  public abstract InputStream getInputStream() throws IOException;

  /**
   * gets the content output stream
   *
   * @return the output stream
   * @throws java.io.IOException on any io error
   */
  @Override
  public abstract OutputStream getOutputStream() throws IOException;

  /**
   * finishes the content output stream
   *
   * @param aOut the output stream
   * @throws java.io.IOException on any io error
   */
  public abstract void finish(OutputStream aOut) throws IOException;

  /**
   * sets a format property; a null value is stored as "null"
   *
   * @param aKey the key
   * @param aValue the value
   */
  synchronized protected void setFormatProperty(String aKey, String aValue) {
    // Created lazily with a small initial capacity.
    if (formatProps == null)
      formatProps = new FormatProperties(1);
    // Null is stored as the literal text "null", so a stored value is never null and a real "null"
    // string cannot be told apart.
    formatProps.put(aKey, aValue != null ? aValue : "null");
  }

  /**
   * gets the format properties, creating them if needed
   *
   * @return the format properties
   */
  public FormatProperties getFormatProperties() {
    // Not synchronized, unlike setFormatProperty, so concurrent first calls may create two
    // instances.
    if (formatProps == null)
      formatProps = new FormatProperties(1);
    return formatProps;
  }

  /**
   * Gets icon that represents this data source
   *
   * @return the icon
   */
  public abstract Icon getIcon();

  /**
   * configures this data source from a configuration
   *
   * @param aName the name of the configuration entry
   * @param aConfig the configuration to read from
   */
  public void configureUnit(String aName, Configuration aConfig) {
    // Missing keys set the current fields to null; size and action have explicit fallbacks.
    name = (String) aConfig.getObject(aName + ".name", String.class, null);
    path = (String) aConfig.getObject(aName + ".path", String.class, null);
    size = aConfig.getLong(aName + ".size", -1);
    date = (Date) aConfig.getObject(aName + ".date", Date.class, null);
    type = (String) aConfig.getObject(aName + ".type", String.class, null);
    encoding = (String) aConfig.getObject(aName + ".encoding", String.class, null);
    action = aConfig.getInt(aName + ".action", ActionDataSource.ACTION_UNKNOWN);
    int i;
    // A count of 0 drops any existing format properties, so an empty set round-trips as null.
    int dCount = aConfig.getInt(aName + ".formatprops", 0);
    if (dCount == 0)
      formatProps = null;
    else {
      formatProps = new FormatProperties(dCount);
      for (i = 0; i < dCount; i++) {
        try {
          // Entries are 1-based under "<name>.formatprops.<n>". A failing entry is skipped without
          // shifting the others.
          String key = (String) aConfig.getObject(aName + ".formatprops." + (i + 1) + ".key",
              String.class, "");
          String dValue = (String) aConfig.getObject(
              aName + ".formatprops." + (i + 1) + ".value", String.class, "");
          formatProps.put(key, dValue);
        } catch (Exception e) {
          /* ignore this */
        }
      }
    }
  }

  /**
   * stores this data source to a configuration
   *
   * @param aName the name of the configuration entry
   * @param aConfig the configuration to store in
   */
  public void storeUnit(String aName, Configuration aConfig) {
    aConfig.setObject(aName + ".name", name);
    aConfig.setObject(aName + ".path", path);
    aConfig.setLong(aName + ".size", size);
    aConfig.setObject(aName + ".date", date);
    aConfig.setObject(aName + ".type", type);
    aConfig.setObject(aName + ".encoding", encoding);
    aConfig.setInt(aName + ".action", action);
    int i;
    // Must match the numbering read back by configureUnit.
    int dCount = formatProps != null ? formatProps.size() : 0;
    aConfig.setInt(aName + ".formatprops", dCount);
    for (i = 0; i < dCount; i++) {
      // The key vector is fetched again on every pass; the loop relies on its order staying the
      // same between calls.
      Vector dVector = formatProps.keyVector();
      aConfig.setObject(aName + ".formatprops." + (i + 1) + ".key", dVector.elementAt(i));
      aConfig.setObject(aName + ".formatprops." + (i + 1) + ".value",
          formatProps.get(dVector.elementAt(i)));
    }
  }

  /**
   * loads the content from its path or, if that is not a file, from the stored temporary file
   *
   * @param aName   the name of the configuration entry
   * @param aConfig the configuration to load from
   * @param aWs     the workspace for the application
   */
  public void loadTemporaryFile(String aName, Configuration aConfig, Workspace aWs) {
    if (aWs == null)
      return;
    byte[] dBuffer = new byte[1024];
    // A null path becomes the empty path, which is never an existing file, so the temporary-file
    // branch is taken.
    File dFile = new File(path != null ? path : "");
    if (dFile.exists() && dFile.isFile()) {
      try {
        FileInputStream in = new FileInputStream(dFile);
        OutputStream fileOut = getOutputStream();
        int len;
        while ((len = in.read(dBuffer)) != -1) {
          fileOut.write(dBuffer, 0, len);
        }
        finish(fileOut);
        try {
          in.close();
        } catch (Exception e) {
          /* ignore this */
        }
        // Size and date are refreshed only when loading from the real file.
        size = dFile.length();
        date = new Date(dFile.lastModified());
      } catch (Exception e) {
        CommonsCore.logException(e);
      }
    } else {
      try {
        // With no stored temp file name, opening the empty path fails and the exception is only
        // logged.
        File tempFile = new File(
            (String) aConfig.getObject(aName + ".tempfile", String.class, ""));
        FileInputStream in = new FileInputStream(tempFile);
        OutputStream fileOut = getOutputStream();
        int len;
        while ((len = in.read(dBuffer)) != -1) {
          fileOut.write(dBuffer, 0, len);
        }
        finish(fileOut);
        try {
          in.close();
        } catch (Exception e) {
          /* ignore this */
        }
        // The temp file is used once: after reloading it is removed, or marked for removal at exit
        // if deletion fails.
        if (!tempFile.delete())
          tempFile.deleteOnExit();
      } catch (Exception e) {
        CommonsCore.logException(e);
      }
    }
  }

  /**
   * stores the content into a temporary file of the workspace, if it has no file path
   *
   * @param aName   the name of the configuration entry
   * @param aConfig the configuration to store to
   * @param aWs     the workspace for the application
   */
  public void storeTemporaryFile(String aName, Configuration aConfig, Workspace aWs) {
    if (aWs == null)
      return;
    File dFile = new File(path != null ? path : "");
    // Only content without a real backing file is copied, mirroring loadTemporaryFile.
    if (!dFile.exists() || !dFile.isFile()) {
      try {
        File dTemp = aWs.getDataSourceDir();
        FileUtils.ensureDirectory(dTemp);
        File tempFile = FileUtils.createTempFile(dTemp, getInputStream(), null);
        aConfig.setObject(aName + ".tempfile", tempFile.getAbsolutePath());
      } catch (Exception e) {
        CommonsCore.logException(e);
      }
    }
  }

  /**
   * check whether the data source can be reloaded
   *
   * @return if the data source can be re-loaded
   */
  public abstract boolean canReload();

  /**
   * gets a display name for the data source
   *
   * @return a display name
   */
  public abstract String getDisplayName();

}
