package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.io.FileNameFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.commons.vfs2.FileObject;

import com.lf.vfslib.net.VFSConnection;

/**
 * Static helpers shared by the dialogs: owner windows and frames, centring, ancestors by type,
 * screen shots (taken, printed, saved, copied), saving data through a file chooser, a frame
 * around a component and dialog locations relative to their owner.
 */
public class DialogUtils {

  private DialogUtils() {
  }

  // -- Parents ---------------------------------------------------------------------------------

  /**
   * Returns the window holding the component (the component itself if it is a window), or null.
   */
  public static Window getWindowParent(Component comp) {
    // A null component has no window; a window is its own window parent.
    if (comp == null)
      return null;
    if (comp instanceof Window)
      return (Window) comp;
    Component iter = comp.getParent();
    // Walks up the container chain; a component not yet added to a window gives null.
    while (iter != null && !(iter instanceof Window))
      iter = iter.getParent();
    return (Window) iter;
  }

  /**
   * Returns the frame holding the component, following the owners of dialogs, or null.
   */
  public static Frame getFrameParent(Component comp) {
    Window window = getWindowParent(comp);
    // A dialog is not contained in its frame, so owners are followed instead of parents.
    while (window != null && !(window instanceof Frame))
      window = window.getOwner();
    return (Frame) window;
  }

  /**
   * Returns the showing window of the component; if it has none, the window that is active now,
   * else the component's window (which may be null).
   */
  public static Window getActiveWindow(Component comp) {
    Window window = getWindowParent(comp);
    // isShowing leaves out windows that are hidden or not yet shown.
    if (window != null && window.isShowing())
      return window;
    Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    return active != null ? active : window;
  }

