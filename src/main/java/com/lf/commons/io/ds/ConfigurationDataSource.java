package com.lf.commons.io.ds;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.config2.Workspace;
import com.lf.commons.config2.ConfigurableUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;

import javax.swing.Icon;

/**
* Implements a data source that can read and write a Configuration instance.
*
*/
public class ConfigurationDataSource extends ActionDataSource
                                      implements ConfigurableUnit {
  // ---- Property keys:
  public static final String PROP_FORMAT = ConfigurationDataSource.class.getName()+":"+"PROP_FORMAT";
  /**
   * Every key is prefixed with the class name so it cannot clash with other sources' property
   * keys.
   */
  public static final String PROP_COMMENT = ConfigurationDataSource.class.getName()+":"+"PROP_COMMENT";
  public static final String PROP_COMPRESSION = ConfigurationDataSource.class.getName()+":"+"PROP_COMPRESSION";
  public static final String PROP_SORTING = ConfigurationDataSource.class.getName()+":"+"PROP_SORTING";
  public static final String PROP_ORDERED = ConfigurationDataSource.class.getName()+":"+"PROP_ORDERED";
  public static final String PROP_SECURE = ConfigurationDataSource.class.getName()+":"+"PROP_SECURE";

  /**
   * Stays null from the no-argument constructor until finish() creates one.
   */
  protected Configuration config = null;
  /**
   * Only set while registered with a workspace.
   */
  protected Workspace model = null;

  /**
   * The entries pair each PROP_* key with its display label, plus DISPLAY_NAME.
   */
  @Translations(entries={
      @TranslationEntry(key="PROP_FORMAT",value="Format"),
      @TranslationEntry(key="PROP_COMMENT",value="Comment"),
      @TranslationEntry(key="PROP_COMPRESSION",value="Compression"),
      @TranslationEntry(key="PROP_SORTING",value="Sorting"),
      @TranslationEntry(key="PROP_ORDERED",value="Ordered"),
      @TranslationEntry(key="PROP_SECURE",value="Secure"),
      @TranslationEntry(key="DISPLAY_NAME",value="Configuration Data Source"),
  })
  public ConfigurationDataSource() { }

  /**
  * Creates a ConfigurationSource with the characteristics specified. None of
  * the arguments but Action can be null.
  *
  * @param name The logical name for the object.
  *
  * @param path A path name for the object.
  *
  * @param modificationDate Date of last modification to resource.
  *
  * @param type The type of a Configurable resource.
  *
  * @param config A Configuration object already loaded.
  *
  * @param action A code that marks the actions done to this resources; whether they are
  *               open, saved (moved), deleted, inserted or unchanged.
  */
  public ConfigurationDataSource(String name, String path, Date modificationDate,
                                String type, Configuration config, int action) {
    // A null configuration is refused at once because it is serialised just below to measure its
    // size.
    if(config == null)
      throw new NullPointerException();

    this.name = name;
    this.path = path;
    // Size is the byte length of the serialised configuration at construction and is refreshed
    // by finish().
    this.size = (Objects.requireNonNull(
                    ConfigUtils.getBytes(config))).length;
    this.date = modificationDate;
    this.type = type;

    this.config = config;
    // The configuration's own encoding is kept as this source's encoding.
    this.encoding = this.config.getEncoding();
    this.action = action;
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
  public InputStream getInputStream() throws IOException {
    // ---- First correct data before returning.
    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    // The configuration is serialised on every call, so readers always see its current state.
    config.write(ostream);

    // ---- Move data to a stream to return.
    ostream.flush();
    ostream.close();
    // Null config, as from the no-argument constructor before finish(), makes the write above
    // throw.
    ByteArrayInputStream istream = new ByteArrayInputStream(ostream.toByteArray());

    return istream;
  }

  /**
  * Gets an output stream to write into this object.
  *
  * @return An output stream, to which this object will save its data.
  *        The ByteArrayOutputStream has not yet been filled with
  *        data.
  *
  * @post See post condition at DataSource interface.
  */
  @Override
  public OutputStream getOutputStream() {
      // Fresh buffer each call; the configuration only changes when it is handed to finish().
      ByteArrayOutputStream ostream = new ByteArrayOutputStream();
      return ostream;
  }

  /**
  * Closes a stream (as an output stream in the getOutputStream() call)
  * and reads the configuration from its contents.
  *
  * @param ostream Must be the ByteArrayOutputStream obtained from getOutputStream().
  */
  @Override
  public void finish(OutputStream ostream) throws IOException {
      // ---- Finish stream.
      try { ostream.flush(); } catch(Exception e) {}
      // Close on a ByteArrayOutputStream keeps its contents, so they can still be read below.
      try { ostream.close(); } catch(Exception e) {}

      // ---- Initialize contents with streamed-in data:
      ByteArrayInputStream istream = new ByteArrayInputStream(((ByteArrayOutputStream)ostream).toByteArray());
      // Lazily created so a source built without a configuration can still be filled from a
      // stream.
      if(config == null)
          config = new Configuration();

      // ---- Complete process.
      // The existing entries are cleared first, so the streamed-in data replace them.
      config.clear();
      config.read(istream);
      istream.close();
      size = Objects.requireNonNull(ConfigUtils.getBytes(config)).length;
      // Date marks when the contents were last loaded from a stream.
      date = new Date();
      return;
  }

  // --------------------------------------================-----------------------------------------
  // ---- Begin: DataSource interface
  // --------------------------------------================-----------------------------------------

  /**
  * Gets the collection of properties associated to this resource.
  *
  * @return
  */
  @Override
  public FormatProperties getFormatProperties() {
      // ---- Collect properties once and keep them for later calls.
      if(formatProps == null) {
          // Properties are captured once, so later configuration changes do not show up here.
          formatProps = new FormatProperties(1);
          // The format is fixed to "List" for every configuration.
          super.setFormatProperty(PROP_FORMAT, "List");
          // Requires config to be set; with the no-argument constructor and no finish() this
          // throws.
          super.setFormatProperty(PROP_COMMENT, config.getComment());
          super.setFormatProperty(PROP_COMPRESSION, config.getCompression());
          // Boolean settings are stored as "true" or "false" text.
          super.setFormatProperty(PROP_SORTING, String.valueOf(config.isSorting()));
          super.setFormatProperty(PROP_ORDERED, String.valueOf(config.isOrdered()));
          super.setFormatProperty(PROP_SECURE, String.valueOf(config.isSecure()));
      }

      // Returns the shared cached instance, not a copy.
      return formatProps;
  }
  // --------------------------------------================-----------------------------------------
  // ---- End: DataSource interface
  // --------------------------------------================-----------------------------------------

  /**
  * Gets the configuration associated to this object.
  *
  * @return
  */
  public Configuration getConfiguration() { return config; }

  /**
  * Gets the icon to display in, say, a DataSourceTable.
  *
  * @return null, no icon is provided for configurations.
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
      // Mirrors configureUnit so stored and loaded state stay in step.
      super.storeTemporaryFile(key, configuration, model);
    }

  /**
   * The workspace is needed later for temporary-file load and store.
   */
  @Override
  public void unitRegistered(Workspace model, String mode)
      { this.model = model; }

  /**
   * Cleared on unregister so no stale workspace is used.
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
