package com.lf.commons.ui;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.table.SelectionFilter;
import com.lf.commons.swing.button.DropDownButton;
import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.swing.button.MenuEntry;
import com.lf.commons.swing.button.SubMenuEntry;
import com.lf.commons.filesystem.FileTableCellRenderer;
import com.lf.commons.filesystem.ToolbarStatusPanel;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.listeners.TipClosedListener;
import com.lf.commons.util.DelimitedBuilder;
import com.lf.commons.util.FieldAccessor;
import com.lf.commons.util.FormatProperties;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;

import org.apache.commons.vfs2.FileObject;
import org.jdom.Element;

/**
 * GUI-related helper and utility methods.
 */
public class GuiUtils {

	/** Yellow color instance. */
	public static final Color yellowColor = new Color(223, 245, 37);

	/** Blue color instance. */
	public static final Color blueColor = new Color(90, 160, 254);

	/** Light green color instance. */
	public static final Color lightGreenColor = new ColorUIResource(197, 225, 113);

	/** Pale yellow color instance. */
	public static final Color paleYellowColor = new ColorUIResource(255, 255, 193);

	/** Orange color instance. */
	public static final Color orangeColor = new ColorUIResource(251, 208, 70);

	/** Light red color instance. */
	public static final Color pinkColor = new ColorUIResource(251, 132, 125);

	/** Light blue color instance. */
	public static final Color lightBlueColor = new ColorUIResource(153, 203, 255);

	/** Lavender color instance. */
	public static final Color lavenderColor = new ColorUIResource(207, 164, 225);

	/** Light gray color instance. */
	public static final Color lightGrayColor = new ColorUIResource(220, 220, 220);

	/** Gray color instance. */
	public static final Color grayColor = new ColorUIResource(200, 200, 200);

	/** Dark green color instance. */
	public static final Color darkGreenColor = new ColorUIResource(161, 192, 87);

	/** URL of an empty 16x16 pixels icon. */
	public static final URL emptyIconUrl = GuiUtils.class.getResource("/com/lf/commons/resource/empty_16.png");

	/** URL list data flavor. */
	public static final DataFlavor uriListFlavor = new DataFlavor("application/x-java-url-list;class=java.util.List", null);

	/** Keep references to balloon tips, identified by unique String ID. */
	private static final Map balloonTips = new HashMap();

