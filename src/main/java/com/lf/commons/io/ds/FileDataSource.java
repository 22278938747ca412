package com.lf.commons.io.ds;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.config2.Workspace;
import com.lf.commons.config2.ConfigurableUnit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
* Implementation of a data source that uses the typical File system.
*
*/
public class FileDataSource extends ActionDataSource
                            implements ConfigurableUnit {

    /** A default icon and an error one for a file: */
    public final static URL ICON_DEFAULT = FileDataSource.class.getResource("/com/lf/commons/resource/document_16.png");
    /**
     * Either icon URL is null if its resource is missing from the classpath.
     */
    public static final URL ICON_ERROR = FileDataSource.class.getResource("/com/lf/commons/resource/flash_16.png");

    /**
     * Null from the no-argument constructor until configureUnit sets it from path.
     */
    protected File file = null;

    /**
     * The translation entry supplies the DISPLAY_NAME text.
     */
    @Translations(entries={
        @TranslationEntry(key="DISPLAY_NAME",value="File Data Source"),
    })
    public FileDataSource() { }

    /**
    * Creates the DataSource with the name and path specified. None of
    * the arguments but action can be null.
    *
    * @param type The type of resource (e.g. "txt").
    *
    * @param file The File treated as a DataSource.
    *
    * @param action A code that marks the actions done to this resources; whether they are
    *               open, saved (moved), deleted, inserted or unchanged.
    */
    public FileDataSource(String type, File file, int action) {
        // A null file is refused at once because name, path, size and date all come from it.
        if(file == null)
            throw new NullPointerException();

        this.name = file.getName();
        this.path = file.getAbsolutePath();
        // A missing file gives length 0 and a last-modified of 0, i.e. the epoch.
        this.size = file.length();
        this.date = new Date(file.lastModified());
        this.type = type;
        this.action = action;

        // Path is absolute so configureUnit can rebuild the File regardless of the working
        // directory.
        this.file = file;
        return;
    }

    /**
    * Gets an input stream to read the contents of an object.
    *
    * @return
    *
    * @exception java.io.IOException
    *
    * @post result != null
    */
    @Override
    public InputStream getInputStream() throws IOException
        { return Files.newInputStream(file.toPath()); }

    /**
    * Gets an output stream to write into this object.
    *
    * @return An output stream, to which this object will save its data.
    *
    * @exception java.io.IOException
    *
    * @post See post condition at DataSource interface.
    */
    @Override
    public OutputStream getOutputStream() throws IOException
        { return Files.newOutputStream(file.toPath()); }

  /**
  * Closes a stream (as an output stream in the getOutputStream() call)
  * and refreshes the modification date of this object.
  *
  * @param ostream A thread asks for an OutputStream to write data into
  *                this data source, finishes writing, makes the changes
  *                permanent by calling finish().
  */
  @Override
  public void finish(OutputStream ostream) {
      // ---- Finish stream.
      try { ostream.flush(); } catch(Exception e) {}
      // Unlike the in-memory sources, closing here really releases the file handle, so finish()
      // must be called.
      try { ostream.close(); } catch(Exception e) {}

      // ---- Refresh modification date.
      this.date = new Date();
      // Date is set to now rather than read back from the file; size is read back from it.
      this.size = file.length();
      return;
  }

    /**
    * Returns the File object that backs the stream of data.
    *
    * @return
    */
    public File getFile() { return file; }

    /**
    * Sets the File object that backs the stream of data.
    *
    * @param file
    */
    public void setFile(File file) { this.file = file; }

    /**
    * Returns an icon that represents this DataSource.
    *
    * @return
    */
    @Override
    public Icon getIcon() {
        // Missing files get the error icon; existing ones the system icon, falling back to the
        // default.
        Icon ico = null;
        // Throws if file is still null, before configureUnit has run.
        boolean exists = file.exists();
        if (exists) {
            try {
                // Errors getting the system icon are ignored; the fallback below covers them.
                ico = GuiUtils.getFileIcon(file);
            } catch (Exception ignored) {
            }

            if (ico == null) {
                // The cast assumes the icon cache returns ImageIcon instances.
                ico = (ImageIcon) IconCache.getInstance().request(String.valueOf(ICON_DEFAULT));
            }
        }
        else {
            ico = (ImageIcon) IconCache.getInstance().request(String.valueOf(ICON_ERROR));
        }

        return ico;
    }


    // --------------------------------------================-----------------------------------------
    // ---- Begin: ConfigurableUnit interface
    // --------------------------------------================-----------------------------------------

    /**
    * Configures this unit after everything some configuration is available.
    *
    * @param key The key in the current model given to get this object.
    *
    * @param configuration The configuration information.
    */
    @Override
    public void configureUnit(String key, Configuration configuration) { // ---- Inherit.
        // The superclass call must run first since it restores path, which is read just below.
        super.configureUnit(key, configuration);

        // ---- Get persisted stuff.
        file = new File(path);
        // Size and date are reread from disk, so they match the file as it is now.
        size = file.length();
        date = new Date(file.lastModified());
    }

    /**
    * Implementor should facilitate its configuration to be stored.
    *
    * @param configuration
    */
    @Override
    public void storeUnit(String key, Configuration configuration)
      { super.storeUnit(key, configuration);
      }

    /**
     * File sources keep no workspace, having no temporary file to load or store.
     */
    @Override
    public void unitRegistered(Workspace model, String mode)
        { }

    /**
     * Nothing to release since nothing was kept on registration.
     */
    @Override
    public void unitUnregistered(Workspace model, String mode)
      { }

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
      { return true; }

    // --------------------------------------================-----------------------------------------
    // ---- End: ModelItem interface
    // --------------------------------------================-----------------------------------------
}
