package com.lf.commons.io.ds;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.config2.Workspace;
import com.lf.commons.config2.ConfigurableUnit;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
* A class that handles an image under the DataSource abstraction.
*
*/
public class ImageDataSource extends ActionDataSource
                              implements ConfigurableUnit {

  // ---- Property keys:
  public static final String PROP_RESOLUTION = ImageDataSource.class.getName()+":"+"PROP_RESOLUTION";
  /**
   * Keys carry the class name as prefix so they cannot clash with other sources' keys.
   */
  public static final String PROP_TYPE = ImageDataSource.class.getName()+":"+"PROP_TYPE";
  public static final String PROP_TRANSPARENCY = ImageDataSource.class.getName()+":"+"PROP_TRANSPARENCY";

  /**
   * Null only with the no-argument constructor until finish() sets it.
   */
  protected BufferedImage image = null;
  /**
   * Set only while registered with a workspace.
   */
  protected Workspace model = null;

  /**
   * The entries pair each PROP_* key with its display label, plus DISPLAY_NAME.
   */
  @Translations(entries={
      @TranslationEntry(key="PROP_RESOLUTION",value="Resolution"),
      @TranslationEntry(key="PROP_TYPE",value="Image Type"),
      @TranslationEntry(key="PROP_TRANSPARENCY",value="Transparency"),
      @TranslationEntry(key="DISPLAY_NAME",value="Image Data Source")
  })
  public ImageDataSource() {
  }

  /**
  * Creates a ImageSource with the characteristics specified. None of
  * the arguments but Action can be null.
  *
  * @param name The logical name for the object.
  *
  * @param path The new path name for the object.
  *
  * @param modificationDate Date of last modification to resource.
  *
  * @param image The image that makes up the object.
  *
  * @param type The image format for this image. If null, the current type is kept.
  *
  * @param action A code that marks the actions done to this resources; whether they are
  *               open, saved (moved), deleted, inserted or unchanged.
  */
  public ImageDataSource(String name, String path, Date modificationDate,
                          BufferedImage image, String type, int action) {
    // A null image is refused at once; the image is the only content this source has.
    if(image == null)
      throw new NullPointerException();

    this.name = name;
    this.path = path;
    // -1 marks an unknown size, since no encoded form exists yet.
    this.size = -1; // ---- Size unknown.
    this.date = modificationDate;
    // A null type keeps the inherited default instead of clearing it.
    this.type = type != null ? type : this.type;
    this.action = action;

    // Kept by reference, so later drawing on the image shows up in this source.
    this.image = image;
    return;
  }

  /**
  * Creates a ImageSource with the characteristics specified.
  *
  * @param name The logical name for the object.
  *
  * @param path The new path name for the object.
  *
  * @param modificationDate Date of last modification to resource.
  *
  * @param icon The surrogate icon to set.
  *
  * @param type The image format for this image. If null, the current type is kept.
  *
  * @param action A code that marks the actions done to this resources; whether they are
  *               open, saved (moved), deleted, inserted or unchanged.
  */
  public ImageDataSource(String name, String path, Date modificationDate,
                          ImageIcon icon, String type, int action) {
    // A null icon is refused at once before its size and image are taken.
    if(icon == null)
      throw new NullPointerException();

    this.name = name;
    this.path = path;
    // Size comes from the icon, so it can differ from the PNG produced by getInputStream.
    this.size = GuiUtils.getIconFileSize(icon);
    this.date = modificationDate;
    // A null type keeps the inherited default.
    this.type = type != null ? type : this.type;
    this.action = action;

    // The icon is turned into a BufferedImage so both constructors keep the same form.
    this.image = GuiUtils.toBufferedImage(icon);
    return;
  }

  /**
  * Gets an input stream to read the contents of an object, encoded as png.
  *
  * @return
  *
  * @post result != null
  */
  @Override
  public InputStream getInputStream() {
    // Encoded to PNG on every call whatever the type field says, so the original format is not
    // kept.
    byte[] imgBytes = GuiUtils.encodeImage(image, "png");
    ByteArrayInputStream istream = new ByteArrayInputStream(imgBytes);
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
      // Fresh buffer each call; the image only changes when it is handed to finish().
      ByteArrayOutputStream ostream = new ByteArrayOutputStream();
      return ostream;
  }

  /**
  * Closes a stream and sets the contents of an object, as streamed in.
  *
  * @param ostream Must be the ByteArrayOutputStream obtained from getOutputStream().
  */
  @Override
  public void finish(OutputStream ostream) {
      // ---- Finish stream.
      try { ostream.flush(); } catch(Exception e) {}
      // Close on a ByteArrayOutputStream keeps its contents for the decode below.
      try { ostream.close(); } catch(Exception e) {}

      // ---- Initialize contents with streamed-in data.
      image = GuiUtils.toBufferedImage(new ImageIcon(((ByteArrayOutputStream)ostream).toByteArray()));
      // Size is the length of the new bytes.
      size = ((ByteArrayOutputStream)ostream).size();
      date = new Date();
      formatProps = null;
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
          // Properties are captured once; a later finish() with a new image clears them for recollection.
          formatProps = new FormatProperties(1);
          // The shared static filler keeps instance and external callers producing the same keys.
          populateFormatProperties(image, formatProps);
      }

      return formatProps;
  }

  /**
  * Static call to obtain format properties of a BufferedImage.
  *
  * @param image
  *
  * @param props Returns the image properties set.
  */
  public static void populateFormatProperties(BufferedImage image,
                                    FormatProperties props) {
      // Nothing to fill without a target map.
      if(props == null)
          return;

      // Clearing first means a reused map never keeps keys from an earlier image.
      props.clear();
      if(image != null) {
          // Example: a 640 by 480 image gives "640 x 480 pixel".
          String res = image.getWidth()+" x "+image.getHeight()+" pixel";
          props.put(PROP_RESOLUTION, res);
          String type = GuiUtils.getImageTypeName(image.getType());
          // Names not known to GuiUtils are stored as the text "null" so every key is always
          // present.
          props.put(PROP_TYPE, type != null ? type : "null");
          String trans = GuiUtils.getTransparencyName(image.getTransparency());
          props.put(PROP_TRANSPARENCY, trans != null ? trans : "null");
      }
      else {
          // A missing image still sets all three keys, each to the text "null".
          props.put(PROP_RESOLUTION, "null");
          props.put(PROP_TYPE, "null");
          props.put(PROP_TRANSPARENCY, "null");
      }

      // The props map is the output.
      return;
  }
  // --------------------------------------================-----------------------------------------
  // ---- End: DataSource interface
  // --------------------------------------================-----------------------------------------

  /**
  * Gets the image of this object.
  *
  * @return The BufferedImage that corresponds to this object.
  */
  public BufferedImage getImage() { return image; }

  /**
  * Icon is null, because images are direct objects.
  *
  * @return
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