	@Translations(entries = {
		@TranslationEntry(
			key = "ITEM_ALL",
			value = "Select all"),
		@TranslationEntry(
			key = "ITEM_NONE",
			value = "Select none"),
		@TranslationEntry(
			key = "ITEM_THIS",
			value = "Select only this"),
		@TranslationEntry(
			key = "IMAGE_BMP",
			value = "Windows or OS/2 Bitmap"),
		@TranslationEntry(
			key = "IMAGE_JPEG",
			value = "JPEG - JFIF Compatible"),
		@TranslationEntry(
			key = "IMAGE_WBMP",
			value = "Wireless Bitmap"),
		@TranslationEntry(
			key = "IMAGE_PNG",
			value = "Portable Network Graphics"),
		@TranslationEntry(
			key = "IMAGE_GIF",
			value = "CompuServe Graphics Interchange"),
		@TranslationEntry(
			key = "IMAGE_PDF",
			value = "Portable Document Format"),
		@TranslationEntry(
			key = "ITEM_RES_VGA",
			value = "640 x 480 (VGA)"),
		@TranslationEntry(
			key = "ITEM_RES_SVGA",
			value = "800 x 600 (SVGA)"),
		@TranslationEntry(
				key = "ITEM_RES_XGA",
				value = "1024 x 768 (XGA)"),
		@TranslationEntry(
				key = "ITEM_RES_SXGA",
				value = "1280 x 1024 (SXGA)"),
		@TranslationEntry(
				key = "ITEM_RES_UXGA",
				value = "1600 x 1200 (UXGA)"),
		@TranslationEntry(
			key = "ITEM_RES_HD1080",
			value = "1920 x 1080 (HD 1080)"),
		@TranslationEntry(
				key = "ITEM_RES_WUXGA",
				value = "1920 x 1200 (WUXGA)"),
		@TranslationEntry(
				key = "ITEM_RES_2K",
				value = "2880 x 1440 (2K+)"),
		@TranslationEntry(
				key = "ITEM_RES_4K",
				value = "3840 x 2160 (UHD 4K)"),
		@TranslationEntry(
			key = "WINDOW_SIZE",
			value = "Window size is %width% x %height% pixels"),
		@TranslationEntry(
			key = "ITEM_AUTOSCROLL",
			value = "Auto-scroll to Last Line"),
		@TranslationEntry(
			key = "ITEM_CLEAR_TEXT",
			value = "Clear Text"),
		@TranslationEntry(
			key = "ITEM_COPY_TO_CLIPBOARD",
			value = "Copy to Clipboard"),
		@TranslationEntry(
			key = "MESSAGE_SYSTEM_OPEN",
			value = "Opening %file% via operating system, done"),
		@TranslationEntry(
			key = "TOOLBAR_POPUP_HIDE",
			value = "Hide Tool Bar"),
		@TranslationEntry(
			key = "TOOLBAR_POPUP_HIDE_LABELS",
			value = "Hide Labels"),
		@TranslationEntry(
			key = "TOOLBAR_POPUP_SHOW_LABELS",
			value = "Show Labels"),
		@TranslationEntry(
			key = "MESSAGE_SYSTEM_EDIT",
			value = "Editing %file% via operating system, done")
		}
	)
	public GuiUtils() throws InstantiationException {
		// Instances are only allowed while a bean builder runs in design time; everywhere else the
		// class is used through its static methods only.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * Collect all components from the component hierarchy under the given parent component that shall be included,
	 * that is if component parameter is a Container, components are added to Vector recursively.
	 * If class is given, only components of the given type are included.
	 *
	 * @param component the component
	 * @param aVector the vector to be filled with all found matching components
	 * @param aClass specifies a class to match, null may be given to include all components
	 */
	public static void collectComponents(Component component, Vector aVector, String aClass) {
		if (aClass == null || component.getClass().getName().equals(aClass))
			aVector.addElement(component);
		// Combo boxes are added themselves but never descended into, so their internal buttons,
		// lists and editors are not collected.
		if (component instanceof Container && !(component instanceof JComboBox)) { // don't search inside combos
			// A JMenu keeps its items in its popup, not as direct children, and a tabbed pane is
			// walked by its tab contents, so these two need their own child lists to reach every
			// item.
			Component[] components = component instanceof JMenu ? ((JMenu)component).getMenuComponents() :
				component instanceof JTabbedPane ? getTabComponents((JTabbedPane)component) :
			((Container)component).getComponents();

			for (Component element : components)
				collectComponents(element, aVector, aClass);
		}
	}

	/**
	 * Collect all components from the component hierarchy under the given parent component that shall be included,
	 * that is components are added to a List recursively.
	 * Components of the given type are included.
	 *
	 * @param component the component
	 * @param aClass specifies a class to match
	 * @param aPredicate definition to further narrow down qualifying components
	 *
	 * @return a list of all found matching components
	 */
	public static List findComponents(Component component, Class aClass, Predicate aPredicate) {
		Vector transferQueue = new Vector();
		collectComponents(component, transferQueue, null);

		// The whole hierarchy is collected first and filtered afterwards; a component is kept only
		// if it is of the given class or a subclass and passes the predicate.
		return (List)transferQueue.stream()
			.filter(comp -> aClass.isAssignableFrom(comp.getClass()) && aPredicate.test((Component)aClass.cast(comp))).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Return an array of components located at the tabs of the given tabbed panel.
	 *
	 * @param tabPane the tabbed pane component
	 *
	 * @return an array of components, never null
	 */
	public static Component[] getTabComponents(JTabbedPane tabPane) {
		int count = tabPane.getTabCount();
		Vector components = new Vector(count);

		for (int i = 0; i < count; i++) {
			Component c = tabPane.getComponentAt(i);

			if (c != null)
				components.addElement(c);
		}

		int size = components.size();
		Component[] result = new Component[size];

		for (int i = 0; i < size; i++)
			result[i] = (Component)components.elementAt(i);

		components.removeAllElements();

		return result;
	}

	/**
	 * Check if the given tabbed pane container includes the given component as one of the tabs.
	 *
	 * @param tab the tabbed pane component
	 * @param aComp the component to check
	 *
	 * @return true if the given component is located in one of the containers tabs
	 */
	public static boolean containsTabComponent(JTabbedPane tab, Component aComp) {
		for (Component c : getTabComponents(tab))
			if (c == aComp)
				return true;

		return false;
	}

	/**
	 * Create and return an image instance which is scaled so it can be completely fit into the given maximum
	 * width and height bounds (as good as possible).
	 *
	 * @param image the original image
	 * @param source the image observer (related source component)
	 * @param maxWidth maximum image width
	 * @param maxHeight maximum image height
	 *
	 * @return an new instance of the image
	 */
	public static Image scaleToFit(Image image, Component source, int maxWidth, int maxHeight) {
		Dimension dim = computeFitDimension(image, source, maxWidth, maxHeight);

		return image.getScaledInstance(dim.width, dim.height, Image.SCALE_SMOOTH);
	}

	/**
	 * Compute and return a dimension that fits the given image inside the given maximum size as good as possible.
	 *
	 * @param image the image
	 * @param source the source image observer component
	 * @param maxWidth maximum allowed width
	 * @param maxHeight maximum allowed height
	 *
	 * @return a new dimension as required
	 */
	public static Dimension computeFitDimension(Image image, Component source, int maxWidth, int maxHeight) {
		// The width is reduced first, then the already reduced height is checked again. Example:
		// 800x600 into 400x400 gives 400x300 after the first step, and the second step leaves it
		// unchanged.
		int width = image.getWidth(source), height = image.getHeight(source);

		if (width > maxWidth) {
			// Integer truncation may make the result one pixel smaller than the exact ratio.
			height = (int)((double)height * maxWidth / (double)width);
			width = maxWidth;
		}

		if (height > maxHeight) {
			// Example: 300x900 into 400x450 skips the width step and becomes 150x450 here.
			width = (int)((double)width * maxHeight / (double)height);
			height = maxHeight;
		}

		return new Dimension(width, height);
	}

	/**
	 * Scale the given dimension into a new one, which is scaled relative to its width to match the
	 * given width, preserving the ratio.
	 *
	 * @param width the original width
	 * @param height the original height
	 * @param newWidth the target width
	 *
	 * @return the new scaled dimension of a size which is relative to the given width and fits as good as possible
	 */
	public static Dimension scaledDimensionByWidth(int width, int height, int newWidth) {
		// The width must not be 0. Example: 200x100 scaled to width 50 gives 50x25.
		return new Dimension(newWidth, (int)(height * ((double)newWidth / width)));
	}

	/**
	 * Scale the given dimension into a new one, which is scaled relative to its height to match the
	 * given height, preserving the ratio.
	 *
	 * @param width the original width
	 * @param height the original height
	 * @param newHeight the target height
	 *
	 * @return the new scaled dimension of a size which is relative to the given height and fits as good as possible
	 */
	public static Dimension scaledDimensionByHeight(int width, int height, int newHeight) {
		// The height must not be 0. Example: 200x100 scaled to height 50 gives 100x50.
		return new Dimension((int)(width * ((double)newHeight / height)), newHeight);
	}

	/**
	 * Compress the given image to a percentage value which shall be in range 1..100, relative
	 * to the original size. The returned image will have a dimension of the original size multiplied
	 * by the percentage set. A value of 100 will return the identical image.
	 *
	 * @param image the image
	 * @param observer the image observer component
	 * @param perc a percentage value in range 1..100, if 100 is given, the identical image will be returned
	 *
	 * @return the scaled image instance
	 */
	public static Image scaleByPercent(Image image, Component observer, int perc) {
		Image newImage = image;

		// Any value outside 1..100 throws; 100 returns the same instance without scaling.
		if (perc >= 1 && perc <= 100) {
			if (perc == 100) return newImage;

			// The sizes are truncated. Example: 201x99 at 50 percent gives 100x49.
			newImage = newImage.getScaledInstance((int)((double)newImage.getWidth(observer) / 100.0d * perc),
				(int)((double)newImage.getHeight(observer) / 100.0d * perc), Image.SCALE_SMOOTH);
		} else
			throw new IllegalArgumentException("Shrink must be a value between 1 and 100%");

		return newImage;
	}

	/**
	 * Create and return an image icon instance. Loading may instantly block, catch exceptions should any occur,
	 * return null.
	 *
	 * @param urlString the string URL locator of an image
	 *
	 * @return the image icon or null
	 */
	public static ImageIcon loadImageIcon(String urlString) {
		// A malformed URL or a loading failure gives null instead of an exception.
		try {
			return loadImageIcon(new URL(urlString));
		} catch (Exception e) { }

		return null;
	}

	/**
	 * Create and return an image icon instance. Loading may instantly block, catch exceptions should any occur,
	 * return null.
	 *
	 * @param url the url where to load the icon from
	 *
	 * @return the image icon or null
	 */
	public static ImageIcon loadImageIcon(URL url) {
		try {
			return new ImageIcon(url);
		} catch (Exception e) { }

		return null;
	}

	/**
	 * Create and return an image icon instance. Loading may instantly block, catch exceptions should any occur,
	 * return null.
	 *
	 * @param fo the file object
	 *
	 * @return the image icon or null
	 */
	public static ImageIcon loadImageIcon(FileObject fo) {
		try {
			// Any failure to open the file content also gives null; readImageIcon then closes the
			// stream.
			return readImageIcon(fo.getContent().getInputStream());
		} catch (Exception e) { }

		return null;
	}

	/**
	 * Create and return an image icon instance.
	 *
	 * @param streamData image data
	 *
	 * @return the image icon
	 */
	public static ImageIcon loadImageIcon(byte[] streamData) {
		return readImageIcon(new ByteArrayInputStream(streamData));
	}

	/**
	 * Create and return an image icon instance.
	 *
	 * @param stream an input stream representing image data
	 *
	 * @return the image icon or null on error
	 */
	public static ImageIcon readImageIcon(InputStream stream) {
		try {
			// The whole stream is buffered in memory in 1 KB reads before the icon is built from
			// the bytes.
			byte[] buf = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = 0;

			while ((read = stream.read(buf)) != -1)
				baos.write(buf, 0, read);

			// The stream is closed here only when reading succeeds; on an exception it is left to
			// the caller.
			stream.close();
			baos.close();

			return new ImageIcon(baos.toByteArray());
		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		return null;
	}

	/**
	 * Retrieve all-supported image formats for use in collective file filters.
	 *
	 * @return a vector with FileNameFilter instances
	 */
	public static Vector getImageFilters() {
		// Filters are keyed by lower-case format name, so writer names that differ only in case,
		// such as "PNG" and "png", produce a single entry.
		FormatProperties filters = new FormatProperties(0);

		for (String name : ImageIO.getWriterFormatNames()) {
			name = name.toLowerCase();

			switch (name) {
			case "bmp":
				if (!filters.containsKey("bmp")) {
					String desc = CommonsCore.getText(GuiUtils.class, "IMAGE_BMP");
					// The event value lets listeners replace the default filter before it is
					// stored.
					FileNameFilter fnf = (FileNameFilter)CommonsCore.getEventValue("FilterImageBMP",
						new FileNameFilter(new String[]{"bmp"}, desc, true, "FilterImageBMP"));

					filters.put(name, fnf);
				}
				break;

			case "jpeg": // fall-through
			case "jpg":
				// The JPEG filter is stored under "jpg" for both the "jpeg" and "jpg" names, so it
				// is created once even when ImageIO reports both.
				if (!filters.containsKey("jpg")) {
					String desc = CommonsCore.getText(GuiUtils.class, "IMAGE_JPEG");
					FileNameFilter fnf = (FileNameFilter)CommonsCore.getEventValue("FilterImageJPEG",
						new FileNameFilter(new String[]{"jpeg"}, desc, true, "FilterImageJPEG"));

					// Both format names share one filter entry
					filters.put("jpg", fnf);
				}
				break;

			case "wbmp":
				if (!filters.containsKey("wbmp")) {
					String desc = CommonsCore.getText(GuiUtils.class, "IMAGE_WBMP");
					FileNameFilter fnf = (FileNameFilter)CommonsCore.getEventValue("FilterImageWBMP",
						new FileNameFilter(new String[]{"wbmp"}, desc, true, "FilterImageWBMP"));

					filters.put(name, fnf);
				}
				break;

			case "png":
				if (!filters.containsKey("png")) {
					String desc = CommonsCore.getText(GuiUtils.class, "IMAGE_PNG");
					FileNameFilter fnf = (FileNameFilter)CommonsCore.getEventValue("FilterImagePNG",
						new FileNameFilter(new String[]{"png"}, desc, true, "FilterImagePNG"));

					filters.put(name, fnf);
				}
				break;

			case "gif":
				if (!filters.containsKey("gif")) {
					String desc = CommonsCore.getText(GuiUtils.class, "IMAGE_GIF");
					FileNameFilter fnf = (FileNameFilter)CommonsCore.getEventValue("FilterImageGIF",
						new FileNameFilter(new String[]{"gif"}, desc, true, "FilterImageGIF"));

					filters.put(name, fnf);
				}
				break;
			}
		}

		// The order of the result follows the key enumeration of the properties, not the order in
		// which ImageIO reports the writer names.
		Vector result = new Vector(5);
		Enumeration names = filters.keys();

		while (names.hasMoreElements())
			result.addElement(filters.get(names.nextElement()));

		filters.clear();

		return result;
	}

	/**
	 * Return the image format name for the given file filter identifier
	 * [FilterImage[BMP|JPEG|WBMP|PNG|GIF]].
	 *
	 * @param id the filter ID
	 *
	 * @return the format for the filter or null if no filter with the given ID exists
	 */
	public static String getFormatNameForFilter(String id) {
		// A null or unknown ID gives null.
		if (id != null)
			switch (id) {
			case "FilterImageBMP":
				return "bmp";

			case "FilterImageJPEG":
				return "jpeg";

			case "FilterImageWBMP":
				return "wbmp";

			case "FilterImagePNG":
				return "png";

			case "FilterImageGIF":
				return "gif";
			}

		return null;
	}

	/**
	 * Return the mime type for the given file filter identifier.
	 *
	 * @param id the filter ID
	 *
	 * @return the mime type for the filter or null if no filter with the given ID exists
	 *
	 * @see GuiUtils#getImageFilters()
	 */
	public static String getMimeTypeForFilter(String id) {
		if (id != null)
			switch (id) {
			case "FilterImageBMP":
				return "image/bmp";

			case "FilterImageJPEG":
				return "image/jpeg";

			case "FilterImageWBMP":
				return "image/vnd.wap.wbmp";

			case "FilterImagePNG":
				return "image/png";

			case "FilterImageGIF":
				return "image/gif";
			}

		return null;
	}

	/**
	 * Rotate a BufferedImage clockwise 90 degrees.
	 *
	 * @param src the image
	 *
	 * @return a new rotated image
	 */
	public static BufferedImage rotateClockwise(BufferedImage src) {
		int width = src.getWidth();
		int height = src.getHeight();

		// Width and height are swapped for the rotated target, which keeps the source image type.
		BufferedImage dest = new BufferedImage(height, width, src.getType());
		int t = 1;

		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				dest.setRGB(height - j - t, i, src.getRGB(i, j));

		return dest;
	}

	/**
	 * Rotate a BufferedImage counter-clockwise 90 degrees.
	 *
	 * @param src the image
	 *
	 * @return a new rotated image
	 */
	public static BufferedImage rotateCounterClockwise(BufferedImage src) {
		int width = src.getWidth();
		int height = src.getHeight();

		BufferedImage dest = new BufferedImage(height, width, src.getType());
		int t = 1;

		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				dest.setRGB(j, width - i - t, src.getRGB(i, j));

		return dest;
	}

	/**
	 * Return the root popup menu to which the given menu item is assigned to. Popup menus of
	 * sub menus are passed by, following their invoker.
	 *
	 * @param aMenuItem a menu item
	 *
	 * @return the parent popup menu or null if the given item is not part of a popup menu
	 */
	public static JPopupMenu getPopupMenuOf(JMenuItem aMenuItem) {
		JPopupMenu parentPopupMenu = null;
		Component parentMenu = aMenuItem;

		// The walk continues until the top of the hierarchy, so the outermost popup found is
		// returned, not the nearest one.
		while (parentMenu.getParent() != null) {
			parentMenu = parentMenu.getParent();

			if (parentMenu instanceof JPopupMenu) {
				parentPopupMenu = (JPopupMenu)parentMenu;

				// The popup of a submenu is skipped by jumping to the JMenu that opened it and
				// continuing the walk from there.
				if (parentPopupMenu.getInvoker() instanceof JMenu) // important: ignore popups of sub menus
				{
					parentMenu = parentPopupMenu.getInvoker();
					parentPopupMenu = null;
				}
			}
		}

		return parentPopupMenu;
	}

	/**
	 * Retrieve the index of a given component.
	 *
	 * @param for_comp the container (parent)
	 * @param selComponent the component to search for
	 *
	 * @return the index of the component from 0 to n-1, or -1 of index could not be retrieved
	 */
	public static int indexOfComponent(Container for_comp, Component selComponent) {
		Component[] components = for_comp.getComponents();

		for (int i = 0; i < components.length; i++)
			if (components[i] == selComponent)
				return i;

		return -1;
	}

	/**
	 * Synchronize component visibility with menu item selection state.
	 *
	 * @param aMenu the target popup menu to append a check item menu to
	 * @param aComponent the component from where to retrieve and track visibility state
	 * @param aTitle the title for menu item
	 *
	 * @return the check box menu item which can either be used to hide or show the component
	 */
	public static JCheckBoxMenuItem addVisibilityMenuItem(JMenu aMenu, Component aComponent, String aTitle) {
		JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem();

		cbMenuItem.setText(aTitle);
		cbMenuItem.setSelected(aComponent.isVisible());
		cbMenuItem.addActionListener((ActionEvent e) -> {
			// The visibility change is deferred to a later EDT cycle so it runs after the menu has
			// finished handling the click.
			SwingUtilities.invokeLater(() -> {
				aComponent.setVisible(((JCheckBoxMenuItem)e.getSource()).isSelected());
			});
		});
		aMenu.add(cbMenuItem);

		return cbMenuItem;
	}

	/**
	 * Expand all nodes which are child nodes of the given base node.
	 *
	 * @param tree the jtree
	 * @param base the base node
	 */
	public static void expandAllNodes(JTree tree, DefaultMutableTreeNode base) {
		Vector transferQueue = new Vector(0);

		collectNodes(transferQueue, base);

		// Each node is expanded and also made visible, so collapsed ancestors of deeper nodes are
		// opened as well.
		for (DefaultMutableTreeNode element : (Vector<DefaultMutableTreeNode>)transferQueue) {
			TreePath tp = new TreePath(element.getPath());

			tree.expandPath(tp);
			tree.makeVisible(tp);
		}

		transferQueue.removeAllElements();
	}

	/**
	 * Collect all child nodes of the given base node.
	 *
	 * @param aVector the vector where the results are to be kept
	 * @param base the base node
	 */
	public static void collectNodes(Vector aVector, DefaultMutableTreeNode base) {
		// The base node itself is included, and nodes are collected depth-first in pre-order.
		aVector.addElement(base);

		for (int i = 0, count = base.getChildCount(); i < count; i++)
			collectNodes(aVector, (DefaultMutableTreeNode)base.getChildAt(i));
	}

	/**
	 * Indicate whether the given list's item collection contains the given object.
	 *
	 * @param aList the list to search in
	 * @param anItem the item to search for using equals() method
	 *
	 * @return true if a matching item is found
	 */
	public static boolean comboContainsItem(JComboBox aList, Object anItem) {
		int count = aList.getItemCount();

		// Items must not be null, or equals() fails with a NullPointerException.
		for (int i = 0; i < count; i++)
			if (aList.getItemAt(i).equals(anItem))
				return true;

		return false;
	}

	/**
	 * Replace the given item that currently is listed with the new item.
	 *
	 * @param aList the list to replace the item in
	 * @param oldItem the item to replace (note: the same index is used for replacement), equals() is used
	 * @param newItem the new item that replaces the item
	 *
	 * @return true if the item could be replaced, else if no such item existed as to be replaced
	 */
	public static boolean replaceComboItem(JComboBox aList, Object oldItem, Object newItem) {
		int count = aList.getItemCount();

		for (int i = 0; i < count; i++)
			if (aList.getItemAt(i).equals(oldItem)) {
				// The new item is inserted at the old index before the old one is removed, so it
				// takes over the old item's position.
				aList.insertItemAt(newItem, i);
				aList.removeItem(oldItem);

				return true;
			}

		return false;
	}

	/**
	 * Collect all child nodes that are part of the given base node that are child nodes of
	 * the base node and which are currently marked as expanded.
	 *
	 * @param aVector the vector where the results are to be kept
	 * @param base the base node
	 * @param tree the jtree
	 */
	public static void collectExpandedNodes(Vector aVector, DefaultMutableTreeNode base, JTree tree) {
		// If the base itself is collapsed, nothing is collected at all.
		if (!tree.isExpanded(new TreePath(base.getPath())))
			return;

		aVector.addElement(base);

		for (int i = 0, count = base.getChildCount(); i < count; i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)base.getChildAt(i);

			// The children of a collapsed child are never visited, even if they are marked as
			// expanded.
			if (tree.isExpanded(new TreePath(child.getPath())))
				collectExpandedNodes(aVector, child, tree);
		}
	}

	/**
	 * Replaces the children of a tree node by one placeholder child, to be read again. A node
	 * that was selected stays selected: a structure change of the tree's root clears the
	 * selection, whose folder a file table shows.
	 *
	 * @param tree the tree
	 * @param model the tree's model
	 * @param node the node
	 * @param placeholder the user object of the placeholder child
	 */
	public static void resetNode(JTree tree, DefaultTreeModel model, DefaultMutableTreeNode node, Object placeholder) {
		TreePath path = new TreePath(node.getPath());
		boolean selected = tree.isPathSelected(path);
		node.removeAllChildren();
		node.add(new DefaultMutableTreeNode(placeholder));
		model.nodeStructureChanged(node);
		if (selected)
			tree.addSelectionPath(path);
	}

	/**
	 * Remove all child nodes that are part of the given base node.
	 *
	 * @param base the base node
	 *
	 * @return the number of nodes removed
	 */
	public static int pruneNodes(DefaultMutableTreeNode base) {
		Vector transferQueue = new Vector(0);

		collectNodes(transferQueue, base);
		// The base stays in the tree; only its descendants are counted and detached.
		transferQueue.remove(base);

		int maxLevel = -1;

		// Get maximum node level
		for (DefaultMutableTreeNode element : (Vector<DefaultMutableTreeNode>)transferQueue)
			maxLevel = Math.max(maxLevel, element.getLevel());

		// No descendants means nothing needs to be removed.
		if (maxLevel == -1) return 0;

		// From the highest level, iterate all sub-level nodes and remove nodes
		// starting from bottom hierarchy
		int removed = 0;

		// Nodes are detached from the deepest level upward, so each node's children are already
		// gone before the node itself is removed.
		for (int i = maxLevel; i >= 0; i--)
			for (int j = 0; j < transferQueue.size(); j++) {
				DefaultMutableTreeNode element = (DefaultMutableTreeNode)transferQueue.elementAt(j);

				if (element.getLevel() == i && (DefaultMutableTreeNode)element.getParent() != null) {
					element.removeFromParent();
					removed += 1;

					transferQueue.remove(element);
					// Removing an element shifts the next one into index j, so j is stepped back
					// to check that index again.
					j -= 1;
				}
			}

		transferQueue.removeAllElements();

		return removed;
	}

	/**
	 * Check if given component is a descendant of the given container, following the parent hierarchy.
	 *
	 * @param aWindow the component to check
	 * @param conceptualContainer a parent component in the hierarchy
	 *
	 * @return true if the given container is part of the parent hierarchy
	 */
	public static boolean isDescendantOf(Component aWindow, Container conceptualContainer) {
		// The component itself is not compared; only its ancestors are checked.
		for (Container par = aWindow.getParent(); par != null; par = par.getParent())
			if (conceptualContainer == par)
				return true;

		return false;
	}

	/**
	 * Return the toolbar button from the given toolbar instance that is used for the given ActionCommand.
	 *
	 * @param aToolBar the toolbar
	 * @param actionCommand the action command
	 *
	 * @return the matching button or null if no matching button is included in the toolbar
	 */
	public static AbstractButton getToolBarButton(JToolBar aToolBar, String actionCommand) {
		for (int i = 0; i < aToolBar.getComponentCount(); i++) {
			Component item = aToolBar.getComponentAtIndex(i);

			if (item instanceof AbstractButton) {
				// Buttons without an action command fail here; a button wrapped in a
				// ToolbarStatusPanel is matched by the command of its inner tool component.
				if (((AbstractButton)item).getActionCommand().equals(actionCommand))
					return (AbstractButton)item;
			} else if (item instanceof ToolbarStatusPanel && ((ToolbarStatusPanel)item).getToolComponent() instanceof AbstractButton &&
				((AbstractButton)((ToolbarStatusPanel)item).getToolComponent()).getActionCommand().equals(actionCommand))
				return (AbstractButton)((ToolbarStatusPanel)item).getToolComponent();
		}

		return null;
	}

	/**
	 * Return the ToolbarStatusPanel instance conjoined with the button that has its ActionCommand
	 * identical to the given one.
	 *
	 * @param aToolBar the toolbar
	 * @param actionCommand the action command for which the matching button is
	 *        searched for being part of a ToolbarStatusPanel component
	 *
	 * @return the ToolbarStatusPanel instance or null if no matching item was found
	 */
	public static ToolbarStatusPanel getToolBarItem(JToolBar aToolBar, String actionCommand) {
		for (int i = 0; i < aToolBar.getComponentCount(); i++) {
			Component item = aToolBar.getComponentAtIndex(i);

			if (item instanceof ToolbarStatusPanel && ((ToolbarStatusPanel)item).getToolComponent() instanceof AbstractButton)
				if (((AbstractButton)((ToolbarStatusPanel)item).getToolComponent()).getActionCommand().equals(actionCommand))
					return (ToolbarStatusPanel)item;
		}

		return null;
	}

	/**
	 * Make the label text of all available conjoined ToolbarStatusPanels visible or hidden.
	 *
	 * @param aToolBar the toolbar instance
	 * @param doVisible true to make labels visible
	 */
	public static void setToolBarLabelsVisible(JToolBar aToolBar, boolean doVisible) {
		for (int i = 0; i < aToolBar.getComponentCount(); i++)
			if (aToolBar.getComponentAtIndex(i) instanceof ToolbarStatusPanel)
				((ToolbarStatusPanel)aToolBar.getComponentAtIndex(i)).setStatusVisible(doVisible);
	}

	/**
	 * Installs an key-adapter on the given textfield which prevents any non-number input if needed.
	 *
	 * @param field textfield to install the adapter on
	 * @param acceptDecimal true to accept a number including a decimal comma, else scope is integer only
	 */
	public static void installKeyFilter(JTextField field, boolean acceptDecimal) {
		field.setHorizontalAlignment(JTextField.RIGHT);
		field.addKeyListener(new NumberKeyFilter(acceptDecimal, field));
	}

	/**
	 * Shows an error message in a dialog over the given component.
	 *
	 * @param parent the component the dialog is shown over, may be null
	 * @param message the message
	 */
	public static void errorPopup(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Asks a yes/no question over the given component; the text is read from the given resource
	 * bundle (the key itself is shown when the bundle lacks it).
	 *
	 * @param parent the component the dialog is shown over, may be null
	 * @param bundle the base name of the resource bundle
	 * @param key the key of the question text in the bundle
	 * @param defaultOption JOptionPane.YES_OPTION or NO_OPTION, the button selected at first
	 * @return JOptionPane.YES_OPTION or JOptionPane.NO_OPTION (also when the dialog is closed)
	 */
	public static int questionPopup(Component parent, String bundle, String key, int defaultOption) {
		String text;
		try {
			text = java.util.ResourceBundle.getBundle(bundle).getString(key);
		} catch (java.util.MissingResourceException e) {
			text = key;
		}
		Object[] options = {UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText")};
		int answer = JOptionPane.showOptionDialog(parent, text, UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, options, options[defaultOption == JOptionPane.NO_OPTION ? 1 : 0]);
		return answer == 0 ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
	}

	/**
	 * Blocks or unblocks all mouse and key input to the given root pane while showing the wait cursor;
	 * its glass pane catches the input.
	 *
	 * @param root the root pane to block
	 * @param block true to block, false to unblock
	 */
	public static void blockComponent(JRootPane root, boolean block) {
		Component glass = root.getGlassPane();
		if (block) {
			if (glass.getMouseListeners().length == 0)
				glass.addMouseListener(new java.awt.event.MouseAdapter() {});
			glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			glass.setCursor(Cursor.getDefaultCursor());
		}
		glass.setVisible(block);
	}

	/**
	 * Attach a popup menu to the given component.
	 *
	 * @param aComponent the component to have the menu listener applied
	 * @param aMenu the menu to pop up the given component starting from the mouse cursor position
	 */
	public static void attachPopupMenu(Component aComponent, JPopupMenu aMenu) {
		aComponent.addMouseListener(new PopupMenuMouseListener(aMenu));
	}

	/**
	 * Open the given File using the default system application.
	 *
	 * @param target the target to open
	 * @param currentCaller the caller component
	 * @param refBar a status bar where to show the status of the operation or null
	 */
	public static void openFile(File target, Component currentCaller, StatusBar refBar) {
		// Without desktop support the call returns silently without any message.
		if (!Desktop.isDesktopSupported())
			return;

		Cursor previous = null;

		try {
			if (currentCaller != null) {
				// The previous cursor is saved so the finally block can restore it, even when
				// opening fails.
				previous = currentCaller.getCursor();

				currentCaller.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}

			CommonsCore.logMessage(Level.CONFIG, "Opening target file " + target);

			if (refBar != null) {
				// Each backslash in the path is doubled before it is inserted into the message.
				// Example: C:\a becomes C:\\a.
				String file = target.getAbsolutePath().replaceAll("([\\\\])", "\\\\\\\\");

				refBar.showMessage(CommonsCore.getDefaultTextWithArgs(GuiUtils.class, "MESSAGE_SYSTEM_OPEN",
					new String[]{"(%file%)"}, new String[]{file}),
					MessageLabel.informationIcon, 10000);
			}

			// Any failure of the operating system call is swallowed, so the caller cannot tell
			// whether opening succeeded.
			Desktop.getDesktop().open(target);
		} catch (Exception e) {
		} finally {
			if (currentCaller != null)
				currentCaller.setCursor(previous);
		}
	}

	/**
	 * Open the given URL using the default system browser.
	 *
	 * @param target the target to open
	 * @param currentCaller the caller component
	 * @param refBar a status bar where to show the status of the operation or null
	 */
	public static void openUrl(FileObject target, Component currentCaller, StatusBar refBar) {
		if (!Desktop.isDesktopSupported())
			return;

		// Without browse support the call also returns silently.
		if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			return;

		Cursor previous = null;

		try {
			if (currentCaller != null) {
				previous = currentCaller.getCursor();

				currentCaller.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}

			CommonsCore.logMessage(Level.CONFIG, "Opening target URL " + target);

			if (refBar != null)
				refBar.showMessage(CommonsCore.getDefaultTextWithArgs(GuiUtils.class, "MESSAGE_SYSTEM_OPEN",
					new String[]{"(%file%)"}, new String[]{target.getURL().toExternalForm()}),
					MessageLabel.informationIcon, 10000);

			Desktop.getDesktop().browse(target.getURL().toURI());
		} catch (Exception e) {
		} finally {
			if (currentCaller != null)
				currentCaller.setCursor(previous);
		}
	}

	/**
	 * Open the given stream as a file by copying the stream to the local file system next to the given
	 * file, using the default system application.
	 * <p/>
	 * If deleteOnExit is true, deleteOnExit is called for the file if the
	 * creation was successful.
	 *
	 * @param refFile the reference file or directory where to create the temp file
	 * @param stream the source stream to be copied
	 * @param currentCaller the caller component
	 * @param deleteOnExit true for delete on exit
	 * @param openCmd passed on to the temporary file creation
	 */
	public static void openStreamAsFile(File refFile, InputStream stream, Component currentCaller, boolean deleteOnExit, String openCmd) {
		// A null temp file means copying failed, and nothing is opened.
		File temp = FileUtils.createTempFile(refFile.isDirectory() ? refFile : refFile.getParentFile(), stream, openCmd);

		if (temp != null) {
			openFile(temp, currentCaller, null);

			// The file is only marked for deletion at JVM exit, so it stays available to the
			// external application while this process runs.
			if (deleteOnExit) temp.deleteOnExit();
		}
	}

	/**
	 * Edit the given stream as a file by copying the stream to the local file system next to the given
	 * file, using the default system application.
	 * <p/>
	 * If deleteOnExit is true, deleteOnExit is called for the file if the
	 * creation was successful.
	 *
	 * @param refFile the reference file or directory where to create the temp file
	 * @param stream the source stream to be copied
	 * @param currentCaller the caller component
	 * @param deleteOnExit true for delete on exit
	 * @param editCmd passed on to the temporary file creation
	 */
	public static void editStreamAsFile(File refFile, InputStream stream, Component currentCaller, boolean deleteOnExit, String editCmd) {
		File temp = FileUtils.createTempFile(refFile.isDirectory() ? refFile : refFile.getParentFile(), stream, editCmd);

		if (temp != null) {
			CommonsCore.logMessage(Level.CONFIG, "Opening target file " + temp);

			editFile(temp, currentCaller, null);

			if (deleteOnExit) temp.deleteOnExit();
		}
	}

	/**
	 * Edit the given File using the default system application.
	 *
	 * @param target the target to edit
	 * @param currentCaller the caller component
	 * @param refBar a status bar where to show the status of the operation or null
	 */
	public static void editFile(File target, Component currentCaller, StatusBar refBar) {
		if (!Desktop.isDesktopSupported())
			return;

		Cursor previous = null;

		try {
			if (currentCaller != null) {
				previous = currentCaller.getCursor();

				currentCaller.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}

			CommonsCore.logMessage(Level.CONFIG, "Editing target file " + target);

			if (refBar != null) {
				String file = target.getAbsolutePath().replaceAll("([\\\\])", "\\\\\\\\");

				refBar.showMessage(CommonsCore.getDefaultTextWithArgs(GuiUtils.class, "MESSAGE_SYSTEM_EDIT",
					new String[]{"(%file%)"}, new String[]{file}),
					MessageLabel.informationIcon, 10000);
			}

			Desktop.getDesktop().edit(target);
		} catch (Exception e) {
		} finally {
			if (currentCaller != null)
				currentCaller.setCursor(previous);
		}
	}

	/**
	 * Edit the given URL using the default system application; currently does nothing.
	 *
	 * @param target the target to edit
	 * @param currentCaller the caller component
	 * @param refBar a status bar where to show the status of the operation or null
	 */
	public static void editUrl(FileObject target, Component currentCaller, StatusBar refBar) {
		if (!Desktop.isDesktopSupported())
			return;
	}

	/**
	 * Return true if the given thread represents the AWT EventQueue thread.
	 *
	 * @param aThread a thread instance
	 *
	 * @return true if the given thread is presumably the AWT event dispatching thread
	 */
	public static boolean isAwtEventQueueThread(Thread aThread) {
		// This matches thread names such as "AWT-EventQueue-0"; the check relies only on the
		// thread name.
		return StringUtils2.matchesRegex(aThread.getName(), "(AWT[\\-]EventQueue[\\-][0-9]+)");
	}

	/**
	 * Try to find the given AWT event queue thread and return the instance.
	 *
	 * @return a thread instance or null if no event queue (GUI) thread was found
	 */
	public static Thread findAwtEventQueueThread() {
		Vector<Thread> threads = (Vector<Thread>)ThreadUtils.findThreadsByName(null);

		for (Thread thread : threads)
			if (isAwtEventQueueThread(thread))
				return thread;

		return null;
	}

	/**
	 * Create and return a solid-colored image instance.
	 *
	 * @param aWidth the image width
	 * @param aHeight the image height
	 * @param color the fill color
	 *
	 * @return a solid-colored image instance
	 */
	public static BufferedImage createSolidImage(int aWidth, int aHeight, Color color) {
		BufferedImage image = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D)image.getGraphics();

		g.setColor(color);
		g.fillRect(0, 0, aWidth, aHeight);

		return image;
	}

	/**
	 * Scroll, such that the row with the given index is visible in the JTable's viewport.
	 *
	 * @param aTable the table container
	 * @param targetRow the index of the row to scroll to
	 */
	public static void scrollRowToVisible(JTable aTable, int targetRow) {
		JViewport list = (JViewport)aTable.getParent();

		// The parent must be a JViewport, or this cast throws.
		list.scrollRectToVisible(aTable.getCellRect(targetRow, 0, true));

		// The table is painted right away instead of waiting for a later repaint request.
		aTable.update(aTable.getGraphics());
	}

	/**
	 * Register event listeners which can be used to manage checkboxes (all-none-this)
	 * via a popup menu.
	 *
	 * @param vChecks the vector where the row header components are kept as indexed elements
	 */
	public static void installCheckBoxSelectionMenu(Vector vChecks) {
		final JPopupMenu contextMenu = new JPopupMenu();
		final JMenuItem menuAll = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_ALL"));
		final JMenuItem menuNone = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_NONE"));
		final JMenuItem menuThis = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_THIS"));

		contextMenu.add(menuAll);
		contextMenu.add(menuNone);
		contextMenu.add(menuThis);

		// Defining and adding the menu actions for the checks
		final ActionListener menuActions = (ActionEvent e) -> {
			Object menu = e.getSource();
			JMenuItem source = (JMenuItem)menu;
			int count = vChecks.size();

			for (int i = 0; i < count; i++)
				if (vChecks.elementAt(i) instanceof JCheckBox) {
					JCheckBox c = (JCheckBox)vChecks.elementAt(i);

					// "All" selects every box, while "none" and "this" first clear every box.
					c.setSelected(menu == menuAll);

					// For "this", the item's action command must hold the row index as a decimal
					// string; the box at that index is then selected again.
					if (menu == menuThis && Integer.parseInt(source.getActionCommand()) == i)
						c.setSelected(true);
				}
		};

		menuAll.addActionListener(menuActions);
		menuNone.addActionListener(menuActions);
		menuThis.addActionListener(menuActions);

		// Add the menu listener dispatcher to all normal checkboxes
		final RowPopupMouseAdapter pma = new RowPopupMouseAdapter(vChecks, menuAll, menuNone, menuThis, contextMenu);

		// Only the JCheckBox elements receive the popup listener, and their indices in the vector
		// are the row indices used above.
		for (int i = 0, max = vChecks.size(); i < max; i++)
			if (vChecks.elementAt(i) instanceof JCheckBox)
				((JCheckBox)vChecks.elementAt(i)).addMouseListener(pma);
	}

	/**
	 * Iterate over all components and recalculate their preferred size to have all elements reach
	 * the size of the widest preferred width element.
	 *
	 * @param comps the components to synchronize
	 */
	public static void equalizePreferredWidth(Component... comps) {
		// With no components given, nothing is changed.
		int maxWidth = -1;

		// First computing the max component width
		for (Component element : comps)
			maxWidth = Math.max(maxWidth, element.getPreferredSize().width + 2);

		// Then setting the width of all components to max
		for (Component element : comps)
			element.setPreferredSize(new Dimension(maxWidth, element.getPreferredSize().height));
	}

	/**
	 * Return the color as a String which can be interpreted to create a new hex-eq color.
	 *
	 * @param color the color to translate
	 *
	 * @return the hex string
	 */
	public static String toHexString(Color color) {
		String red = Integer.toHexString(color.getRed()).toUpperCase();

		// Each channel is padded to two upper-case hex digits. Example: Color(5, 160, 255) gives
		// "#05A0FF".
		if (red.length() == 1) red = "0" + red;

		String green = Integer.toHexString(color.getGreen()).toUpperCase();

		if (green.length() == 1) green = "0" + green;

		String blue = Integer.toHexString(color.getBlue()).toUpperCase();

		if (blue.length() == 1) blue = "0" + blue;

		return "#" + red + green + blue;
	}

	/**
	 * Pack all the columns of the given table to their preferred width as returned by
	 * the associated renderer's getTableCellRendererComponent() method. If margin is 0,
	 * the columns are sized to have their preferred width from the renderer.
	 * If margin is set to e.g. 10, the column width of all columns are increased by 10.
	 *
	 * @param table the table to be packed
	 * @param margin extra width added to each column, must be >= 0
	 */
	public static void packColumns(JTable table, int margin) {
		// A negative margin throws before anything is measured.
		if (margin < 0)
			throw new IllegalArgumentException("Margin must be a value >= 0");

		TableModel model = table.getModel();
		int colCount = model.getColumnCount();
		int rowCount = model.getRowCount();
		JTableHeader header = table.getTableHeader();

		// Get column headers first
		for (int i = 0; i < colCount; i++) {
			int prefW = 0;
			TableCellRenderer headerRenderer = header.getDefaultRenderer();

			// The header width, plus the margin, is the lower bound for the column width.
			if (headerRenderer != null)
				prefW = (int)headerRenderer.getTableCellRendererComponent(table, model.getColumnName(i), false,
					false, 0, i).getPreferredSize().getWidth() + margin;

			TableCellRenderer colRenderer = table.getDefaultRenderer(table.getColumnClass(i));

			if (colRenderer != null) {
				for (int j = 0; j < rowCount; j++) {
					Object obj = table.getValueAt(j, i);

					// Null cells are skipped; every other cell may only widen the column.
					if (obj != null)
						prefW = Math.max(prefW, (int)colRenderer.getTableCellRendererComponent(table, obj, false, false, j, i)
							.getPreferredSize().getWidth() + margin);
				}

				// The width is only set when a renderer exists for the column class; otherwise the
				// column keeps its current width.
				table.getColumnModel().getColumn(i).setPreferredWidth(prefW);
			}
		}
	}

	/**
	 * Insert popup menu items from the given toolbar in the given popup menu such that
	 * all buttons shown are selectable from the popup as menu item entries.
	 *
	 * @param aPopupMenu the popup menu to register onto
	 * @param fromToolBar the toolbar to be looked-up for JButton components
	 * @param removeSelected true to also add the toolbar's separators to the popup
	 */
	public static void addToolBarItemsToPopup(JPopupMenu aPopupMenu, JToolBar fromToolBar, boolean removeSelected) {
		for (int i = 0, count = fromToolBar.getComponentCount(); i < count; i++) {
			Component tool = fromToolBar.getComponentAtIndex(i);

			if (tool instanceof DropDownButton) {
				MenuEntry[] items = ((DropDownButton)tool).getItems();

				for (MenuEntry item : items)
					addActionToMenu((DropDownButton)tool, aPopupMenu, item);
			} else if (tool instanceof JButton) {
				JButton but = (JButton)tool;
				JMenuItem jitem = new JMenuItem();

				// The menu text comes from the button's component name, not from its label text.
				jitem.setText(but.getName());
				jitem.setEnabled(but.isEnabled()); // Use current enable state
				jitem.setActionCommand(but.getActionCommand());

				if (but.getIcon() != null)
					jitem.setIcon(getIconOfSize((ImageIcon)but.getIcon(), 16));

				ActionListener[] actions = but.getActionListeners();

				for (ActionListener action : actions)
					jitem.addActionListener(action);

				aPopupMenu.add(jitem);
			} else if (!(tool instanceof JToggleButton) && tool instanceof JSeparator && removeSelected) aPopupMenu.addSeparator();
		}
	}

	/**
	 * Add the given menu entry to the parent menu/popup menu as menu item. If entry is
	 * a SubMenuEntry instance, a JMenu is composed instead of a JMenuItem.
	 */
	private static void addActionToMenu(DropDownButton dropDown, Container parentMenu, MenuEntry entry) {
		// Separators are compared by identity against the shared MenuEntry.SEPARATOR instance.
		if (entry == MenuEntry.SEPARATOR) {
			if (parentMenu instanceof JPopupMenu) ((JPopupMenu)parentMenu).addSeparator();
			else ((JMenu)parentMenu).addSeparator();
		} else if (entry instanceof SubMenuEntry) {
			SubMenuEntry toolItem = (SubMenuEntry)entry;
			JMenu jMenu = new JMenu();

			jMenu.setText(toolItem.getText());
			parentMenu.add(jMenu);

			MenuEntry[] items = toolItem.getChildren();

			for (MenuEntry item : items)
				addActionToMenu(dropDown, jMenu, item);
		} else {
			MenuEntry toolItem = entry;
			JMenuItem jitem = new JMenuItem();

			jitem.setText(toolItem.getText());
			jitem.setActionCommand(toolItem.getActionCommand());

			SelectionFilter sf = toolItem.getSelectionFilter();

			// A selection filter decides the enabled state from the entry's component; without a
			// filter the item follows the drop-down button.
			jitem.setEnabled(sf != null ? sf.acceptSelection(toolItem.getComponent()) : dropDown.isEnabled());

			if (toolItem.getIcon() != null)
				jitem.setIcon(getIconOfSize(toolItem.getIcon(), 16));

			// Every generated item receives the listeners of the drop-down button, so the
			// listeners must tell entries apart by the action command.
			ActionListener[] actions = dropDown.getActionListeners();

			for (ActionListener action : actions)
				jitem.addActionListener(action);

			parentMenu.add(jitem);
		}
	}

	/**
	 * Insert menu items from the given toolbar in the given menu.
	 *
	 * @param aMenu the menu to append the items to
	 * @param fromToolBar the toolbar to be looked-up for JButton components
	 * @param removeSelected true to also add the toolbar's separators to the menu
	 */
	public static void addToolBarItemsToMenu(JMenu aMenu, JToolBar fromToolBar, boolean removeSelected) {
		for (int i = 0, count = fromToolBar.getComponentCount(); i < count; i++) {
			Component tool = fromToolBar.getComponentAtIndex(i);

			if (tool instanceof DropDownButton) {
				MenuEntry[] items = ((DropDownButton)tool).getItems();

				for (MenuEntry item : items)
					addActionToMenu((DropDownButton)tool, aMenu, item);
			} else if (tool instanceof JButton) {
				JButton but = (JButton)tool;
				JMenuItem jitem = new JMenuItem();

				jitem.setText(but.getName());
				jitem.setEnabled(but.isEnabled()); // Use current enable state
				jitem.setActionCommand(but.getActionCommand());

				if (but.getIcon() != null)
					jitem.setIcon(getIconOfSize((ImageIcon)but.getIcon(), 16));

				ActionListener[] actions = but.getActionListeners();

				for (ActionListener action : actions)
					jitem.addActionListener(action);

				aMenu.add(jitem);
			} else if (!(tool instanceof JToggleButton) && tool instanceof JSeparator && removeSelected) aMenu.addSeparator();
		}
	}

	/**
	 * Create and return a hashtable instance which keeps column index mapped against
	 * column preferred width for the given table.
	 *
	 * @param table the table to get column widths from
	 *
	 * @return a key/value mapping of column index/preferred width
	 */
	public static Hashtable getColumnWidths(JTable table) {
		Hashtable table_column_widths = new Hashtable(0);
		TableColumnModel column_model = table.getColumnModel();

		for (int column = 0; column < column_model.getColumnCount(); column++) {
			int table_width = column_model.getColumn(column).getPreferredWidth();

			// Store Integer instances
			table_column_widths.put(column, table_width);
		}

		return table_column_widths;
	}

	/**
	 * Invoke setEnabled on all components residing inside the given parent container.
	 *
	 * @param parent the parent container
	 * @param enabled the flag to set for all components
	 */
	public static void setEnabledRecursive(Container parent, boolean enabled) {
		Vector comps = new Vector(0);
		collectComponents(parent, comps, null);

		for (int count = comps.size(), i = 0; i < count; i++) {
			Component comp = (Component)comps.elementAt(i);

			comp.setEnabled(enabled);
		}

		comps.removeAllElements();
	}

	/**
	 * Invoke setEnabled on all components residing inside the given parent container,
	 * except for components of the given classes.
	 *
	 * @param parent the parent container
	 * @param enabled the flag to set for all components
	 * @param excepts the component classes to leave untouched
	 */
	public static void setEnabledRecursiveExcept(Container parent, boolean enabled, Class[] excepts) {
		Vector comps = new Vector(0);
		collectComponents(parent, comps, null);

		for (int count = comps.size(), i = 0; i < count; i++) {
			Component comp = (Component)comps.elementAt(i);

			// Classes are matched exactly, so subclasses of an excepted class are still changed.
			if (!Utils.arrayContains(comp.getClass(), excepts))
				comp.setEnabled(enabled);
		}

		comps.removeAllElements();
	}

	/**
	 * Return the size in pixels of a TableLayout instance's column, considering the
	 * underlying container's current resize over the column sizing.
	 *
	 * @param layout the table layout instance
	 * @param column the table layout's column index
	 * @return integer value of group's column size in pixels
	 * @throws IllegalArgumentException If column was not a valid column index
	 */
	public static int getColumnSize(TableLayout layout, int column) {
		if (layout == null) throw new NullPointerException();
		// The index is checked against the column specification before the computed sizes are
		// read.
		if (column < 0 || column >= layout.getColumn().length) throw new IllegalArgumentException("Column index " + column + " is invalid");

		int[][] colWidth = null;

		try {
			// Accessing protected field needed
			colWidth = (int[][])FieldAccessor.getFieldValue(layout, "crSize");

			return colWidth[0][column];
		} catch (Exception e) {
			CommonsCore.logException(e);
			// A reflection failure is logged and turned into an IllegalArgumentException.
			throw new IllegalArgumentException("Column size could not be accessed");
		}
	}

	/**
	 * Align the columns of several TableLayout containers, such that the summed width of the first
	 * columns of each container is equal; the difference is added to the resizable column of each.
	 *
	 * @param tableColSpecs the column specifications, one per TableLayout instance
	 */
	public static void alignLayoutColumns(TableColumnSpec[] tableColSpecs) {
		int maxWidth = 0;

		// First, layout all containers to actually correct initial container sizes
		// Starting off by finding the maximum width to which all containers will be adjusted
		for (TableColumnSpec tableColSpec : tableColSpecs)
			tableColSpec.layout.layoutContainer(tableColSpec.container);

		for (TableColumnSpec tableColSpec : tableColSpecs) {
			{
				int width = 0;

				// Get maximum TableLayout column size
				for (int col = 0; col < tableColSpec.columnAlign; col++)
					width += getColumnSize(tableColSpec.layout, col);

				maxWidth = Math.max(maxWidth, width);
			}
		}

		for (TableColumnSpec tableColSpec : tableColSpecs) {
			int width = 0;

			for (int col = 0; col < tableColSpec.columnAlign; col++)
				width += getColumnSize(tableColSpec.layout, col);

			double[] cols = tableColSpec.layout.getColumn();

			// The resize column becomes a fixed pixel size plus the difference. Example: a sum of
			// 80 against a maximum of 100 widens that column by 20.
			cols[tableColSpec.columnResize] = getColumnSize(tableColSpec.layout, tableColSpec.columnResize) + (maxWidth - width);

			tableColSpec.layout.setColumn(cols);
		}

		// Relayout all containers to make changes visible to user
		for (TableColumnSpec tableColSpec : tableColSpecs) {
			tableColSpec.layout.layoutContainer(tableColSpec.container);

			if (tableColSpec.container.isShowing())
				tableColSpec.container.repaint();
		}
	}

	/**
	 * Register for the "enabled" property of the given source component. Whenever the source's
	 * enabled state changes, the destination component receives the same state.
	 *
	 * @param source the source component to register to
	 * @param destComp enabled state targets to be synced with source
	 *
	 * @return the listener registered on the source component which can be used to remove this listener later
	 */
	public static PropertyChangeListener bindEnabledState(final Component source, final Component destComp) {
		PropertyChangeListener listener = (PropertyChangeEvent evt) -> {
			// Only "enabled" changes are forwarded, and the target receives the source's current
			// state, not the event value.
			if (evt.getPropertyName().equals("enabled"))
				destComp.setEnabled(source.isEnabled());
		};

		source.addPropertyChangeListener(listener);

		return listener;
	}

	/**
	 * Ensures that, when edit component is being focused, that hitting enter key will
	 * invoke the given button's action command event.
	 *
	 * @param aButton the button to be registered
	 * @param editComponent the text component to which to assign this
	 *        listener to
	 */
	public static void bindKeyToButton(JTextComponent editComponent, final AbstractButton aButton) {
		bindKeyToButton(aButton, editComponent);
	}

	/**
	 * Ensures that, when edit component is being focused, that hitting enter key will
	 * invoke the given button's action command event.
	 *
	 * @param aButton the button to be registered
	 * @param editComponents the text components to which to assign this
	 *        listener to
	 */
	public static void bindKeyToButton(final AbstractButton aButton, JTextComponent... editComponents) {
		// A null button throws at once instead of failing later on a key press.
		if (aButton == null)
			throw new NullPointerException();

		EnterKeyClicker listener = new EnterKeyClicker(aButton);

		// Add the created key listener to all components
		for (JTextComponent element : editComponents)
			element.addKeyListener(listener);
	}

	/**
	 * Ensures that, when edit component is being focused, that hitting enter key will
	 * invoke the given runnable's run command.
	 *
	 * @param aRunnable the runnable to be registered
	 * @param editComponent the text component to which to assign this listener to
	 */
	public static void bindKeyToRunnable(JTextComponent editComponent, final Runnable aRunnable) {
		bindKeyToRunnable(aRunnable, editComponent);
	}

	/**
	 * Ensures that, when edit component is being focused, that hitting enter key will
	 * invoke the given runnable's run command.
	 *
	 * @param aRunnable the runnable to be registered
	 * @param editComponents the text components to which to assign this listener to
	 */
	public static void bindKeyToRunnable(final Runnable aRunnable, JTextComponent... editComponents) {
		if (aRunnable == null)
			throw new NullPointerException();

		EnterKeyRunner listener = new EnterKeyRunner(aRunnable);

		// Add the created key listener to all components
		for (JTextComponent element : editComponents)
			element.addKeyListener(listener);
	}

	/**
	 * Add a focus listener to the given text component.
	 *
	 * @param component the component
	 *
	 * @return the listener assigned to the given field
	 *
	 * @see GuiUtils#removeClearOnFocusListener(JTextComponent)
	 */
	public static FocusListener addClearOnFocusListener(JTextComponent component) {
		SelectAllOnFocus listener = new SelectAllOnFocus();

		component.addFocusListener(listener);

		return listener;
	}

	/**
	 * Remove the focus listeners added by addClearOnFocusListener from the given field.
	 *
	 * @param comp the component
	 *
	 * @see GuiUtils#addClearOnFocusListener(JTextComponent)
	 */
	public static void removeClearOnFocusListener(JTextComponent comp) {
		// Every SelectAllOnFocus listener is removed, including ones not added through
		// addClearOnFocusListener.
		Arrays.stream(comp.getFocusListeners()).filter(ffl -> ffl instanceof SelectAllOnFocus).forEach(comp::removeFocusListener);
	}

	/**
	 * Adds a light-gray placeholder text for the given text component and registers a focus listener handling it.
	 *
	 * @param comp the component
	 * @param text the placeholder text
	 *
	 * @return a reference to the added listener (this can be removed again if needed)
	 */
	public static FocusListener addPlaceholder(JTextComponent comp, String text) {
		// The placeholder state is recognised only by this exact Color.LIGHT_GRAY instance as the
		// foreground.
		comp.setForeground(Color.LIGHT_GRAY);
		comp.setText(text);

		ClearOnFocusListener listener = new ClearOnFocusListener(comp);

		comp.addFocusListener(listener);

		return listener;
	}

	/**
	 * Indicate, whether a placeholder is currently shown.
	 *
	 * @param comp the textfield
	 *
	 * @return true if the placeholder is currently rendered for the given text field, by means of the colored font of the text
	 */
	public static boolean isPlaceholderShown(JTextComponent comp) {
		// This compares by identity, so an equal but separate light-gray Color is not recognised
		// as a placeholder.
		return comp.getForeground() == Color.LIGHT_GRAY;
	}

	/**
	 * Calculates a new icon with the given size and the same name. If the icon is not found it returns null.
	 *
	 * @param icon image icon to be scaled to given size
	 * @param iconSize 16, 24, 32, 48, 128 size
	 *
	 * @return image icon
	 */
	public static ImageIcon getIconOfSize(ImageIcon icon, int iconSize) {
		try {
			// Only a description ending in _16, _24, _32, _48 or _128 followed by .png gets its
			// size replaced. Example: "a_16.png" with size 32 becomes "a_32.png"; any other
			// description is looked up unchanged.
			return IconCache.getIconOrDefault(icon.getDescription().replaceFirst("(_(16|24|32|48|128)[\\.]png$)", "_" + iconSize + ".png"), null);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		return null;
	}

	/**
	 * Calculates a new icon with the given size and the same name. If the icon is not found it returns input.
	 *
	 * @param icon image icon to be scaled to given size
	 * @param iconSize 16, 24, 32, 48, 128 size
	 *
	 * @return image icon
	 */
	public static ImageIcon getIconOfSizeWithFallback(ImageIcon icon, int iconSize) {
		try {
			// On a cache miss the given icon is returned; only an exception gives null.
			return IconCache.getIconOrDefault(icon.getDescription().replaceFirst("(_(16|24|32|48|128)[\\.]png$)", "_" + iconSize + ".png"), icon);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		return null;
	}

	/**
	 * Create and return the text as HTML code which inserts the given image on the left of the text, in a
	 * separate cell.
	 *
	 * @param text the text
	 * @param icon the icon to translate into <img> tag
	 *
	 * @return a string containing html markup
	 */
	public static String toHtmlWithIcon(String text, ImageIcon icon) {
		// If the description cannot be read, the URL of the empty icon is used as the image
		// source.
		String descr = String.valueOf(emptyIconUrl);

		try {
			descr = icon.getDescription();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		// The text is inserted without escaping, so HTML inside it is rendered as markup.
		return "<html><table border='0' cellspacing='0' cellpadding='0'><tr><td align='center'>&nbsp;<img src='" + descr +
			"'/></td><td align='center'>&nbsp;" + text +
			"</td></tr></table></html>";
	}

	/**
	 * Log all known registered component input maps.
	 *
	 * @param component the component
	 */
	public static void logInputMaps(JComponent component) {
		InputMap inputMap = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke[] keyStroke = inputMap.keys();

		// Each of the three input-map scopes is logged in turn.
		if (keyStroke != null) {
			for (KeyStroke ks : keyStroke)
				CommonsCore.logWithPrefix(Level.CONFIG, "WHEN_IN_FOCUSED_WINDOW: " + ks.toString() + " " + inputMap.get(ks));
		} else
			CommonsCore.logWithPrefix(Level.CONFIG, "WHEN_IN_FOCUSED_WINDOW: none");

		inputMap = component.getInputMap(JComponent.WHEN_FOCUSED);
		keyStroke = inputMap.keys();

		if (keyStroke != null) {
			for (KeyStroke ks : keyStroke)
				CommonsCore.logWithPrefix(Level.CONFIG, "WHEN_FOCUSED: " + ks.toString() + " " + inputMap.get(ks));
		} else
			CommonsCore.logWithPrefix(Level.CONFIG, "WHEN_FOCUSED: none");

		inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		keyStroke = inputMap.keys();

		if (keyStroke != null) {
			for (KeyStroke ks : keyStroke)
				CommonsCore.logWithPrefix(Level.CONFIG, "WHEN_ANCESTOR_OF_FOCUSED_COMPONENT: " + ks.toString() + " " + inputMap.get(ks));
		} else
			CommonsCore.logWithPrefix(Level.CONFIG, "WHEN_ANCESTOR_OF_FOCUSED_COMPONENT: none");
	}

	/**
	 * Use given values collection to select the related item indices inside the related given list.
	 *
	 * @param list the list to select the items for
	 * @param v the vector of items known for the given list
	 * @param values the values collection to be searched for all given values in the items vector
	 *
	 * @see JList#setSelectedIndices(int[])
	 */
	public static void selectListItems(JList list, Vector v, Object[] values) {
		int[] selection = new int[0];

		// Values that are not in the vector are skipped, so the selection may hold fewer indices
		// than values.
		for (Object value : values) {
			int index = v.indexOf(value);

			if (index >= 0)
				selection = (int[])Utils.appendElement(selection, index);
		}

		list.setSelectedIndices(selection);
	}

	/**
	 * Indicate whether the text field is enabled, editable, but still has no sufficient text to declare
	 * as valid information.
	 *
	 * @param field the field to mark as erroneous
	 *
	 * @return true if the field has no text and is editable
	 *
	 * @see GuiUtils#setFieldErrorState(JTextField, boolean)
	 */
	public static boolean markFieldIfEmpty(JTextField field) {
		// A disabled or read-only field is never marked, even when it is empty; text made only of
		// whitespace counts as empty.
		boolean isInvalid = field.isEnabled() && field.isEditable() && field.getText().trim().isEmpty();

		setFieldErrorState(field, isInvalid);

		return isInvalid;
	}

	/**
	 * Sets the state of the given text field to a valid or invalid state.
	 * <p/>
	 * While a false state uses default input widget color settings, the active state of the field
	 * uses the colors defined with UI manager settings
	 * keys "ui.lf.TextField.errorBackground" and "ui.lf.TextField.errorForeground".
	 *
	 * @param field the field to mark as erroneous
	 * @param state true if the field is considered having erroneous state
	 */
	public static void setFieldErrorState(JTextField field, boolean state) {
		UIDefaults defaults = UIManager.getDefaults();

		// The look-and-feel default colors are used to reset the field when the error state is
		// cleared.
		Color bg = defaults.getColor("TextField.background"), bf = defaults.getColor("TextField.foreground");

		if (state) {
			bg = UIManager.getDefaults().getColor("ui.lf.TextField.errorBackground");
			bf = UIManager.getDefaults().getColor("ui.lf.TextField.errorForeground");
		}

		field.setBackground(bg);
		field.setForeground(bf);
	}

	/**
	 * Sets the state of the given editor pane to a valid or invalid state.
	 * <p/>
	 * While a false state uses default input widget color settings, the active state of the pane
	 * uses the colors defined with UI manager settings
	 * keys "ui.lf.TextField.errorBackground" and "ui.lf.TextField.errorForeground".
	 *
	 * @param pane the editor to mark as erroneous
	 * @param state true if the editor is considered having erroneous state
	 */
	public static void setEditorErrorState(JEditorPane pane, boolean state) {
		UIDefaults defaults = UIManager.getDefaults();

		Color bg = defaults.getColor("EditorPane.background"), bf = defaults.getColor("EditorPane.foreground");

		if (state) {
			bg = UIManager.getDefaults().getColor("ui.lf.TextField.errorBackground");
			bf = UIManager.getDefaults().getColor("ui.lf.TextField.errorForeground");
		}

		pane.setBackground(bg);
		pane.setForeground(bf);
	}

	/**
	 * Sets the state of the given text area to a valid or invalid state.
	 * <p/>
	 * While a false state uses default input widget color settings, the active state of the area
	 * uses the colors defined with UI manager settings
	 * keys "ui.lf.TextField.errorBackground" and "ui.lf.TextField.errorForeground".
	 *
	 * @param area the area to mark as erroneous
	 * @param state true if the area is considered having erroneous state
	 */
	public static void setTextAreaErrorState(JTextArea area, boolean state) {
		UIDefaults defaults = UIManager.getDefaults();

		Color bg = defaults.getColor("TextArea.background"), bf = defaults.getColor("TextArea.foreground");

		if (state) {
			bg = UIManager.getDefaults().getColor("ui.lf.TextField.errorBackground");
			bf = UIManager.getDefaults().getColor("ui.lf.TextField.errorForeground");
		}

		area.setBackground(bg);
		area.setForeground(bf);
	}

	/**
	 * Log which event flags are part of the given event.
	 *
	 * @param event the AWT event instance
	 *
	 * @see AWTEvent#getID()
	 */
	public static void logEventType(AWTEvent event) {
		long id = event.getID();
		DelimitedBuilder db = new DelimitedBuilder("|");

		// Each mask is tested by AND-ing it with the event ID, not with an event mask, so several
		// names may be listed for one ID.
		if ((id & AWTEvent.COMPONENT_EVENT_MASK) == AWTEvent.COMPONENT_EVENT_MASK) db.append("COMPONENT_EVENT_MASK");

		if ((id & AWTEvent.CONTAINER_EVENT_MASK) == AWTEvent.CONTAINER_EVENT_MASK) db.append("CONTAINER_EVENT_MASK");

		if ((id & AWTEvent.FOCUS_EVENT_MASK) == AWTEvent.FOCUS_EVENT_MASK) db.append("FOCUS_EVENT_MASK");

		if ((id & AWTEvent.KEY_EVENT_MASK) == AWTEvent.KEY_EVENT_MASK) db.append("KEY_EVENT_MASK");

		if ((id & AWTEvent.MOUSE_EVENT_MASK) == AWTEvent.MOUSE_EVENT_MASK) db.append("MOUSE_EVENT_MASK");

		if ((id & AWTEvent.MOUSE_MOTION_EVENT_MASK) == AWTEvent.MOUSE_MOTION_EVENT_MASK) db.append("MOUSE_MOTION_EVENT_MASK");

		if ((id & AWTEvent.WINDOW_EVENT_MASK) == AWTEvent.WINDOW_EVENT_MASK) db.append("WINDOW_EVENT_MASK");

		if ((id & AWTEvent.ACTION_EVENT_MASK) == AWTEvent.ACTION_EVENT_MASK) db.append("ACTION_EVENT_MASK");

		if ((id & AWTEvent.ADJUSTMENT_EVENT_MASK) == AWTEvent.ADJUSTMENT_EVENT_MASK) db.append("ADJUSTMENT_EVENT_MASK");

		if ((id & AWTEvent.ITEM_EVENT_MASK) == AWTEvent.ITEM_EVENT_MASK) db.append("ITEM_EVENT_MASK");

		if ((id & AWTEvent.TEXT_EVENT_MASK) == AWTEvent.TEXT_EVENT_MASK) db.append("TEXT_EVENT_MASK");

		if ((id & AWTEvent.INPUT_METHOD_EVENT_MASK) == AWTEvent.INPUT_METHOD_EVENT_MASK) db.append("INPUT_METHOD_EVENT_MASK");

		if ((id & AWTEvent.PAINT_EVENT_MASK) == AWTEvent.PAINT_EVENT_MASK) db.append("PAINT_EVENT_MASK");

		if ((id & AWTEvent.INVOCATION_EVENT_MASK) == AWTEvent.INVOCATION_EVENT_MASK) db.append("INVOCATION_EVENT_MASK");

		if ((id & AWTEvent.HIERARCHY_EVENT_MASK) == AWTEvent.HIERARCHY_EVENT_MASK) db.append("HIERARCHY_EVENT_MASK");

		if ((id & AWTEvent.HIERARCHY_BOUNDS_EVENT_MASK) == AWTEvent.HIERARCHY_BOUNDS_EVENT_MASK) db.append("HIERARCHY_BOUNDS_EVENT_MASK");

		if ((id & AWTEvent.MOUSE_WHEEL_EVENT_MASK) == AWTEvent.MOUSE_WHEEL_EVENT_MASK) db.append("MOUSE_WHEEL_EVENT_MASK");

		if ((id & AWTEvent.WINDOW_STATE_EVENT_MASK) == AWTEvent.WINDOW_STATE_EVENT_MASK) db.append("WINDOW_STATE_EVENT_MASK");

		if ((id & AWTEvent.WINDOW_FOCUS_EVENT_MASK) == AWTEvent.WINDOW_FOCUS_EVENT_MASK) db.append("WINDOW_FOCUS_EVENT_MASK");

		CommonsCore.logWithPrefix(Level.CONFIG, "Event type is (ID=" + id + "): " + db);
	}

	/**
	 * Binds given component to given check box by means of enabled state.
	 *
	 * @param aCheckBox the check box to map
	 * @param components the components that shall receive enable state from check box
	 *
	 * @return the ItemListener instance registered with given check box
	 */
	public static ItemListener bindEnabledToCheckBox(JCheckBox aCheckBox, final Component... components) {
		ItemListener listener = (ItemEvent e) -> {
			for (Component component : components)
				component.setEnabled(aCheckBox.isSelected());
		};

		aCheckBox.addItemListener(listener);
		// The listener ignores its event argument, so calling it with null is safe and copies the
		// current state to the components once.
		listener.itemStateChanged(null); // Sync initial state

		return listener;
	}

	/**
	 * Binds given component to given radio button by means of enabled state.
	 *
	 * @param aRadioButton the radio button to map
	 * @param components the components that shall receive enable state from radio button
	 *
	 * @return the ItemListener instance registered with given radio button
	 */
	public static ItemListener bindEnabledToRadioButton(JRadioButton aRadioButton, final Component... components) {
		ItemListener listener = (ItemEvent e) -> {
			for (Component component : components)
				component.setEnabled(aRadioButton.isSelected());
		};

		aRadioButton.addItemListener(listener);
		listener.itemStateChanged(null); // Sync initial state

		return listener;
	}

	/**
	 * Draw the image of the given icon into a new screen compatible buffered image, on a white background.
	 *
	 * @param anIcon the icon to store a bitmap image of
	 *
	 * @return the converted image
	 */
	public static BufferedImage toBufferedImage(ImageIcon anIcon) {
		Image image = anIcon.getImage(); // Transform it
		// The image is created for the default screen, so this needs a non-headless environment.
		BufferedImage newImage = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().
			getDefaultConfiguration().createCompatibleImage(image.getWidth(null), image.getHeight(null));
		Graphics g = newImage.createGraphics();

		// Transparent pixels are painted onto white, so the result carries no alpha.
		g.drawImage(image, 0, 0, Color.WHITE, null);
		g.dispose();

		return newImage;
	}

	/**
	 * Add a focus listener to the given text component.
	 *
	 * @param component the component
	 *
	 * @return the listener assigned to the given field
	 *
	 * @see GuiUtils#addClearOnFocusListener(JTextComponent)
	 */
	public static FocusListener addSelectOnFocusListener(JTextComponent component) {
		SelectAllOnFocus listener = new SelectAllOnFocus();

		component.addFocusListener(listener);

		return listener;
	}

	/**
	 * Return the file size of the icon's filename.
	 *
	 * @param anIcon the icon from where to retrieve the filename from
	 *
	 * @return the filesize or -1 of the file size could not be accessed
	 */
	public static long getIconFileSize(ImageIcon anIcon) {
		try {
			String filename = anIcon.getDescription();

			// The description is resolved as a file name through the VFS manager; anything that
			// cannot be resolved gives -1.
			return CommonsCore.getFileSystemManager().resolveFile(filename).getContent().getSize();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		return -1;
	}

	/**
	 * Retrieve the bytes in a compressed format desired.
	 *
	 * @param anIcon the icon to receive the image buffer for
	 * @param format the file suffix of the format to use for compression
	 *
	 * @return the encoded image bytes or null if no writer is available or on error
	 */
	public static byte[] getIconBytes(ImageIcon anIcon, String format) {
		return GuiUtils.encodeImage(GuiUtils.toBufferedImage(anIcon), format);
	}

	/**
	 * Retrieve the bytes in a compressed format desired.
	 *
	 * @param anImage the image to encode
	 * @param format the file suffix of the format to use for compression
	 *
	 * @return the encoded image bytes or null if no writer is available or on error
	 */
	public static byte[] encodeImage(BufferedImage anImage, String format) {
		try {
			// The writer is chosen by file suffix, and the first writer found is used.
			Iterator imageWriters = ImageIO.getImageWritersBySuffix(format);

			// With no writer for the suffix, null is returned without any logging.
			if (!imageWriters.hasNext()) return null;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(baos);
			ImageWriter imageWriter = (ImageWriter)imageWriters.next();

			imageWriter.setOutput(ios);
			imageWriter.write(anImage);
			// The cache stream is flushed before it is closed, so all encoded bytes reach the byte
			// array.
			ios.flush();
			ios.close();

			return baos.toByteArray();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		return null;
	}

	/**
	 * Return the image type name described by the given integer flag.
	 *
	 * @param imageType the image type dataset for which to retrieve the name description for
	 *
	 * @return the name of the image type describing its contained image data or null on error
	 */
	public static String getImageTypeName(int imageType) {
		if (imageType == BufferedImage.TYPE_INT_RGB) return "INT_RGB";
		if (imageType == BufferedImage.TYPE_INT_ARGB) return "INT_ARGB";
		if (imageType == BufferedImage.TYPE_INT_ARGB_PRE) return "INT_ARGB_PRE";
		if (imageType == BufferedImage.TYPE_INT_BGR) return "INT_BGR";
		if (imageType == BufferedImage.TYPE_3BYTE_BGR) return "3BYTE_BGR";
		if (imageType == BufferedImage.TYPE_4BYTE_ABGR) return "4BYTE_ABGR";
		if (imageType == BufferedImage.TYPE_4BYTE_ABGR_PRE) return "4BYTE_ABGR_PRE";
		if (imageType == BufferedImage.TYPE_BYTE_GRAY) return "BYTE_GRAY";
		if (imageType == BufferedImage.TYPE_BYTE_BINARY) return "BYTE_BINARY";
		if (imageType == BufferedImage.TYPE_BYTE_INDEXED) return "BYTE_INDEXED";
		if (imageType == BufferedImage.TYPE_USHORT_GRAY) return "USHORT_GRAY";
		if (imageType == BufferedImage.TYPE_USHORT_565_RGB) return "USHORT_565_RGB";
		if (imageType == BufferedImage.TYPE_USHORT_555_RGB) return "USHORT_555_RGB";
		if (imageType == BufferedImage.TYPE_CUSTOM) return "CUSTOM";

		return null;
	}

	/**
	 * Return the transparency type name described by the given integer flag.
	 *
	 * @param transparencyType the image transparency type dataset for which to retrieve the name description for
	 *
	 * @return the name of the transparency type describing its contained image data or null on error
	 */
	public static String getTransparencyName(int transparencyType) {
		if (transparencyType == Transparency.OPAQUE) return "OPAQUE";
		if (transparencyType == Transparency.BITMASK) return "BITMASK";
		if (transparencyType == Transparency.TRANSLUCENT) return "TRANSLUCENT";

		return null;
	}

	/**
	 * Return the SwingConstants name of the alignment type.
	 *
	 * @param alignType the alignment type
	 *
	 * @return the entity name, or null on error
	 */
	public static String getAlignmentName(int alignType) {
		if (alignType == SwingConstants.BOTTOM) return "BOTTOM/EAST";
		if (alignType == SwingConstants.CENTER) return "CENTER/HORIZONTAL";
		if (alignType == SwingConstants.LEADING) return "LEADING";
		if (alignType == SwingConstants.LEFT) return "LEFT/NORTH_EAST";
		if (alignType == SwingConstants.NEXT) return "NEXT";
		if (alignType == SwingConstants.NORTH) return "NORTH/TOP/VERTICAL";
		if (alignType == SwingConstants.NORTH_WEST) return "NORTH_WEST";
		if (alignType == SwingConstants.PREVIOUS) return "PREVIOUS";
		if (alignType == SwingConstants.RIGHT) return "RIGHT/SOUTH_EAST";
		if (alignType == SwingConstants.SOUTH) return "SOUTH";
		if (alignType == SwingConstants.SOUTH_WEST) return "SOUTH_WEST";
		if (alignType == SwingConstants.TRAILING) return "TRAILING";
		if (alignType == SwingConstants.WEST) return "";

		return null;
	}

	/**
	 * Add a listener which shows the size of the dialog in the status bar.
	 *
	 * @param bar the status bar
	 * @param dialog the dialog
	 *
	 * @return the (bound) hierarchy listener
	 */
	public static HierarchyBoundsListener addDialogResizeListener(StatusBar bar, JDialog dialog) {
		if (bar == null)
			throw new NullPointerException();

		DialogResizeListener listener = new DialogResizeListener(dialog, bar);

		dialog.getContentPane().addHierarchyBoundsListener(listener);

		CommonsCore.logWithPrefix(Level.CONFIG, "Added resize listener to dialog " + dialog.getTitle());

		return listener;
	}

	/**
	 * Remove a resize listener from the given dialog.
	 *
	 * @param dialog the dialog to remove the listener from
	 * @param listener the listener instance to remove, may be null
	 */
	public static void removeDialogResizeListener(JDialog dialog, HierarchyBoundsListener listener) {
		dialog.getContentPane().removeHierarchyBoundsListener(listener);

		CommonsCore.logWithPrefix(Level.CONFIG, "Removed resize listener from dialog " + dialog.getTitle());
	}

	/**
	 * Remove a resize listener from the given frame.
	 *
	 * @param frame the frame to remove the listener from
	 * @param listener the listener instance to remove, may be null
	 */
	public static void removeFrameResizeListener(JFrame frame, HierarchyBoundsListener listener) {
		frame.getContentPane().removeHierarchyBoundsListener(listener);

		CommonsCore.logWithPrefix(Level.CONFIG, "Removed resize listener from dialog " + frame.getTitle());
	}

	/**
	 * Add a listener which shows the size of the frame in the status bar.
	 *
	 * @param bar the status bar
	 * @param frame the frame
	 *
	 * @return the (bound) hierarchy listener
	 */
	public static HierarchyBoundsListener addFrameResizeListener(StatusBar bar, JFrame frame) {
		if (bar == null)
			throw new NullPointerException();

		FrameResizeListener listener = new FrameResizeListener(frame, bar);

		frame.getContentPane().addHierarchyBoundsListener(listener);

		CommonsCore.logWithPrefix(Level.CONFIG, "Added resize listener to dialog " + frame.getTitle());

		return listener;
	}

	/**
	 * Add resolution entries (VGA to UHD) to given resizing target menu.
	 *
	 * @param menu the menu to attach new items to
	 * @param frame the frame
	 */
	public static void addResolutionMenuItems(JMenu menu, final JFrame frame) {
		ActionListener al = (ActionEvent e) -> {
			String command = e.getActionCommand();

			if (command.equals("ITEM_RES_VGA")) frame.setSize(640, 480);
			else if (command.equals("ITEM_RES_SVGA")) frame.setSize(800, 600);
			else if (command.equals("ITEM_RES_XGA")) frame.setSize(1024, 768);
			else if (command.equals("ITEM_RES_SXGA")) frame.setSize(1280, 1024);
			else if (command.equals("ITEM_RES_UXGA")) frame.setSize(1600, 1200);
			else if (command.equals("ITEM_RES_HD1080")) frame.setSize(1920, 1080);
			else if (command.equals("ITEM_RES_WUXGA")) frame.setSize(1920, 1200);
			else if (command.equals("ITEM_RES_2K")) frame.setSize(2880, 1440);
			else if (command.equals("ITEM_RES_4K")) frame.setSize(3840, 2160);
		};

		JMenuItem item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_RES_VGA"));

		item.setActionCommand("ITEM_RES_VGA");
		item.addActionListener(al);
		menu.add(item);

		item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_RES_SVGA"));

		item.setActionCommand("ITEM_RES_SVGA");
		item.addActionListener(al);
		menu.add(item);

		item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_RES_XGA"));

		item.setActionCommand("ITEM_RES_XGA");
		item.addActionListener(al);
		menu.add(item);

		item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_RES_SXGA"));

		item.setActionCommand("ITEM_RES_SXGA");
		item.addActionListener(al);
		menu.add(item);

		item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_RES_UXGA"));

		item.setActionCommand("ITEM_RES_UXGA");
		item.addActionListener(al);
		menu.add(item);

		item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_RES_HD1080"));

		item.setActionCommand("ITEM_RES_HD1080");
		item.addActionListener(al);
		menu.add(item);

		item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_RES_WUXGA"));

		item.setActionCommand("ITEM_RES_WUXGA");
		item.addActionListener(al);
		menu.add(item);

		item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_RES_2K"));

		item.setActionCommand("ITEM_RES_2K");
		item.addActionListener(al);
		menu.add(item);

		item = new JMenuItem(CommonsCore.getText(GuiUtils.class, "ITEM_RES_4K"));

		item.setActionCommand("ITEM_RES_4K");
		item.addActionListener(al);
		menu.add(item);
	}

	/**
	 * Create and return a copy of the given icon, but transformed to a grayscale version
	 * of the image.
	 *
	 * @param origIcon the full-colored image
	 *
	 * @return a grayscale image instance
	 */
	public static ImageIcon toGrayscaleIcon(ImageIcon origIcon) {
		try {
			int w = origIcon.getIconWidth();
			int h = origIcon.getIconHeight();
			// Drawing into a gray image converts the colors, and transparent areas become white.
			BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
			Graphics g = bi.getGraphics();

			g.drawImage(origIcon.getImage(), 0, 0, Color.WHITE, null);
			g.dispose();

			return new ImageIcon(bi);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		return null;
	}

	/**
	 * Check if a JScrollPane was added to the given hierarchyRoot or any of its children.
	 *
	 * @param hierarchyRoot the root component (container)
	 *
	 * @return true if a JScrollPane could be found
	 */
	public static boolean containsScrollPane(Component hierarchyRoot) {
		Vector collection = new Vector(0);
		// Matching is by exact class name, so subclasses of JScrollPane are not found.
		collectComponents(hierarchyRoot, collection, "javax.swing.JScrollPane");

		if (!collection.isEmpty()) {
			collection.removeAllElements();

			return true;
		}

		return false;
	}

	/**
	 * If corresponding scroll pane is applicable, scrolls such, that the given component
	 * is visible.
	 *
	 * @param component the current component that is focused by the user
	 */
	public static void scrollToComponent(Component component) {
		for (Container container = component.getParent(); container != null; container = container.getParent())
			if (container instanceof JScrollPane) {
				((JScrollPane)container).getViewport().setViewPosition(component.getLocation());

				break;
			}
	}

	/**
	 * Binds the accelerators of the given menu items to the root pane of the given dialog.
	 *
	 * @param aDialog the dialog whose root pane receives the bindings
	 * @param items the menu items; items without accelerator or action listeners are skipped
	 */
	public static void bindMenuAcceleratorsToDialog(JDialog aDialog, JMenuItem[] items) {
		for (JMenuItem mi_listen : items) {
			KeyStroke keyStroke = mi_listen.getAccelerator();

			// Items without an accelerator or without action listeners get no binding.
			if (keyStroke == null) continue;

			String actionCmd = mi_listen.getActionCommand();
			ActionListener[] listeners = mi_listen.getListeners(ActionListener.class);

			if (listeners == null || listeners.length == 0) continue;

			AcceleratorForwarder bindAction = null;
			bindAction = new AcceleratorForwarder(actionCmd, mi_listen, listeners, actionCmd);

			// The action command is the key into the action map, so two items with the same
			// command overwrite each other's binding.
			aDialog.getRootPane().getActionMap().put(actionCmd, bindAction);
			aDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionCmd);
		}
	}

	/**
	 * Binds the accelerators of the given menu items to the root pane of the given frame.
	 *
	 * @param aFrame the frame whose root pane receives the bindings
	 * @param items the menu items; items without accelerator or action listeners are skipped
	 */
	public static void bindMenuAcceleratorsToFrame(JFrame aFrame, JMenuItem[] items) {
		for (JMenuItem mi_listen : items) {
			KeyStroke keyStroke = mi_listen.getAccelerator();

			if (keyStroke == null) continue;

			String actionCmd = mi_listen.getActionCommand();
			ActionListener[] listeners = mi_listen.getListeners(ActionListener.class);

			if (listeners == null || listeners.length == 0) continue;

			// Add custom action interface
			AcceleratorRelay bindAction = null;
			bindAction = new AcceleratorRelay(actionCmd, mi_listen, listeners, actionCmd);

			aFrame.getRootPane().getActionMap().put(actionCmd, bindAction);
			aFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionCmd);
		}
	}

	/**
	 * Registers a listener for the given array of buttons which keeps the selection states
	 * of all of the given buttons in sync like a toggle group.
	 *
	 * @param buttons Collection array of buttons forming a group of toggle behavior
	 */
	public static void makeToggleGroup(JToggleButton[] buttons) {
		// Fewer than two buttons need no synchronisation.
		if (buttons.length < 2) return;

		ToggleGroupSync action = new ToggleGroupSync(buttons);

		for (JToggleButton element : buttons)
			element.addActionListener(action);
	}

	/**
	 * Synchronize the width of table columns with same index in a set of tables.
	 *
	 * @param aTableCollection the tables to synchronize
	 */
	public static void syncColumnWidths(JTable[] aTableCollection) {
		// Fewer than two tables need no synchronisation.
		if (aTableCollection.length < 2) return;

		ColumnWidthSynchronizer synchronizer = new ColumnWidthSynchronizer(aTableCollection);

		// Add the action listeners to all synchronized tables
		for (JTable element : aTableCollection) {
			TableColumnModel tcm = element.getColumnModel();

			tcm.addColumnModelListener(synchronizer);
		}
	}

	/**
	 * Create an autoscrolling popup for the given JTextArea. This
	 * also includes the clear text and copy to clipboard feature.
	 * <p/>
	 * The popup menu is also directly attached to the given text component. Autoscrolling
	 * option is initialized with the given boolean flag.
	 *
	 * @param aTextComponent the textarea where the popup's text actions shall be applied to
	 * @param autoScroll true to scroll to last line upon creation of the line
	 * @param includeAutoScroll flag to include the autoscroll option
	 * @param includeClear flag to include the clear option
	 * @param includeCopy flag to include the copy option
	 *
	 * @return the instance handling the configuration
	 */
	public static Configuration createAutoScrollPopup(final JTextArea aTextComponent, final boolean autoScroll,
		boolean includeAutoScroll, boolean includeClear, boolean includeCopy) {
		final JPopupMenu popupMenu = new JPopupMenu();
		final Configuration config = new Configuration();
		final AutoScrollDocumentListener autoCaretPopUpdateHandler;

		// The "autoscroll" key in the returned configuration holds the current state, read by the
		// document listener and by the menu action.
		config.setBoolean("autoscroll", autoScroll);

		DocumentListener updateCaret = autoCaretPopUpdateHandler = new AutoScrollDocumentListener(config, aTextComponent);

		aTextComponent.getDocument().addDocumentListener(updateCaret);

		final ActionListener menuActions = (ActionEvent e) -> {
			SwingUtilities.invokeLater(() -> {
				switch (e.getActionCommand()) {
				case "clear":
					aTextComponent.setText(null);
					break;

				case "copy":
					copyTextToClipboard(aTextComponent.getText());
					break;

				case "autoscroll":
					boolean isScrollChecked = config.getBoolean("autoscroll");

					config.setBoolean("autoscroll", !isScrollChecked);

					// Turning auto-scroll on scrolls to the end at once instead of waiting for the
					// next text change.
					if (!isScrollChecked) autoCaretPopUpdateHandler.changedUpdate(null);
					break;
				}
			});
		};

		popupMenu.addPopupMenuListener(new TextAreaPopupListener(aTextComponent, popupMenu, config, includeAutoScroll, menuActions, includeClear, includeCopy));
		attachPopupMenu(aTextComponent, popupMenu);

		return config;
	}

	/**
	 * Add node objects to the given base node, one per element.
	 *
	 * @param node the base node to attach to
	 * @param putObject true if the objects shall be set as user objects
	 * @param rootNameOfChildsToInsert if non-null, a regular expression element names must match to be inserted
	 * @param elements the XML elements to be inserted
	 *
	 * @return the number of elements inserted, or -1 on error
	 */
	public static int appendXmlElements(DefaultMutableTreeNode node, boolean putObject, String rootNameOfChildsToInsert, Element... elements) {
		int count = 0;

		try {
			// The counter runs across all elements; any exception gives -1 even if some nodes were
			// already added.
			for (Element element : elements)
				count = appendXmlElement(node, element, count, putObject, rootNameOfChildsToInsert);
		} catch (Exception e) {
			CommonsCore.logException(e);
			return -1;
		}

		return count;
	}

	/**
	 * Recursively add child nodes to the given nodes until given object is completed.
	 *
	 * @param node the node to add child nodes to
	 * @param e the object to process
	 * @param globalCount the global element counter incremented while processing
	 * @param putXmlElement true to also set element on the node as user object
	 * @param rootNameOfChildsToInsert if non-null, a regular expression element names must match to be inserted
	 *
	 * @return the elements count
	 */
	public static int appendXmlElement(DefaultMutableTreeNode node, Element e, int globalCount, boolean putXmlElement, String rootNameOfChildsToInsert) {
		// An element whose name does not match is skipped together with its whole subtree, even if
		// descendants would match.
		if (rootNameOfChildsToInsert == null || StringUtils2.matchesRegex(e.getName(), rootNameOfChildsToInsert)) {
			DefaultMutableTreeNode element = new DefaultMutableTreeNode();

			if (putXmlElement) element.setUserObject(e);

			node.add(element);
			// The count includes nested elements. Example: one root with two matching children
			// gives 3.
			globalCount += 1;

			List list = e.getChildren();

			if (list != null && !list.isEmpty()) {
				for (Object element2 : list) {
					Element xmlElement = (Element)element2;

					globalCount = appendXmlElement(element, xmlElement, globalCount, putXmlElement, rootNameOfChildsToInsert);
				}
			}
		}

		return globalCount;
	}

	/**
	 * Removes all ChangeListeners from the given check box instance.
	 *
	 * @param doEnable Box instance to acquire ChangeListeners from
	 *
	 * @see JCheckBox#setSelected(boolean)
	 *
	 * @return the removed listeners
	 */
	public static ChangeListener[] removeChangeListeners(JCheckBox doEnable) {
		// The returned array is meant to be passed back to restoreChangeListeners later.
		ChangeListener[] listeners = doEnable.getListeners(ChangeListener.class);

		// Detaching ChangeListeners
		for (ChangeListener listener : listeners)
			doEnable.removeChangeListener(listener);

		return listeners;
	}

	/**
	 * Restore previously removed ChangeListeners.
	 *
	 * @param doDisable the check box to add the listeners back to
	 * @param listeners the ChangeListeners to add back
	 */
	public static void restoreChangeListeners(JCheckBox doDisable, ChangeListener[] listeners) {
		for (ChangeListener element : listeners)
			doDisable.addChangeListener(element);
	}

	/**
	 * Removes all ActionListeners from the given check box instance.
	 *
	 * @param doEnable Box instance to acquire Listeners from
	 *
	 * @see JCheckBox#setSelected(boolean)
	 *
	 * @return the removed listeners
	 */
	public static ActionListener[] removeActionListeners(JCheckBox doEnable) {
		ActionListener[] listeners = doEnable.getListeners(ActionListener.class);

		// Detaching listeners
		for (ActionListener listener : listeners)
			doEnable.removeActionListener(listener);

		return listeners;
	}

	/**
	 * Add the given ActionListener to all the given buttons.
	 *
	 * @param listener the listener
	 * @param buttons the buttons to register the listener on
	 */
	public static void addActionListenerToAll(ActionListener listener, AbstractButton... buttons) {
		Arrays.stream(buttons).forEach(button -> button.addActionListener(listener));
	}

	/**
	 * Restore previously removed ActionListeners.
	 *
	 * @param doDisable the check box to add the listeners back to
	 * @param listeners the ActionListeners to add back
	 */
	public static void restoreActionListeners(JCheckBox doDisable, ActionListener[] listeners) {
		for (ActionListener element : listeners)
			doDisable.addActionListener(element);
	}

	/**
	 * Wrap text label by new html lines, one per word found in the text and return
	 * the content as an HTML table. Dots are removed from the text.
	 *
	 * @param text the text to format
	 * @param minWidth the number of rows to produce (padding or cutting words), or -1 for one row per word
	 *
	 * @return the text with inserted line breaks
	 */
	public static String wrapLabelText(String text, int minWidth) {
		try {
			StringBuilder sb = new StringBuilder(0);

			sb.append("<html>");
			sb.append("<table border='0' cellspacing='0' cellpadding='0'>");

			// Every dot is removed before the text is split, and splitting on single whitespace
			// characters means consecutive blanks yield empty rows.
			text = text.replaceAll("([\\.]+)", "");

			String[] words = text.split("[\\s]");
			int count = 0;

			for (int i = 0; i < words.length; i++)
				if (minWidth == -1 || i < minWidth) {
					sb.append("<tr><td valign='top' align='center'>");
					sb.append(words[i]);
					sb.append("</td></tr>");

					count += 1;
				}

			// Missing rows are padded with non-breaking spaces. Example: "a b." with 3 gives "a",
			// "b" and one blank row.
			while (minWidth != -1 && count < minWidth) {
				sb.append("<tr><td valign='top' align='center'>&nbsp;</td></tr>");
				count += 1;
			}

			sb.append("</table>");
			sb.append("</html>");

			return sb.toString();
		} catch (Exception e) { }

		// On an exception the text is returned with its dots already removed, not the original
		// text.
		return text;
	}

	/**
	 * Create a popup menu for the given toolbar which allows hiding the toolbar and
	 * toggling its labels.
	 *
	 * @param toolbar the toolbar to attach the popup to
	 * @param mnuToolbar the toolbar toggle menu item to sync when the user hides the toolbar, can be null
	 * @param mnuToolbarLabels JCheckBoxMenuItem for toolbar labels, can be null
	 * @param showLabels true if labels are currently shown
	 *
	 * @return the newly created popup menu with installed toggle actions and trigger listeners
	 */
	public static JPopupMenu createToolBarPopup(final JToolBar toolbar, final JMenuItem mnuToolbar, final JMenuItem mnuToolbarLabels,
		boolean showLabels) {
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem(CommonsCore.getText(GuiUtils.class, "TOOLBAR_POPUP_HIDE"));

		menuItem.addActionListener((ActionEvent e) -> {
			SwingUtilities.invokeLater(() -> {
				toolbar.setVisible(false);

				if (mnuToolbar != null) mnuToolbar.setSelected(false);
			});
		});
		popupMenu.add(menuItem);

		String title_txt = "TOOLBAR_POPUP_HIDE_LABELS";

		if (!showLabels)
			title_txt = "TOOLBAR_POPUP_SHOW_LABELS";

		menuItem = new JMenuItem(CommonsCore.getText(GuiUtils.class, title_txt));
		menuItem.addActionListener((ActionEvent e) -> {
			SwingUtilities.invokeLater(() -> {
				String hideMsg = CommonsCore.getText(GuiUtils.class, "TOOLBAR_POPUP_HIDE_LABELS");
				JMenuItem labels = (JMenuItem)e.getSource();
				// The current label text decides the direction of the toggle, so it must match the
				// translated hide text.
				boolean hidingLabels = labels.getText().equals(hideMsg);

				GuiUtils.setToolBarLabelsVisible(toolbar, !hidingLabels);

				if (mnuToolbarLabels != null)
					mnuToolbarLabels.setSelected(!hidingLabels);

				if (hidingLabels) hideMsg = CommonsCore.getText(GuiUtils.class, "TOOLBAR_POPUP_SHOW_LABELS");

				labels.setText(hideMsg);
			});
		});

		popupMenu.add(menuItem);
		attachPopupMenu(toolbar, popupMenu);

		return popupMenu;
	}

	/**
	 * Ensures that the given runnable instance is executed on EDT.
	 *
	 * @param aRunnable runnable that requests to be running on EDT dispatcher thread
	 */
	public static void runOnEdt(Runnable aRunnable) {
		// On the EDT the runnable runs synchronously; from other threads it is queued and this
		// returns before it runs.
		if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(aRunnable);
		else aRunnable.run();
	}

	/**
	 * Run the given runnable instance inside a temporary thread if invocation is on event dispatch
	 * thread, else run it directly.
	 *
	 * @param aRunnable a non-blocking active runnable instance - MUST NOT implement GUI code!
	 *
	 * @return a new thread with started instance or null if already off the EDT
	 */
	public static Thread runAsync(Runnable aRunnable) {
		// Only calls made on the EDT get a new thread; otherwise the runnable blocks the caller
		// and null is returned.
		if (SwingUtilities.isEventDispatchThread()) {
			Thread b = new Thread(aRunnable, "[commons] GUI Utils Executor");

			b.start();
			return b;
		} else
			aRunnable.run();

		return null;
	}

	/**
	 * Copy the text to the system clipboard and replace current clipboard contents.
	 *
	 * @param text the text string to copy
	 *
	 * @see GuiUtils#clearClipboard(Clipboard)
	 */
	public static void copyTextToClipboard(String text) {
		StringTransferable selection = new StringTransferable(text);

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
	}

	/**
	 * Copy the given files to the system clipboard.
	 *
	 * @param files the files to copy as collection to the clipboard
	 *
	 * @see GuiUtils#clearClipboard(Clipboard)
	 */
	public static void copyFilesToClipboard(File[] files) {
		FileListTransferable selection = new FileListTransferable(files);

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
	}

	/**
	 * Copy the given file objects to the system clipboard.
	 *
	 * @param files the files to copy as collection to the clipboard
	 *
	 * @see GuiUtils#clearClipboard(Clipboard)
	 */
	public static void copyFileObjectsToClipboard(FileObject[] files) {
		FileObjectTransferable selection = new FileObjectTransferable(files);

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
	}

	/**
	 * Clear contents from the given clipboard.
	 *
	 * @param clipboard the clipboard
	 */
	public static void clearClipboard(Clipboard clipboard) {
		clipboard.setContents(new EmptyTransferable(), null);
	}

	/**
	 * Return whether the clipboard currently has any contents offering at least one data flavor.
	 *
	 * @param cp the clipboard to check
	 *
	 * @return true if the clipboard currently has contents
	 */
	public static boolean hasClipboardData(Clipboard cp) {
		try {
			// Reading very large clipboard contents may exhaust memory, which is handled below.
			Transferable ts = cp.getContents(cp);

			// No transferable instance
			if (ts == null) return false;

			DataFlavor[] flavors = ts.getTransferDataFlavors();

			// No data flavors
			if (flavors == null || flavors.length < 1) return false;

			return true;
		} catch (OutOfMemoryError e1) {
			try {
				// The clipboard is cleared after an out-of-memory error so the oversized contents
				// are not read again.
				clearClipboard(cp);
				CommonsCore.logWithPrefix(Level.SEVERE, "Cleared clipboard with overly large data to avoid application hang");
			} catch (Exception e) {
			}

			CommonsCore.logException(e1);
		} catch (Throwable e) { }

		return false;
	}

	/**
	 * Return the menu item index for the given menu.
	 *
	 * @param parentMenu the menu to be searched for the given menu item
	 * @param mi the menu item to be searched for within the given menu
	 * @param fallback if the menu item could not be found, return this fallback value
	 *
	 * @return the index of the menu item or fallback if the item could not be found
	 */
	public static int indexOfMenuItem(JMenu parentMenu, JMenuItem mi, int fallback) {
		if (mi != null) {
			int itemCount = parentMenu.getItemCount();

			for (int i = 0; i < itemCount; i++)
				if (parentMenu.getItem(i) == mi) return i;
		}

		return fallback;
	}

	/**
	 * Iterate through the menu elements and remove any additionally set separator,
	 * if consecutive menu items are separators.
	 *
	 * @param menu the menu to be cleared from duplicate separators
	 */
	public static void removeDoubleSeparators(JMenu menu) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			// JMenu.getItem returns null for separators, so two null items in a row are two
			// adjacent separators.
			if (menu.getItem(i) == null && i - 1 >= 0 && menu.getItem(i - 1) == null) {
				menu.remove(i);

				// The next item moved to this index, so check it again
				i -= 1;
			}
		}
	}

	/**
	 * Register the given check box instances in a mutual exclusive way, such that only one of the given boxes
	 * can have its state selected. This is achieved by adding an action listener to all of the given boxes which
	 * when one of the boxes is set selected, de-selects all other boxes.
	 *
	 * @param checkBoxes a set of check boxes to make mutually exclusive
	 */
	public static void makeMutuallyExclusive(JCheckBox... checkBoxes) {
		if (checkBoxes.length < 2) return;

		ActionListener listener = event -> {
			JCheckBox clicked = (JCheckBox)event.getSource();

			// Unchecking a box does not affect the others, so all boxes may end up unchecked.
			if (!clicked.isSelected())
				return;

			for (JCheckBox box : checkBoxes) {
				// Only the action listener of the clicked box fires; setSelected on the other
				// boxes fires no action events.
				if (box != clicked && box.isSelected())
					box.setSelected(false);
			}
		};

		for (JCheckBox box : checkBoxes)
			box.addActionListener(listener);
	}

	/**
	 * Attach a "Copy to Clipboard" popup to the given component. The given provider instance then is invoked
	 * to define what shall be copied to the clipboard.
	 *
	 * @param component the component to add the popup to
	 * @param copyActionProvider the provider of the content to copy
	 */
	public static void addCopyPopup(Component component, ContentProvider copyActionProvider) {
		JPopupMenu popupMenu = new JPopupMenu();
		ActionListener listener = event -> {
			SwingUtilities.invokeLater(() -> {
				if (event.getActionCommand().equals("copy")) {
					String content = copyActionProvider.getContent(component);

					if (content != null)
						GuiUtils.copyTextToClipboard(content);
				}
			});
		};

		popupMenu.addPopupMenuListener(new CopyMenuListener(copyActionProvider, component, popupMenu, listener));
		GuiUtils.attachPopupMenu(component, popupMenu);
	}

	/**
	 * Redefines the headless system property, such that this property can be set dynamically at runtime.
	 *
	 * @param enable the new head-less mode state
	 * @param reset true to use reflection to reset the internal head-less mode state
	 */
	public static void setHeadless(boolean enable, boolean reset) {
		// The system property alone does not change a headless state that has already been
		// evaluated.
		System.setProperty("java.awt.headless", String.valueOf(enable));

		if (reset) {
			try {
				Field field = GraphicsEnvironment.class.getDeclaredField("headless");

				field.setAccessible(true);
				// Clearing the cached headless field makes isHeadless() evaluate the property
				// again; reflection failures are ignored, leaving only the property changed.
				field.set(null, null); // Trigger re-initialization of the
				// headless mode evaluation
				GraphicsEnvironment.isHeadless();
			} catch (Exception e) { }
		}
	}

	/**
	 * Execute a SQL query which shall deliver OBJECT and TEXT named columns which shall be
	 * used to add JMenuItems to a given JMenu with given ActionListener's registered.
	 *
	 * @param menu the menu on which to add JMenuItem entries for query result
	 * @param src the database connector instance
	 * @param conn the database connection to execute the query on
	 * @param query the query to execute
	 * @param al the ActionListener to add as listener to all new menu entries, may be null
	 */
	public static void addMenuItemsFromQuery(JMenu menu, DatabaseConnector src, Connection conn, String query, ActionListener al) {
		// Every argument except the listener is required.
		if (menu == null || src == null || conn == null || query == null)
			throw new NullPointerException();

		ResultSet rs = null;

		try {
			rs = DBUtils.executeQuery(conn, query, ResultSet.CONCUR_READ_ONLY);
			while (rs.next()) {
				// The query result must have columns named OBJECT and TEXT; the OBJECT value
				// becomes the action command through String.valueOf.
				String key = String.valueOf(rs.getObject("OBJECT"));
				String value = rs.getString("TEXT");
				JMenuItem key_value_item = new JMenuItem(value);

				key_value_item.setActionCommand(key);

				if (al != null)
					key_value_item.addActionListener(al);

				menu.add(key_value_item);
			}
		} catch (Exception e) {
			CommonsCore.logException(e);
		}

		// The result set is closed after the loop, also when reading it failed.
		DBUtils.closeRSAndStatement(rs);
	}

	/**
	 * Add text listener to validation source object.
	 *
	 * @param anInputField the input field to be validated
	 * @param aValidate the target to apply changes to
	 */
	public static void addTextFieldListener(JTextField anInputField, TextValidator aValidate) {
		// The default text-field background is passed in as the neutral color the listener can
		// return to.
		Color unDefined = UIManager.getDefaults().getColor("TextField.background");

		anInputField.getDocument().addDocumentListener(new ValidatingDocumentListener(anInputField, aValidate, unDefined));
	}

	/**
	 * Assign a mouse-listener which fires a button action on the given lists.
	 *
	 * @param aButton the button to activate
	 * @param aList the lists to assign the given button to
	 */
	public static void bindButtonToLists(AbstractButton aButton, JList... aList) {
		if (aButton == null)
			throw new NullPointerException();

		DoubleClickActivator activator = new DoubleClickActivator(aButton);

		for (JList list : aList)
			list.addMouseListener(activator);
	}

	/**
	 * Recursively search the given root component for the first available text component and return this instance.
	 *
	 * @param rootComponent the root container for the search
	 *
	 * @return the first found text component or null if none was found
	 */
	public static JTextComponent findTextComponent(Component rootComponent) {
		Vector components = new Vector(0);

		collectComponents(rootComponent, components, null);

		for (Component comp : (Vector<Component>)components)
			if (comp instanceof JTextComponent) {
				// Only the first text component in pre-order is handed to the focus requester and
				// returned.
				new FocusRequester((JTextComponent)comp);
				components.removeAllElements();

				return (JTextComponent)comp;
			}

		components.removeAllElements();

		return null;
	}

	/**
	 * Return true if the screen has 3840 x 2160 pixels or more.
	 *
	 * @return true if screen has high resolution
	 */
	public static boolean isHighResolutionScreen() {
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

		// This compares pixel counts, not width and height. Example: 4096x2160 counts as high
		// resolution, while 5120x1440 (7,372,800 pixels) does not.
		return gd.getDisplayMode().getWidth() * gd.getDisplayMode().getHeight() >= (3840 * 2160);
	}

	/**
	 * Shortcut for showBalloonTip without vanish predicate, close listener and hyperlink button.
	 *
	 * @see GuiUtils#showBalloonTip(String, JComponent, String, int, boolean, Predicate, TipClosedListener, HyperlinkButton)
	 */
	public static BalloonTip showBalloonTip(String id, JComponent comp, String text, int visibilitySeconds, boolean onlyIfNotVisible) {
		return showBalloonTip(id, comp, text, visibilitySeconds, onlyIfNotVisible, null, null, null);
	}

	/**
	 * Shortcut for showBalloonTip without hyperlink button.
	 *
	 * @see GuiUtils#showBalloonTip(String, JComponent, String, int, boolean, Predicate, TipClosedListener, HyperlinkButton)
	 */
	public static BalloonTip showBalloonTip(String id, JComponent comp, String text, int visibilitySeconds, boolean onlyIfNotVisible,
		Predicate hideIfInvisiblePred, TipClosedListener createListener) {
		return showBalloonTip(id, comp, text, visibilitySeconds, onlyIfNotVisible, hideIfInvisiblePred, createListener, null);
	}

	/**
	 * Show a new balloon tip instance, or return the cached instance.
	 *
	 * @param id unique ID to associate to balloon tip instance
	 * @param comp the JComponent to show the tip on
	 * @param text the text to display
	 * @param visibilitySeconds if this parameter is below 1, the tip does not vanish automatically, else a number of
	 *        seconds after which the tip vanishes
	 * @param onlyIfNotVisible if true, a cached tip with the given ID is returned instead of creating a new one
	 * @param hideIfInvisiblePred predicate passed to the tip hider, may be null
	 * @param createListener listener that is notified when the balloon tip is closed, may be null
	 * @param button button which can be used as a hyperlink button, may be null
	 *
	 * @return the balloon tip, never null
	 */
	public static BalloonTip showBalloonTip(String id, JComponent comp, String text, int visibilitySeconds, boolean onlyIfNotVisible,
		Predicate hideIfInvisiblePred, TipClosedListener createListener, HyperlinkButton button) {
		// A cached tip is returned only when the flag is set; otherwise a new tip is created and
		// replaces the map entry, and the old tip is not closed here.
		if (onlyIfNotVisible && balloonTips.get(id) != null) {
			BalloonTip tip = (BalloonTip)balloonTips.get(id);

			return tip;
		}

		BalloonTip tip;
		JComponent tipContent;

		if (button != null) {
			tipContent = new JPanel(new BorderLayout(0, 0));
			tipContent.setOpaque(false);
			tipContent.add(new JLabel(text), BorderLayout.CENTER);

			JPanel flowWrap = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

			flowWrap.setOpaque(false);
			flowWrap.add(button);
			tipContent.add(flowWrap, BorderLayout.SOUTH);

			RoundedBalloonStyle roundedBalloonStyle = new RoundedBalloonStyle(5, 5, Color.WHITE, Color.BLACK);

			tip = new BalloonTip(comp, tipContent, roundedBalloonStyle, true);
		} else
			tip = new BalloonTip(comp, text);

		final BalloonTip fTip = tip;

		// Tips stay in the map under their ID.
		balloonTips.put(id, tip);

		if (createListener != null)
			tip.getCloseButton().addActionListener((ActionEvent e) -> {
				createListener.tipClosed(fTip);
			});

		// Create vanish listener for balloon tip
		if (visibilitySeconds >= 1)
			new BalloonTipHider(1, visibilitySeconds, tip, hideIfInvisiblePred, createListener).start();

		return tip;
	}

	/**
	 * Add a small delete button to the given menu item and return it.
	 *
	 * @param menuItem_delete the menu item to add the button to
	 *
	 * @return the button instance
	 */
	public static JButton addDeleteButton(JMenuItem menuItem_delete) {
		JPanel markDelete = new JPanel();

		markDelete.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 2));
		markDelete.setOpaque(false);

		JToolBar toolMarkDelete = new JToolBar();
		JButton markButton = new JButton();

		markButton.setIcon(new ImageIcon(GuiUtils.class.getResource("/com/lf/commons/resource/delete2_16.png")));
		markButton.setBorder(BorderFactory.createEmptyBorder());
		// Fixing minimum, maximum and preferred size to 14x14 keeps the button from stretching
		// inside the tool bar.
		markButton.setMaximumSize(new Dimension(14, 14));
		markButton.setMinimumSize(new Dimension(14, 14));
		markButton.setPreferredSize(new Dimension(14, 14));
		markButton.setOpaque(false);

		// A non-floatable tool bar cannot be dragged out of the menu item.
		toolMarkDelete.setFloatable(false);
		toolMarkDelete.add(markButton);

		markDelete.add(toolMarkDelete);

		menuItem_delete.add(markDelete);

		return markButton;
	}

	/**
	 * Bind the Tab key of the given text area to a custom action.
	 *
	 * @param area the text area
	 */
	public static void enableTabInsertion(JTextArea area) {
		KeyStroke ctrlTab = KeyStroke.getKeyStroke("TAB");
		NoOpAction action = new NoOpAction();

		area.getInputMap().put(ctrlTab, action);
	}

	/**
	 * Register a document listener on any of the given text components to run the given runnable if
	 * content of any of the given text component changes.
	 *
	 * @param runOnNotify notify when the contents of the registered components change
	 * @param components components to register on
	 */
	public static void runOnDocumentChange(Runnable runOnNotify, JTextComponent... components) {
		if (runOnNotify == null)
			throw new NullPointerException();

		// A single listener instance is shared by all the given documents.
		DocumentChangeNotifier listener = new DocumentChangeNotifier(runOnNotify);

		for (JTextComponent tc : components)
			tc.getDocument().addDocumentListener(listener);
	}

	/**
	 * Return the related system icon for this file type.
	 * If this method is invoked on EDT, a warning is reported and a generic folder
	 * or document icon is returned instead.
	 *
	 * @param file the file
	 *
	 * @return the icon for this file
	 */
	public static Icon getFileIcon(File file) {
		if (SwingUtilities.isEventDispatchThread()) {
			// System icon lookup may block, so on the EDT a warning is reported and a cached
			// generic icon is returned instead.
			GuiUtils.warnIfOnEdt();

			ImageIcon icon = null;

			if (file.isDirectory()) icon = (ImageIcon)IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.FOLDER_CLOSED_ICON));
			else icon = (ImageIcon)IconCache.getInstance().request(String.valueOf(FileTableCellRenderer.DOCUMENT_ICON));

			return icon;
		}

		return FileSystemView.getFileSystemView().getSystemIcon(file);
	}

	/**
	 * Return the file's display name which is acquired from the system.
	 * If this method is invoked on EDT, a warning is reported and the plain file name is returned.
	 *
	 * @param file the file to get the formatted filename for
	 *
	 * @return the formatted file name
	 */
	public static String getFileDisplayName(File file) {
		if (SwingUtilities.isEventDispatchThread()) {
			// On the EDT the plain file name is returned to avoid a potentially slow system
			// lookup.
			GuiUtils.warnIfOnEdt();

			return file.getName();
		}

		return FileSystemView.getFileSystemView().getSystemDisplayName(file);
	}

	/**
	 * Add padding at the left of the given Icon by the given amount of factors (of 10px).
	 *
	 * @param icon the icon to add padding to
	 * @param factor 0..n, value multiplied by 10px
	 *
	 * @return the original icon if factor was 0, else a new instance with an icon with left padding
	 */
	public static ImageIcon addIconPadding(ImageIcon icon, int factor, Component comp) {
		// A factor of 0 returns the same instance.
		if (factor == 0) return icon;

		// The image is widened by factor * 10 pixels. Example: a 16 px icon with factor 2 becomes
		// 36 px wide, drawn at x = 20, with a transparent left part.
		BufferedImage emptyLeft = new BufferedImage(icon.getIconWidth() + factor * 10, icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = (Graphics2D)emptyLeft.getGraphics();
		Image paddedImage = icon.getImage();

		g2d.drawImage(paddedImage, emptyLeft.getWidth() - icon.getIconWidth(), 0, comp);

		return new ImageIcon(emptyLeft);
	}

	/**
	 * Wait for the event queue to process current event(s).
	 * <p/>
	 * The method polls the system event queue until no more events are pending or the given
	 * time is over, in which case a warning is logged.
	 * <p/>
	 * This method must not be invoked from the EDT, else it returns instantly.
	 *
	 * @param maxTotalWaitingTillEnd maximum delay (amount of milliseconds) for which to check
	 *        for events before returning
	 *
	 * @see SwingUtilities#invokeAndWait(Runnable)
	 */
	public static void waitForEvents(int maxTotalWaitingTillEnd) {
		// Called on the EDT, the method would wait on itself, so it returns at once.
		if (SwingUtilities.isEventDispatchThread())
			return;

		// Determine on synchronized event queue if any events are left to be processed
		Predicate<EventQueue> predicateQueue = (EventQueue q) -> (q.peekEvent() == null);

		long nowMillis = new Date().getTime();
		long checkUntilMillis = nowMillis + maxTotalWaitingTillEnd;

		// Wait for the EDT to process pending events
		try {
			// This blocks until the EDT has run all events queued before this empty task.
			SwingUtilities.invokeAndWait(() -> {
				// EMPTY TO GET BLOCKED UNTIL EDT FINISHED
			});

			// The queue is then polled every 10 ms until it is empty or the time limit has passed;
			// at least one poll always happens.
			do {
				try {
					// Halt this thread until events could have been processed
					Thread.sleep(10);
				} catch (Exception e) { }

				// Poll for remaining events
				if (predicateQueue.test(Toolkit.getDefaultToolkit().getSystemEventQueue())) {
					CommonsCore.logWithPrefix(Level.FINE,
						Utils.getCallingMethod(false) + " found no more events");
					return;
				}
			} while (new Date().getTime() < checkUntilMillis);

			// Events could not be finished until abort was triggered
			CommonsCore.logWithPrefix(Level.WARNING,
				Utils.getCallingMethod(false) + " aborted due to timeout (" + maxTotalWaitingTillEnd +
				" millis), caller is " + Utils.getDirectCallerMethod(true));
		} catch (Exception e) { // InterruptedException and
			// InvocationTargetException
			return;
		}
	}

	/**
	 * Report an exception if the current calling method is triggered from EDT. This is to warn
	 * developers from implementing potentially resource heavy calls on the EDT.
	 */
	public static void warnIfOnEdt() {
		if (SwingUtilities.isEventDispatchThread()) {
			String msg = MessageFormat.format("Unsafe: Do not call {0} from the EDT (may block the GUI)!", Utils.getDirectCallerMethod(true));

			// The exception is only reported, not thrown, so the calling code still runs.
			CommonsCore.reportException(new IllegalStateException(msg));
		}
	}
}
