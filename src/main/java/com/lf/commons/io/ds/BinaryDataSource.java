package com.lf.commons.io.ds;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.config2.Workspace;
import com.lf.commons.config2.ConfigurableUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.swing.Icon;

/**
* A data source that keeps raw binary data in memory. A temporary copy
* is loaded and stored when this data source is configured or stored.
*/
public class BinaryDataSource extends ActionDataSource
                               implements ConfigurableUnit {

    /**
     * Holds the whole payload in memory; it is replaced wholesale by finish().
     */
    protected byte[] data = null;
    /**
     * Set only while registered; the temporary-file load and store calls receive it and may see
     * null otherwise.
     */
    protected Workspace model = null;

    /**
     * The translation entry supplies the DISPLAY_NAME text read by getDisplayName().
     */
    @Translations(entries={
        @TranslationEntry(key="DISPLAY_NAME",value="Binary Data Source"),
    })
    public BinaryDataSource() { }

  /**
  * Creates a BinaryObjectSource with the characteristics specified. None of
  * the arguments but Action can be null.
  *
  * @param name A logical name for the object.
  *
  * @param path The new path name for the object.
  *
  * @param modificationDate Date of last modification to resource.
  *
  * @param type The type of this binary resource (e.g. "zip").
  *
  * @param bData The raw data that makes up the resource.
  *
  * @param action A code that marks the actions done to this resources; whether they are
  *               open, saved (moved), deleted, inserted or unchanged.
  */
  public BinaryDataSource(String name, String path, Date modificationDate,
                          String type, byte[] bData, int action) {
    // Null data is refused at once because size is taken from its length below.
    if(bData == null)
      throw new NullPointerException();

    this.name = name;
    this.path = path;
    // Size is set here and updated by finish() when new data is streamed in.
    this.size = bData.length;
    this.date = modificationDate;
    this.type = type;
    this.action = action;

    // The array is kept without a copy, so later changes by the caller show through here.
    data = bData;
    return;
  }

  /**
  * Gets an input stream to read the contents of an object.
  *
  * @return
  *
  * @post result != null
  */
  @Override
  public InputStream getInputStream() {
    // Each call returns a fresh stream over the same array; null data, as from the no-argument
    // constructor, would fail here.
    ByteArrayInputStream istream = new ByteArrayInputStream(data);
    return istream;
  }

  /**
  * Gets an output stream to write into this object.
  *
  * @return An output stream, to which this object will save its data.
  *
  * @post See post condition at DataSource interface.
  */
  @Override
  public OutputStream getOutputStream() {
      // A fresh buffer every call; data only changes when that buffer is passed to finish().
      ByteArrayOutputStream ostream = new ByteArrayOutputStream();
      return ostream;
  }

  /**
  * Closes a stream and sets the contents of an object, as streamed in.
  *
  * @param ostream A thread asks for an OutputStream to write data into
  *                this data source, finishes writing, makes the changes
  *                permanent by calling finish(). The stream must be the
  *                ByteArrayOutputStream obtained from getOutputStream().
  */
  @Override
  public void finish(OutputStream ostream) {
      // ---- Finish stream.
      try { ostream.flush(); }
      catch(Exception e) {} // ---- No use for exceptions here.
      // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still works
      // afterwards.
      try { ostream.close(); }
      catch(Exception e) {} // ---- No use for exceptions here.

      // The cast fails for any stream not obtained from getOutputStream().
      data = ((ByteArrayOutputStream)ostream).toByteArray();
      size = data.length;
      // Date records when the contents were last replaced, not the source resource's time.
      date = new Date();
      return;
  }

  /**
  * Gets the binary data of this object.
  *
  * @return
  */
  public byte[] getBinaryData() { return data; }

  /**
  * Gets the icon to display in, say, a DataSourceTable.
  *
  * @return null, no icon is provided for binary data.
  */
  @Override
  public Icon getIcon() { return null; }

  // --------------------------------------================-----------------------------------------
  // ---- Begin: ConfigurableUnit interface
  // --------------------------------------================-----------------------------------------

  /**
  * Configures this unit after everything some configuration is available.
  * The format-dependent temporary file is loaded at this point as part of the
  * processing, allowing simpler code structures.
  *
  * @param configuration The configuration information.
  */
  @Override
  public void configureUnit(String key, Configuration configuration)
    { super.configureUnit(key, configuration);
      // Loading after the superclass configures keeps the keyed state in place before the
      // temporary file is read.
      super.loadTemporaryFile(key, configuration, model);
    }

  /**
  * Implementor should facilitate its configuration to be stored.
  *
  * @param configuration
  */
  @Override
  public void storeUnit(String key, Configuration configuration)
    { super.storeUnit(key, configuration);
      // Storing the temporary file after the superclass keeps its order the mirror of
      // configureUnit.
      super.storeTemporaryFile(key, configuration, model);
    }

  /**
   * The workspace is kept for later temporary-file load and store calls.
   */
  @Override
  public void unitRegistered(Workspace model, String mode)
    { this.model = model; }

  /**
   * Cleared so a later load or store does not use a workspace this unit has left.
   */
  @Override
  public void unitUnregistered(Workspace model, String mode)
    { this.model = null; }

  // --------------------------------------================-----------------------------------------
  // ---- End: ConfigurableUnit interface
  // --------------------------------------================-----------------------------------------

  // --------------------------------------================-----------------------------------------
  // ---- Begin: ModelItem interface
  // --------------------------------------================-----------------------------------------

  /**
  * Gets the name of the component that can be shown in a view.
  *
  * @return The user visible name of this component.
  */
  @Override
  public String getDisplayName()
    { return CommonsCore.getText(getClass(),
                                 "DISPLAY_NAME");
    }

  /**
  * Whether this data source can be reloaded (commanded to reset
  * itself to the data source from which it was obtained) or not.
  *
  * @return
  */
  @Override
  public boolean canReload()
    { return false; }

  // --------------------------------------================-----------------------------------------
  // ---- End: ModelItem interface
  // --------------------------------------================-----------------------------------------
}