  /**
   * Returns the location that centres a window of the given size over the given window, or over
   * the screen if that window is null or not showing. The location is kept on the screen.
   */
  public static Point centerForWindow(Window window, int width, int height) {
    // In headless mode the screen is taken to be exactly the window's size at 0,0, so the result
    // is always 0,0.
    Rectangle screen = GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, width, height) :
        GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    Rectangle area = (window != null && window.isShowing()) ? window.getBounds() : screen;
    // Example: a window 400 wide over an area at x 100 with width 1000 gives x = 100 + 300 = 400.
    int x = area.x + (area.width - width) / 2;
    int y = area.y + (area.height - height) / 2;
    // Clamped so that the right and bottom edges stay on the screen. When the window is larger
    // than the screen, the max applied last keeps the left and top edges visible.
    x = Math.max(screen.x, Math.min(x, screen.x + screen.width - width));
    y = Math.max(screen.y, Math.min(y, screen.y + screen.height - height));
    return new Point(x, y);
  }

  /**
   * Returns the ancestors of the component that are instances of the given type, nearest first;
   * an empty array if there is none.
   */
  public static Container[] findParents(Component comp, Class type) {
    Vector<Container> parents = new Vector<Container>();
    // The component itself is not included; a null type matches every ancestor.
    for (Container iter = comp != null ? comp.getParent() : null; iter != null; iter = iter.getParent())
      if (type == null || type.isInstance(iter))
        parents.addElement(iter);
    return parents.toArray(new Container[parents.size()]);
  }

  /**
   * Returns the ancestors of the component whose class, a super class or an interface of it has
   * the given name, nearest first; with a null name all ancestors. Never null.
   */
  public static Container[] findParents(Component comp, String className) {
    Vector<Container> parents = new Vector<Container>();
    for (Container iter = comp != null ? comp.getParent() : null; iter != null; iter = iter.getParent())
      if (className == null || isOfType(iter.getClass(), className))
        parents.addElement(iter);
    return parents.toArray(new Container[parents.size()]);
  }

  /**
   * Recursion ends at a null class, which is the superclass of Object and of every interface.
   */
  private static boolean isOfType(Class cls, String className) {
    if (cls == null)
      return false;
    if (cls.getName().equals(className))
      return true;
    // Interfaces are searched before the superclass, including interfaces that extend other
    // interfaces.
    for (Class iface : cls.getInterfaces())
      if (isOfType(iface, className))
        return true;
    return isOfType(cls.getSuperclass(), className);
  }

  // -- Locations relative to the owner ----------------------------------------------------------

  /**
   * Returns the dialog's location relative to its owner, or null if it has no showing owner.
   */
  public static Point calculateLocationRelativeToParent(JDialog dialog) {
    Window owner = dialog.getOwner();
    if (owner == null || !owner.isShowing())
      return null;
    Point loc = dialog.getLocation();
    Point ownerLoc = owner.getLocation();
    // Example: a dialog at 300,200 over an owner at 100,50 gives 200,150.
    return new Point(loc.x - ownerLoc.x, loc.y - ownerLoc.y);
  }

  /**
   * Returns the screen location for a dialog stored relative to its owner, or null if a value is
   * missing, the dialog has no showing owner or the location would lie off the screen.
   */
  public static Point recalculateLocationRelativeToParent(JDialog dialog, Integer relX, Integer relY) {
    Window owner = dialog.getOwner();
    if (relX == null || relY == null || owner == null || !owner.isShowing())
      return null;
    Point ownerLoc = owner.getLocation();
    Point loc = new Point(ownerLoc.x + relX.intValue(), ownerLoc.y + relY.intValue());
    Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    // A stored location that does not overlap the usable screen area at all is dropped, so the
    // dialog is never placed where it cannot be seen.
    if (!screen.intersects(new Rectangle(loc, dialog.getSize())))
      return null;
    return loc;
  }

  // -- Frames ----------------------------------------------------------------------------------

  /**
   * Creates (but does not show) a frame holding the component, centred over the parent window.
   */
  public static JFrame createComponentFrame(Component comp, Window parent, String title, ImageIcon icon) {
    JFrame frame = new JFrame(title);
    if (icon != null)
      frame.setIconImage(icon.getImage());
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    Dimension size = comp.getSize();
    // A component that has not been laid out has no size yet, so its preferred size is used.
    if (size.width <= 0 || size.height <= 0)
      size = comp.getPreferredSize();
    frame.getContentPane().add(comp);
    // The size goes on the content pane, so pack adds the frame's decorations around it.
    frame.getContentPane().setPreferredSize(size);
    frame.pack();
    // Centred after pack, once the frame's final size is known.
    frame.setLocation(centerForWindow(parent, frame.getWidth(), frame.getHeight()));
    return frame;
  }

  // -- Screen shots ----------------------------------------------------------------------------

  /**
   * Takes a picture of the window, or of the whole screen if window is null. Returns null if it
   * cannot be taken.
   */
  public static BufferedImage getScreenShot(Window window) {
    // Any failure, for example a Robot that cannot be created in headless mode, is logged and the
    // method returns null.
    try {
      if (window == null) {
        // Only the primary screen's size is captured.
        Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        return new Robot().createScreenCapture(screen);
      }
      // At least 1 by 1 because BufferedImage rejects a zero width or height, as for a window not
      // yet laid out.
      BufferedImage image = new BufferedImage(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
          BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      try {
        // printAll paints the component tree into the image instead of reading the screen, so
        // overlapping windows do not appear in it.
        window.printAll(g);
      } finally {
        g.dispose();
      }
      return image;
    } catch (Exception e) {
      CommonsCore.logException(e);
      return null;
    }
  }

  /**
   * Prints the image, scaled to fit the page. With a printer it is printed there directly,
   * otherwise the print dialog lets the user choose.
   */
  public static void printScreenShot(final BufferedImage image, String jobName, PrintService printer) {
    try {
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setJobName(jobName);
      job.setPrintable(new Printable() {
        @Override
        public int print(Graphics g, PageFormat pf, int page) {
          // Everything is drawn on one page.
          if (page > 0)
            return NO_SUCH_PAGE;
          // Only ever scaled down, so a small image prints at its own size. Example: an image 1000
          // wide on a 500 wide imageable area prints at 0.5.
          double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / image.getWidth(),
                                                pf.getImageableHeight() / image.getHeight()));
          Graphics2D g2 = (Graphics2D) g;
          // Translate comes before scale, so the margin is in page units and is not scaled.
          g2.translate(pf.getImageableX(), pf.getImageableY());
          g2.scale(scale, scale);
          g2.drawImage(image, 0, 0, null);
          return PAGE_EXISTS;
        }
      });
      // With no printer given the user picks one; cancelling the dialog returns without printing.
      if (printer != null)
        job.setPrintService(printer);
      else if (!job.printDialog())
        return;
      job.print();
    } catch (Exception e) {
      CommonsCore.logException(e);
    }
  }

  /**
   * Lets the user choose a PNG file and writes the image into it.
   *
   * @return the file written, or null if cancelled or failed
   */
  public static Object saveScreenShot(BufferedImage image, Component parent, String configUnitID, Workspace ws,
                                      File defaultDir) {
    FileNameFilter png = new FileNameFilter(new String[] {"png"}, "PNG", true, null);
    File file = chooseSaveFile(parent, configUnitID, ws, "screenshot.png", new FileNameFilter[] {png}, png,
                               defaultDir);
    if (file == null)
      return null;
    // The extension is added only when missing; a name already ending in .PNG is kept as it is.
    if (!file.getName().toLowerCase().endsWith(".png"))
      file = new File(file.getPath() + ".png");
    try {
      ImageIO.write(image, "png", file);
      return file;
    } catch (Exception e) {
      CommonsCore.logException(e);
      return null;
    }
  }

  /**
   * Puts the image on the system clipboard.
   */
  public static void copyScreenShot(final BufferedImage image) {
    Transferable transferable = new Transferable() {
      @Override
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.imageFlavor};
      }

      @Override
      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
      }

      @Override
      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor))
          throw new UnsupportedFlavorException(flavor);
        return (Image) image;
      }
    };
    // No owner is passed, so nothing is told when another application replaces the contents.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
  }

  // -- Saving data -----------------------------------------------------------------------------

  /**
   * Lets the user choose a file and writes the data of the stream into it. The stream is written
   * byte for byte, so its encoding is kept. On success the chosen File is put at element 0 of
   * result.
   *
   * @return true if the data were stored
   */
  public static boolean saveData(InputStream stream, Component parent, String configUnitID, Workspace ws,
                                 String fileName, FileNameFilter[] filters, boolean hasEncoding,
                                 FileNameFilter defaultFilter, Vector result) {
    File file = chooseSaveFile(parent, configUnitID, ws, fileName, filters, defaultFilter, null);
    if (file == null)
      return false;
    try {
      // An existing file is overwritten.
      OutputStream out = new FileOutputStream(file);
      try {
        // The input stream is not closed here; the caller keeps it.
        stream.transferTo(out);
      } finally {
        // Closed even when the transfer fails.
        out.close();
      }
    } catch (Exception e) {
      CommonsCore.logException(e);
      return false;
    }
    // Inserted at index 0, so elements already in result move back by one.
    if (result != null)
      result.insertElementAt(file, 0);
    return true;
  }

  /**
   * Lets the user choose a file, local or on a remote file system, and writes the data of the
   * stream into it. On success the chosen FileObject is put at element 0 of result.
   *
   * @param connections the connections (bookmarks) offered in the chooser
   * @param connection the connection selected at the start, or null
   * @return true if the data were stored
   */
  public static boolean saveData(InputStream stream, Component parent, String configUnitID, Workspace ws,
                                 String fileName, FileNameFilter[] filters, boolean hasEncoding,
                                 FileNameFilter defaultFilter, Vector result, Vector connections,
                                 VFSConnection connection, DockingManager manager, boolean showWorkingCopies) {
    FileObject[] chosen = VFSDialog.showDefaultDialog(parent, CommonsCore.getText(DialogUtils.class, "DATA_TITLE_URL"),
        null, filters, true, defaultFilter,
        JFileChooser.FILES_ONLY, false, null, ws, configUnitID, FileSystemDialog.SHOW_SAVE, null, null, null,
        connections, connection, manager, showWorkingCopies);
    // A cancelled chooser gives null or an empty array; only the first chosen object is written.
    if (chosen == null || chosen.length == 0 || chosen[0] == null)
      return false;
    try {
      OutputStream out = chosen[0].getContent().getOutputStream();
      try {
        stream.transferTo(out);
      } finally {
        out.close();
      }
    } catch (Exception e) {
      CommonsCore.logException(e);
      return false;
    }
    if (result != null)
      result.insertElementAt(chosen[0], 0);
    return true;
  }

  /**
   * Shows a save chooser registered with the workspace under the unit id (so its directory is
   * kept) and returns the chosen file, or null.
   */
  private static File chooseSaveFile(Component parent, String configUnitID, Workspace ws, String fileName,
                                     FileNameFilter[] filters, FileNameFilter defaultFilter, File defaultDir) {
    // A null defaultDir starts the chooser in its usual default directory.
    JFileChooser chooser = new JFileChooser(defaultDir);
    chooser.setDialogTitle(CommonsCore.getText(DialogUtils.class, "DATA_TITLE"));
    if (filters != null)
      for (FileNameFilter filter : filters)
        chooser.addChoosableFileFilter(filter);
    if (defaultFilter != null)
      chooser.setFileFilter(defaultFilter);
    ConfigurableUnit unit = null;
    // Registration comes before setSelectedFile, which builds the file from the current directory
    // at that point.
    if (configUnitID != null && ws != null) {
      unit = getConfigurableUnit(chooser);
      ws.registerUnit(configUnitID, unit);
    }
    if (fileName != null)
      chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
    int result = chooser.showSaveDialog(getWindowParent(parent));
    // Unregistered whatever the user chose, so the unit does not outlive the chooser.
    if (unit != null)
      ws.unregisterUnit(unit);
    return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
  }

  /**
   * Returns a unit that keeps the chooser's current directory and size in the configuration.
   */
  public static ConfigurableUnit getConfigurableUnit(final JFileChooser chooser) {
    return new ConfigurableUnit() {
      @Override
      public void configureUnit(String id, Configuration config) {
        String dir = config.getObject(id + ".directory", String.class, null);
        // A stored directory that no longer exists is ignored, and the chooser keeps its start
        // directory.
        if (dir != null && new File(dir).isDirectory())
          chooser.setCurrentDirectory(new File(dir));
        // The size is applied only when both width and height are stored.
        if (config.contains(id + ".width") && config.contains(id + ".height"))
          chooser.setPreferredSize(new Dimension(config.getInt(id + ".width"), config.getInt(id + ".height")));
      }

      @Override
      public void storeUnit(String id, Configuration config) {
        File dir = chooser.getCurrentDirectory();
        if (dir != null)
          config.setObject(id + ".directory", dir.getAbsolutePath());
        // A chooser that was never shown has zero size, and that size is not stored.
        if (chooser.getWidth() > 0 && chooser.getHeight() > 0) {
          config.setInt(id + ".width", chooser.getWidth());
          config.setInt(id + ".height", chooser.getHeight());
        }
      }

      @Override
      public void unitRegistered(Workspace workspace, String id) {
      }

      @Override
      public void unitUnregistered(Workspace workspace, String id) {
      }
    };
  }
}
