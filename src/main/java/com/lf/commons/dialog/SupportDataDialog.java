/*
 * Builds a modal dialog in which the user picks which support items (messages, attachments,
 * license data, log files, status info and screen shots) are to be sent, and records which button
 * closed it. Callers add data sources through the add methods. Each source becomes a checked
 * JCheckBox in one of six collapsible sections, and cacheItemByBox maps each box back to its
 * source. The nested Controller receives all button, checkbox, popup and viewer-tab events and
 * calls back into the dialog, which keeps the section headers' selected/total counts and the
 * enabled state of the action buttons in step. While the preview toggle is on, the selected items
 * are mirrored into the SupportDataViewer on the right of a split pane, whose tab states are saved
 * to and restored from the registered workspace configuration. execute shows the dialog and waits
 * until a button hides it; the getSelected methods then return the chosen sources.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.filesystem.CollapsiblePanel;
import com.lf.commons.filesystem.GradientPanel;
import com.lf.commons.filesystem.MessageComposerPanel;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.TextDataSource;
import com.lf.commons.util.StatusReport2;
import com.lf.commons.util.Utils;
import com.lf.commons.ui.ClosableTabPanel;
import com.lf.commons.listeners.TabClosedListener;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.Beans;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * A dialog that allows to choose support data by which to allow the
 * support team to find information about a problem.
 */
public class SupportDataDialog extends JDialog implements ConfigurableUnit
{
	/** The type value <code>1</code> indicates a message. */
	public static final int TYPE_MESSAGE = 1;
	/** The type value <code>2</code> indicates an attachment. */
	public static final int TYPE_ATTACHMENT = 2;
	/** The type value <code>3</code> indicates license info. */
	public static final int TYPE_LICENSE = 3;
	/** The type value <code>4</code> indicates a log file. */
	public static final int TYPE_LOG_FILE = 4;
	/** The type value <code>5</code> indicates some status information. */
	public static final int TYPE_STATUS_INFO = 5;
	/** The type value <code>6</code> indicates a screen shot. */
	public static final int TYPE_SCREEN_SHOT = 6;
	/** The message type value <code>1</code> indicates an error message. */
	public static final int MESSAGE_TYPE_ERROR = 1;
	/** The message type value <code>2</code> indicates an user message. */
	public static final int MESSAGE_TYPE_USER = 2;
	/** The message type value <code>3</code> indicates a warning message. */
	public static final int MESSAGE_TYPE_WARNING = 3;

	/**
	 * The button value <code>1</code> indicates that the
	 * <code>Submit</code> button has been pressed.
	 */
	public static final int BUTTON_SUBMIT = 1;
	/**
	 * The button value <code>2</code> indicates that the
	 * <code>Cancel</code> button has been pressed.
	 */
	public static final int BUTTON_CANCEL = 2;
	/**
	 * The button value <code>3</code> indicates that the <code>Save</code>
	 * button has been pressed.
	 */
	public static final int BUTTON_SAVE = 3;

	/**
	 * Contains the button's value indicating which of the buttons has been
	 * pushed.
	 */
	protected int exitButton = -1;
	
    /** Stores the current help ID. */
	protected String helpID = null;

    /** Stores the current visible width of the viewer component. */
	protected int viewerVisibleWidth = 800;
	/**
	 * Stores whether the viewer component is currently 
	 * prepared for preview.
	 */
	protected boolean viewerActive = false;

	/** A popup menu for all checkboxes in this dialog. */
	protected JPopupMenu popupMenu = null;
	/** Select all menu item. */
	protected JMenuItem itemSelectAll = null;
	/** Deselct all menu item. */
	protected JMenuItem itemDeselectAll = null;
	
	/** Stores a reference to the workspace model used for this dialog. */
	protected Workspace model = null;
	/** Stores a reference to the unit ID used for this dialog. */
	protected String unitID = null;
	
	/**
	 * Stores a mapping from checkboxes to <code>ActionDataSource</code>
	 * objects.
	 */
	protected Hashtable cacheItemByBox = null;
	
	/**
	 * Stores the maximum size that all attachments the user is allowed to
	 * submit can have together.
	 */
	protected long maxAttachedLength = (long) Math.pow(2, 20);
	/**
	 * Caches all the file attachments that have been added by the user.
	 */
	protected Vector userAttachments = null;

	/** Stores the configuration id used for this dialog. */
	protected String configID = null;
	
	/** The dialog's controller. */
	protected Controller controller = null;
	/** The listener for all resize events that may occur on this dialog. */
	protected HierarchyBoundsListener resizeListener = null;
	/** Whether this dialog is in read-only mode. */
	protected boolean readOnlyMode = false;
	/**
	 * Holds the selection side on the left and the viewer on the right; its divider state is saved
	 * and restored under the name "splitPane" by storeUnit and configureUnit.
	 */
	private javax.swing.JSplitPane splitPane;
	/**
	 * showPreview reads this panel's width so the selection side keeps its size while the dialog
	 * is widened for the viewer or shrunk back.
	 */
	private javax.swing.JPanel panelLeft;
	private javax.swing.JLabel labelHeader_I18N;
	/** Button to add a message. */
	protected javax.swing.JButton buttonMessage_I18N;
	/** Button to open file chooser and add an attachment. */
	protected javax.swing.JButton buttonAttach_I18N;
	private javax.swing.JToolBar toolBarLeft;
	/** Button to deselect all options in this dialog. */
	protected javax.swing.JButton buttonSelectNone_I18N;
	/** Button to select all options in this dialog. */
	protected javax.swing.JButton buttonSelectAll_I18N;
	/** Button to expand all panels in this dialog. */
	javax.swing.JButton buttonExpand_I18N;
	/** Button to collapse all panels in this dialog. */
	javax.swing.JButton buttonCollapse_I18N;
	/**
	 * Wraps panelMain; init raises the unit increment of both scroll bars to 10 so each scroll
	 * step moves further.
	 */
	private javax.swing.JScrollPane scrollPane;
	/**
	 * Every child must be a CollapsiblePanel: expandAll, collapseAll, updateButtons, updateHeaders
	 * and the option counters cast each child without checking.
	 */
	private javax.swing.JPanel panelMain;
	/**
	 * Collapsible panel that holds all checkboxes allowing to choose messages
	 * for submitting to the support team.
	 */
	CollapsiblePanel collapsibleMessages;
	/**
	 * Each section below is paired with one of the content panels through setContent in
	 * initComponents; getPanel, getCollapsiblePanel and getType translate between the sections,
	 * their panels and the TYPE_ constants.
	 */
	private CollapsiblePanel collapsibleAttachments;
	private CollapsiblePanel collapsibleLicense;
	private CollapsiblePanel collapsibleLogFiles;
	private CollapsiblePanel collapsibleStatusInfo;
	private CollapsiblePanel collapsibleScreenShots;
	/** Submit button. */
	protected javax.swing.JButton buttonSubmit_I18N;
	/** Save button. */
	protected javax.swing.JButton buttonSave_I18N;
	/** Cancel button. */
	protected javax.swing.JButton buttonCancel_I18N;
	/** Toggle button for preview. */
	protected javax.swing.JToggleButton toggleButtonPreview_I18N;
	/** Help button. */
	protected javax.swing.JButton buttonHelp;
	/**
	 * Package-private so the nested Controller can reach it directly; it holds preview tabs only
	 * while viewerActive is true.
	 */
	SupportDataViewer viewer;
	/**
	 * Content panel of collapsibleMessages; its only children are the JCheckBoxes added by
	 * addItem, which getSelectedMessages relies on when it casts every child.
	 */
	private javax.swing.JPanel panelMessages;
	private javax.swing.JPanel panelAttachments;
	private javax.swing.JPanel panelLicense;
	private javax.swing.JPanel panelLogFiles;
	private javax.swing.JPanel panelStatusInfo;
	private javax.swing.JPanel panelScreenShots;

	/**
	 * Creates a new support data chooser; only allowed at design time.
	 *
	 * @throws InstantiationException If not called at design time.
	 */
	@Translations(entries =
	{
		@TranslationEntry(key="TITLE", value="Support Data Dialog"),
		@TranslationEntry(key="ERROR_MESSAGE", value="Error Message"),
		@TranslationEntry(key="USER_MESSAGE", value="User Message"),
		@TranslationEntry(key="WARNING_MESSAGE", value="Warning Message"),
		@TranslationEntry(key="ITEM_SELECT_ALL", value="Select all in this category"),
		@TranslationEntry(key="ITEM_DESELECT_ALL", value="Clear category selection"),
		@TranslationEntry(key="OPEN", value="Open file to be attached"),
		@TranslationEntry(key="COLLAPSIBLE_MESSAGES", value="Messages"),
		@TranslationEntry(key="COLLAPSIBLE_ATTACHMENTS", value="Attachments"),
		@TranslationEntry(key="COLLAPSIBLE_LICENSE", value="License"),
		@TranslationEntry(key="COLLAPSIBLE_LOGFILES", value="Log Files"),
		@TranslationEntry(key="COLLAPSIBLE_STATUSINFO", value="Status Info"),
		@TranslationEntry(key="COLLAPSIBLE_SCREENSHOTS", value="Screen Shots"),
		@TranslationEntry(key="TOO_BIG",
			value="<html>Sorry, the maximum total size for attachments has been reached.<br>Currently all user attachments together must not exceed %maxlength% bytes.</html>"),
		@TranslationEntry(key="TOO_BIG_TITLE", value="Maximum Total Attachments Size Reached"),
		@TranslationEntry(key="CURRENT_LENGTH",
			value="Current size is %length% bytes, %free% bytes available")
	})
	public SupportDataDialog() throws InstantiationException
	{
		// Outside design time this constructor fails at once. At design time only the component
		// tree is built, without the listeners, translated texts and box map that init adds.
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
		initComponents();
	}
	
	/**
	 * Creates a new support data chooser from the given owner frame.
	 *
	 * @param owner The frame owner.
	 */
	public SupportDataDialog(Frame owner)
	{
		// super(owner) must come first, so the null check follows it; JDialog itself accepts a
		// null owner, so this check is what rejects one.
		super(owner);
		if (owner == null)
			throw new NullPointerException("Frame owner must not be null");
		// Modal so that setVisible(true) in execute blocks until a button hides the dialog;
		// APPLICATION_EXCLUDE keeps this dialog from being blocked by other application-modal
		// dialogs.
		super.setModal(true);
		super.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		initComponents();
		// At design time init is skipped, because it looks up translations, registers with
		// CommonsCore and attaches the Controller.
		if (Beans.isDesignTime())
			return;
		init();
	}

	/**
	 * Creates a new support data chooser from the given owner dialog.
	 *
	 * @param owner The dialog owner.
	 */
	public SupportDataDialog(Dialog owner)
	{
		// Same sequence as the Frame constructor, for a dialog owner.
		super(owner);
		if (owner == null)
			throw new NullPointerException("Dialog owner must not be null");
		super.setModal(true);
		super.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		initComponents();
		if (Beans.isDesignTime())
			return;
		init();
	}

	/**
	 * Adds the runtime behaviour to the components built by initComponents, so it must run after
	 * it. One Controller instance receives every button action, popup item, section-header mouse
	 * event and viewer tab close. init also creates the popup menu shared by all six headers and
	 * gives every content panel the layout that addItem expects.
	 */
	private void init()
	{
		// Created here rather than in initComponents, so a design-time instance has no map;
		// addItem, reset and getUserMessage all expect it to exist.
		cacheItemByBox = new Hashtable(0);
		CommonsCore.registerObject(this, SupportDataDialog.class);
		// Titles are set to their plain translations here; updateHeaders later appends the
		// "(selected/available)" counts to each section title.
		super.setTitle(CommonsCore.getText(SupportDataDialog.class, "TITLE"));
		collapsibleMessages.setTitle(CommonsCore.getText(SupportDataDialog.class, "COLLAPSIBLE_MESSAGES"));
		collapsibleAttachments.setTitle(CommonsCore.getText(SupportDataDialog.class, "COLLAPSIBLE_ATTACHMENTS"));
		collapsibleLicense.setTitle(CommonsCore.getText(SupportDataDialog.class, "COLLAPSIBLE_LICENSE"));
		collapsibleLogFiles.setTitle(CommonsCore.getText(SupportDataDialog.class, "COLLAPSIBLE_LOGFILES"));
		collapsibleStatusInfo.setTitle(CommonsCore.getText(SupportDataDialog.class, "COLLAPSIBLE_STATUSINFO"));
		collapsibleScreenShots.setTitle(CommonsCore.getText(SupportDataDialog.class, "COLLAPSIBLE_SCREENSHOTS"));
		// The Controller must exist before any listener is registered below, since the same
		// instance is passed to all of them.
		controller = new Controller(this);
		buttonMessage_I18N.addActionListener(controller);
		buttonAttach_I18N.addActionListener(controller);
		buttonSelectNone_I18N.addActionListener(controller);
		buttonSelectAll_I18N.addActionListener(controller);
		buttonExpand_I18N.addActionListener(controller);
		buttonCollapse_I18N.addActionListener(controller);
		toggleButtonPreview_I18N.addActionListener(controller);
		buttonSubmit_I18N.addActionListener(controller);
		buttonCancel_I18N.addActionListener(controller);
		buttonSave_I18N.addActionListener(controller);
		buttonHelp.addActionListener(controller);
		// The popup menu does not know which section it acts on; maybeShowPopup writes the
		// section's type into both items' action commands just before showing it.
		popupMenu = new JPopupMenu();
		itemSelectAll = new JMenuItem(CommonsCore.getText(SupportDataDialog.class, "ITEM_SELECT_ALL"));
		itemDeselectAll = new JMenuItem(CommonsCore.getText(SupportDataDialog.class, "ITEM_DESELECT_ALL"));
		itemSelectAll.addActionListener(controller);
		itemDeselectAll.addActionListener(controller);
		popupMenu.add(itemSelectAll);
		popupMenu.add(itemDeselectAll);
		// Only the section headers get this mouse listener, which is why maybeShowPopup can cast
		// every event source to GradientPanel.
		collapsibleMessages.getHeader().addMouseListener(controller);
		collapsibleAttachments.getHeader().addMouseListener(controller);
		collapsibleLicense.getHeader().addMouseListener(controller);
		collapsibleLogFiles.getHeader().addMouseListener(controller);
		collapsibleStatusInfo.getHeader().addMouseListener(controller);
		collapsibleScreenShots.getHeader().addMouseListener(controller);

		// Improve scrolling.
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		// Closing a viewer tab reaches Controller.tabClosed, which unchecks the matching box. The
		// viewer starts hidden until the preview toggle is pressed.
		viewer.setClosable(true);
		viewer.setClosableTabListener(controller);
		viewer.setVisible(false);

		// Two columns, preferred then fill (TableLayout uses -2 for PREFERRED and -1 for FILL),
		// and one fill row. This replaces the single-cell layout set in initComponents. addItem
		// rewrites the row list each time a box is added, and reset empties it.
		panelMessages.setLayout(new TableLayout(new double[]{-2,-1}, new double[]{-1}));
		panelAttachments.setLayout(new TableLayout(new double[]{-2,-1}, new double[]{-1}));
		panelLicense.setLayout(new TableLayout(new double[]{-2,-1}, new double[]{-1}));
		panelLogFiles.setLayout(new TableLayout(new double[]{-2,-1}, new double[]{-1}));
		panelStatusInfo.setLayout(new TableLayout(new double[]{-2,-1}, new double[]{-1}));
		panelScreenShots.setLayout(new TableLayout(new double[]{-2,-1}, new double[]{-1}));

		// Some settings.
		updateButtons();
		updateHeaders();
		
		// The help ID is taken from the cache, but the help button stays disabled, as
		// initComponents left it; only setHelpID enables it.
		helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_SUPPORT_DATA_CHOOSER");
	}

	/**
	 * Empties the box map and the user attachment list when the dialog object is finalized. Both
	 * are checked for null because a design-time instance never creates the map, and
	 * userAttachments stays null until the first file is chosen.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
		CommonsCore.logWithPrefix(Level.CONFIG, getClass().getName() + ".finalize()");
		if (cacheItemByBox != null)
			cacheItemByBox.clear();
		if (userAttachments != null)
			userAttachments.removeAllElements();
	}
	
	
	/**
	 * Adds the source as a checked box in the Messages section; see addItem.
	 */
	public void addMessage(ActionDataSource dataSource)
	{
		addItem(TYPE_MESSAGE, dataSource);
	}

	/**
	 * Builds a message source through MessageComposerPanel with the default ERROR_MESSAGE text as
	 * first argument. Any exception is swallowed and null is returned, so callers must check the
	 * result before adding it, since addItem calls getName on the source.
	 */
	public static ActionDataSource createErrorMessage(String name, String message)
	{
		try {
			return MessageComposerPanel.createDataSource(CommonsCore.getDefaultText(SupportDataDialog.class, "ERROR_MESSAGE"), name, message);
		}
		catch (Exception ioError) {}
		return null;
	}
	
	/**
	 * Same pattern with the default USER_MESSAGE text; getUserMessage recognises the user message
	 * by a source name equal to this same default text. Returns null on any exception.
	 */
	public static ActionDataSource createUserMessage(String name, String message)
	{
		try {
			return MessageComposerPanel.createDataSource(CommonsCore.getDefaultText(SupportDataDialog.class, "USER_MESSAGE"), name, message);
		}
		catch (Exception ioError) {}
		return null;
	}

	/**
	 * Same pattern with the default WARNING_MESSAGE text; returns null on any exception.
	 */
	public static ActionDataSource createWarningMessage(String name, String message)
	{
		try {
			return MessageComposerPanel.createDataSource(CommonsCore.getDefaultText(SupportDataDialog.class, "WARNING_MESSAGE"), name, message);
		}
		catch (Exception ioError) {}
		return null;
	}

	/**
	 * Sources added here are not recorded in userAttachments, so they do not count toward
	 * maxAttachedLength; only files chosen through chooseAttachment do.
	 */
	public void addAttachment(FileDataSource attachment)
	{
		addItem(TYPE_ATTACHMENT, attachment);
	}

	/**
	 * Adds a checked box in the License section; see addItem.
	 */
	public void addLicense(ActionDataSource license)
	{
		addItem(TYPE_LICENSE, license);
	}

	/**
	 * Adds a checked box in the Log Files section; see addItem.
	 */
	public void addLogFile(TextDataSource logFile)
	{
		addItem(TYPE_LOG_FILE, logFile);
	}

	/**
	 * Adds a checked box in the Status Info section; see addItem.
	 */
	public void addStatusInfo(ActionDataSource statusInfo)
	{
		addItem(TYPE_STATUS_INFO, statusInfo);
	}

	/**
	 * Adds a checked box in the Screen Shots section; see addItem.
	 */
	public void addScreenShot(ImageDataSource screenshot)
	{
		addItem(TYPE_SCREEN_SHOT, screenshot);
	}
	

	/**
	 * Appends a checked JCheckBox for the source as a new row of the section's content panel, maps
	 * the box to the source, and mirrors the source into the viewer when preview is active. An
	 * unknown type changes nothing but the headers. The source must not be null, because its name
	 * becomes the box text and component name.
	 */
	protected void addItem(int type, ActionDataSource dataSource)
	{
		JPanel targetPanel = getPanel(type);
		CollapsiblePanel targetCollapsible = getCollapsiblePanel(type);
		if (targetPanel == null || targetCollapsible == null)
		{
			updateHeaders();
			return;
		}

		// Create the checkbox for this data source and add it.
		JCheckBox addedBox = new JCheckBox(dataSource.getName());
		addedBox.setName(dataSource.getName());
		addedBox.setActionCommand(String.valueOf(type));
		// The listener is attached before setSelected(true), so the change fires itemStateChanged
		// at once. Because the box is not yet in cacheItemByBox at that moment, the Controller
		// skips the viewer and only refreshes counts, and the viewer receives the item exactly
		// once, further down.
		addedBox.addItemListener(controller);
		addedBox.setSelected(true);
		int componentCount = targetPanel.getComponentCount();
		TableLayout layout = (TableLayout) targetPanel.getLayout();
		// Every existing row plus one for the new box is set to preferred height, so boxes stack
		// without stretching. Example: with two boxes already present, componentCount is 2, rows
		// becomes {-2, -2, -2} and the new box goes into column 0, row 2.
		double[] rows = new double[componentCount + 1];
		for (int r = 0; r <= componentCount; r++)
			rows[r] = -2; // Don't stretch vertically.
		layout.setRow(rows);
		// The last two arguments are TableLayout's FULL alignment (2), so the box fills its cell
		// in both directions.
		targetPanel.add(addedBox, new TableLayoutConstraints(0, componentCount, 0, componentCount, 2, 2));
		// Laying out directly makes the new row appear without waiting for a later revalidation of
		// the panel.
		layout.layoutContainer(targetPanel);
		targetPanel.repaint();
		cacheItemByBox.put(addedBox, dataSource);

		// componentCount is also the new box's row, so the viewer receives the item at the same
		// position the box has in its section.
		if (viewerActive)
			// Also add data source to viewer.
			viewer.addItem(type, dataSource, componentCount);

		updateHeaders();
	}

	/**
	 * Removes every box of one section together with its map entries, leaving an empty section
	 * with no rows. The viewer is not touched here, so tabs already shown for these items stay
	 * until the viewer itself is reset, as resetAll does. Unknown types only refresh the headers.
	 */
	public void reset(int type)
	{
		JPanel targetPanel = getPanel(type);
		CollapsiblePanel targetCollapsible = getCollapsiblePanel(type);
		if (targetPanel == null || targetCollapsible == null)
		{
			updateHeaders();
			return;
		}

		// Iterate over all components added to this panel and remove them.
		Vector components = new Vector(0);
		// The boxes are collected before removeAll, because once removed from the panel they can
		// no longer be found to drop their map entries.
		GuiUtils.collectComponents(targetPanel, components, JCheckBox.class.getName());
		java.util.Iterator it = components.iterator();
		while (it.hasNext())
		{
			Component c = (Component) it.next();
			JCheckBox checkBox = (JCheckBox) c;
			// Also remove from cache.
			cacheItemByBox.remove(checkBox);
		}
		components.removeAllElements();
		
		// Remove all components and adjust the layout.
		targetPanel.removeAll();
		TableLayout layout = (TableLayout) targetPanel.getLayout();
		// An empty row list matches the now empty panel; the next addItem rebuilds the rows
		// starting from zero components.
		layout.setRow(new double[]{});
		layout.layoutContainer(targetPanel);
		targetPanel.repaint();
		updateHeaders();
	}

	/**
	 * Empties all six sections, collapses them, clears the viewer and forgets the files the user
	 * chose, so the attachment size total starts again from zero. The whole map is cleared after
	 * the per-section resets, which also removes any entry those resets did not reach.
	 */
	public void resetAll()
	{
		reset(TYPE_MESSAGE);
		reset(TYPE_ATTACHMENT);
		reset(TYPE_LICENSE);
		reset(TYPE_LOG_FILE);
		reset(TYPE_STATUS_INFO);
		reset(TYPE_SCREEN_SHOT);
		collapseAll();
		viewer.reset();

		if (cacheItemByBox != null)
			cacheItemByBox.clear();
		if (userAttachments != null)
			userAttachments.removeAllElements();
	}
	

	/**
	 * Maps a TYPE_ constant to its content panel; any other value yields null, which addItem and
	 * reset treat as a request to do nothing.
	 */
	protected JPanel getPanel(int type)
	{
		if (type == TYPE_MESSAGE)
			return panelMessages;
		if (type == TYPE_ATTACHMENT)
			return panelAttachments;
		if (type == TYPE_LICENSE)
			return panelLicense;
		if (type == TYPE_LOG_FILE)
			return panelLogFiles;
		if (type == TYPE_STATUS_INFO)
			return panelStatusInfo;
		if (type == TYPE_SCREEN_SHOT)
			return panelScreenShots;
		return null;
	}
	
	/**
	 * Maps a TYPE_ constant to its section. The popup items pass the parsed type through here; for
	 * -1 the result is null, and selectAll or deselectAll then act on every section.
	 */
	protected CollapsiblePanel getCollapsiblePanel(int type)
	{
		if (type == TYPE_MESSAGE)
			return collapsibleMessages;
		if (type == TYPE_ATTACHMENT)
			return collapsibleAttachments;
		if (type == TYPE_LICENSE)
			return collapsibleLicense;
		if (type == TYPE_LOG_FILE)
			return collapsibleLogFiles;
		if (type == TYPE_STATUS_INFO)
			return collapsibleStatusInfo;
		if (type == TYPE_SCREEN_SHOT)
			return collapsibleScreenShots;
		return null;
	}
	
	/**
	 * Finds the section by identity of its header; maybeShowPopup uses it to learn which header
	 * was right-clicked. Returns null for any other component.
	 */
	protected CollapsiblePanel getCollapsiblePanel(GradientPanel header)
	{
		if (header == collapsibleMessages.getHeader())
			return collapsibleMessages;
		if (header == collapsibleAttachments.getHeader())
			return collapsibleAttachments;
		if (header == collapsibleLicense.getHeader())
			return collapsibleLicense;
		if (header == collapsibleLogFiles.getHeader())
			return collapsibleLogFiles;
		if (header == collapsibleStatusInfo.getHeader())
			return collapsibleStatusInfo;
		if (header == collapsibleScreenShots.getHeader())
			return collapsibleScreenShots;
		return null;
	}
	
	/**
	 * Reverse of getCollapsiblePanel(int); null or any other panel yields -1.
	 */
	protected int getType(CollapsiblePanel collapsiblePanel)
	{
		if (collapsiblePanel == collapsibleMessages)
			return TYPE_MESSAGE;
		if (collapsiblePanel == collapsibleAttachments)
			return TYPE_ATTACHMENT;
		if (collapsiblePanel == collapsibleLicense)
			return TYPE_LICENSE;
		if (collapsiblePanel == collapsibleLogFiles)
			return TYPE_LOG_FILE;
		if (collapsiblePanel == collapsibleStatusInfo)
			return TYPE_STATUS_INFO;
		if (collapsiblePanel == collapsibleScreenShots)
			return TYPE_SCREEN_SHOT;
		return -1;
	}

	/**
	 * Finds the type of the section that contains the box, using the first CollapsiblePanel that
	 * DialogUtils.findParents returns. A box outside all sections, or one already removed from its
	 * panel, yields -1.
	 */
	protected int getType(JCheckBox searchedBox)
	{
		Container[] parents = DialogUtils.findParents(searchedBox, CollapsiblePanel.class);
		if (parents.length == 0)
			return -1;
		else
		{
			CollapsiblePanel collapsibleTested = (CollapsiblePanel) parents[0];
			if (collapsibleTested == collapsibleMessages)
				return TYPE_MESSAGE;
			if (collapsibleTested == collapsibleAttachments)
				return TYPE_ATTACHMENT;
			if (collapsibleTested == collapsibleLicense)
				return TYPE_LICENSE;
			if (collapsibleTested == collapsibleLogFiles)
				return TYPE_LOG_FILE;
			if (collapsibleTested == collapsibleStatusInfo)
				return TYPE_STATUS_INFO;
			if (collapsibleTested == collapsibleScreenShots)
				return TYPE_SCREEN_SHOT;
			return -1;
		}
	}


	/**
	 * Installs the ESCAPE key so one may exit the dialog without pressing
	 * the cancel button.
	 *
	 * @param buttonCode The key code which may be used instead of the cancel button
	 * (e.g. <code>KeyEvent.VK_ESCAPE</code>).
	 */
	public void allowEscapeOnKeyStroke(int buttonCode)
	{
		// The Controller is registered as the keyboard action, so the key stroke arrives with the
		// root pane as its source and only hides the dialog, leaving exitButton unchanged. Closing
		// the window is then handled by SupportDataDialogCloseListener instead of a default close
		// operation.
		KeyStroke stroke = KeyStroke.getKeyStroke(buttonCode, 0);
		super.getRootPane().registerKeyboardAction(controller, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(new SupportDataDialogCloseListener(this));
	}

	/**
	 * Shows this dialog. This method will only return if a button on this
	 * dialog has been hit.
	 * <p>
	 * This method lets the caller wait until a button has been pressed.
	 *
	 * @return The button being pressed, either <code>BUTTON_SUBMIT</code>,
	 * 	<code>BUTTON_CANCEL</code> or <code>BUTTON_SAVE</code>
	 */
	public int execute()
	{
		// Because the dialog is modal, setVisible(true) returns only after something hides it,
		// such as a Controller button handler. Off the event dispatch thread the call goes through
		// invokeAndWait, so the caller still waits; if that call fails, the error is logged and
		// the current exitButton is returned. exitButton is not reset here: it is -1 until a
		// button sets it, and afterwards it keeps the last Submit, Save or Cancel value, even when
		// the dialog is then hidden by the escape key.
		Runnable runnable = () -> setVisible(true);

		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(runnable);
			} catch (Exception error)
			{
				CommonsCore.logException(error);
			}
		}
		else
			setVisible(true);
		return exitButton;
	}

	/**
	 * Creates and returns a new default dialog.
	 *
	 * @param centerComponent An arbitrary component that is already
	 * 	displayed and can be used as the center of the dialog. If this
	 * 	parameter is <code>null</code> no attempt is made to center the 
	 * 	resulting dialog.
	 * @param icon A provided icon or <code>null</code> to let the dialog 
	 * determine the icon by itself.
	 * @param title A provided title or <code>null</code> to let the dialog 
	 * determine the title by itself.
	 * @return A new dialog instance that has been initialized.
	 */
	public static SupportDataDialog createDefaultDialog(Component centerComponent, ImageIcon icon, String title)
	{
		// Picks the constructor that matches the window containing centerComponent. When
		// centerComponent is null, or its window is neither a Frame nor a Dialog, no dialog is
		// built: a warning code is logged and null is returned, so callers must check the result.
		Window owner = null;
		if (centerComponent != null)
			owner = DialogUtils.getWindowParent(centerComponent);

		SupportDataDialog dialog = null;
		if (owner instanceof Frame)
			dialog = new SupportDataDialog((Frame) owner);
		else if (owner instanceof Dialog)
			dialog = new SupportDataDialog((Dialog) owner);
		else
		{
			CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
			return null; // ERROR: No owner.
		}

		// Set all properties.
		if (icon != null)
			dialog.setIconImage(icon.getImage());
		if (title != null)
			dialog.setTitle(title);
		// The fixed 350 by 650 size overrides what pack chose in initComponents, and the dialog is
		// then centred on its owner using this size.
		dialog.setSize(350, 650);
		if (owner != null)
		{
		    Dimension dialogSize = dialog.getSize();
			dialog.setLocation(DialogUtils.centerForWindow(owner, dialogSize.width, dialogSize.height));
		}
		return dialog;
	}
	
	
	/**
	 * Defines which button will get the keyboard focus.
	 *
	 * @param button The default button as defined with the <code>BUTTON_</code> constants.
	 */
	public void setDefaultButton(int button)
	{
		// Only moves keyboard focus to the chosen button; no Swing default button is registered,
		// and values other than the three BUTTON_ constants are ignored.
		if (button == BUTTON_SUBMIT)
			buttonSubmit_I18N.requestFocus();
		else if (button == BUTTON_CANCEL)
			buttonCancel_I18N.requestFocus();
		else if (button == BUTTON_SAVE)
			buttonSave_I18N.requestFocus();
	}

	/**
	 * Restores window state, divider, preview width and the preview toggle's state from the
	 * configuration. The width, 800 when absent, takes effect the next time showPreview(true)
	 * widens the dialog.
	 */
	public void configureUnit(String unitId, Configuration configuration)
	{
		ComponentStateUtils.restoreDialog(unitId, configuration, this, "this");
		ComponentStateUtils.restoreSplitPane(unitId, configuration, splitPane, "splitPane");
		viewerVisibleWidth = configuration.getInt(unitId + ":viewer.visiblewidth", 800);
		ComponentStateUtils.restoreToggleButton(unitId, configuration, toggleButtonPreview_I18N, "toggleButtonPreview");
	}
	
	/**
	 * Counterpart of configureUnit; the names and the ":viewer.visiblewidth" key must match those
	 * read there, or stored values would not be found again.
	 */
	public void storeUnit(String unitId, Configuration configuration)
	{
		ComponentStateUtils.saveDialog(unitId, configuration, this, "this");
		ComponentStateUtils.saveSplitPane(unitId, configuration, splitPane, "splitPane");
		configuration.setInt(unitId + ":viewer.visiblewidth", viewerVisibleWidth);
		ComponentStateUtils.saveToggleButton(unitId, configuration, toggleButtonPreview_I18N, "toggleButtonPreview");
	}

	/**
	 * configureItems and storeItems do nothing until this has run, and again after
	 * unitUnregistered clears both fields.
	 */
	public void unitRegistered(Workspace workspace, String unitId)
	{
		this.model = workspace;
		this.unitID = unitId;
	}

	public void unitUnregistered(Workspace workspace, String unitId)
	{
		this.model = null;
		this.unitID = null;
	}

	/**
	 * Restores the selected tab of the viewer's main pane and of each per-type pane, using keys
	 * under unitID prefixed with "viewer."; silently skipped without a registered workspace.
	 */
	protected void configureItems()
	{
		if (model == null || unitID == null)
			return;
		Configuration config = model.getConfiguration();
		ComponentStateUtils.restoreTabbedPane(unitID, config, viewer.getMainTabbedPane(), "viewer.main");
		ComponentStateUtils.restoreTabbedPane(unitID, config, viewer.getMessagesTabbedPane(), "viewer.messages");
		ComponentStateUtils.restoreTabbedPane(unitID, config, viewer.getAttachmentsTabbedPane(), "viewer.attachments");
		ComponentStateUtils.restoreTabbedPane(unitID, config, viewer.getLicenseTabbedPane(), "viewer.license");
		ComponentStateUtils.restoreTabbedPane(unitID, config, viewer.getLogFilesTabbedPane(), "viewer.logfiles");
		ComponentStateUtils.restoreTabbedPane(unitID, config, viewer.getStatusInfoTabbedPane(), "viewer.statusinfo");
		ComponentStateUtils.restoreTabbedPane(unitID, config, viewer.getScreenShotsTabbedPane(), "viewer.screenshots");
	}

	/**
	 * Saves the same tab states under the same keys; it runs when the preview is switched off and
	 * when the dialog is hidden with the toggle on.
	 */
	public void storeItems()
	{
		if (model == null || unitID == null)
			return;
		Configuration config = model.getConfiguration();
		ComponentStateUtils.saveTabbedPane(unitID, config, viewer.getMainTabbedPane(), "viewer.main");
		ComponentStateUtils.saveTabbedPane(unitID, config, viewer.getMessagesTabbedPane(), "viewer.messages");
		ComponentStateUtils.saveTabbedPane(unitID, config, viewer.getAttachmentsTabbedPane(), "viewer.attachments");
		ComponentStateUtils.saveTabbedPane(unitID, config, viewer.getLicenseTabbedPane(), "viewer.license");
		ComponentStateUtils.saveTabbedPane(unitID, config, viewer.getLogFilesTabbedPane(), "viewer.logfiles");
		ComponentStateUtils.saveTabbedPane(unitID, config, viewer.getStatusInfoTabbedPane(), "viewer.statusinfo");
		ComponentStateUtils.saveTabbedPane(unitID, config, viewer.getScreenShotsTabbedPane(), "viewer.screenshots");
	}

	/**
	 * The help button is enabled exactly when a non-null ID is set.
	 */
	public void setHelpID(String helpID)
	{
		this.helpID = helpID;
		buttonHelp.setEnabled(this.helpID != null);
	}

	
	/**
	 * Expands every section, then scrolls back to the top; the scroll is queued with invokeLater
	 * so it runs after the layout change caused by expanding.
	 */
	public void expandAll()
	{
		int panels = panelMain.getComponentCount();
		for (int p = 0; p < panels; p++)
		{
			CollapsiblePanel collapsiblePanel = (CollapsiblePanel) panelMain.getComponent(p);
			collapsiblePanel.expand();
		}
		SwingUtilities.invokeLater(() -> panelMain.scrollRectToVisible(new Rectangle(0,0,1,1)));
		updateButtons();
	}
	
	/**
	 * Collapses every section; resetAll and setVisible call it as well as the toolbar button.
	 */
	public void collapseAll()
	{
		int panels = panelMain.getComponentCount();
		for (int p = 0; p < panels; p++)
		{
			CollapsiblePanel collapsiblePanel = (CollapsiblePanel) panelMain.getComponent(p);
			collapsiblePanel.collapse();
		}
		updateButtons();
	}

	/**
	 * Sums the checked boxes across all sections and decides which actions are available. Add
	 * message is enabled only while no user message exists, so the button can add at most one;
	 * Submit and Save need at least one checked item; read-only mode disables all four.
	 */
	protected void updateButtons()
	{
		int countExpanded = 0;
		int countSelected = 0;
		int countPanels = panelMain.getComponentCount();
		for (int p = 0; p < countPanels; p++)
		{
			CollapsiblePanel collapsibleTested = (CollapsiblePanel) panelMain.getComponent(p);
			JPanel panel = (JPanel) collapsibleTested.getContent();
			if (collapsibleTested.isExpanded())
				countExpanded++;
			
			// Check how many items have been selected for this data type.
			int selected = getSelectedOptionCount(panel);
			countSelected += selected;
		}
		
		buttonMessage_I18N.setEnabled(!readOnlyMode && getUserMessage() == null);
		buttonAttach_I18N.setEnabled(!readOnlyMode);
		buttonSubmit_I18N.setEnabled(!readOnlyMode && countSelected >= 1);
		buttonSave_I18N.setEnabled(!readOnlyMode && countSelected >= 1);
	}

	/**
	 * Rewrites each section title as its base text plus "(selected/available)". The regex removes
	 * everything from the first '(' to the end when the title ends with ')', so an old count is
	 * replaced rather than stacked: "Messages (1/2)" becomes "Messages" and, after a second box is
	 * checked, "Messages (2/2)". A base title with its own '(' would be cut there too.
	 */
	protected void updateHeaders()
	{
		int countPanels = panelMain.getComponentCount();
		for (int p = 0; p < countPanels; p++)
		{
			CollapsiblePanel collapsibleTested = (CollapsiblePanel) panelMain.getComponent(p);
			JPanel panel = (JPanel) collapsibleTested.getContent();
			// Check how many items have been selected for this data type.
			int selected = getSelectedOptionCount(panel);
			int available = getOptionCount(panel);
			collapsibleTested.setTitle(
				collapsibleTested.getTitle().replaceFirst("([\\(].*[\\)]$)", "").trim() +
				" (" + selected + "/" + available + ")");
		}
	}
	

	/**
	 * Counts the checked boxes inside the given content panel. The loop only confirms that the
	 * panel belongs to one of panelMain's sections and stops at the match; any other panel gives
	 * 0.
	 */
	protected int getSelectedOptionCount(JPanel panel)
	{
		int count = 0;

		// Find the respective collapse panel and check how many options have been
		// selected.
		int countPanels = panelMain.getComponentCount();
		Vector foundBoxes = new Vector(0);
		for (int p = 0; p < countPanels; p++)
		{
			CollapsiblePanel collapsibleTested = (CollapsiblePanel) panelMain.getComponent(p);
			JPanel panelTested = (JPanel) collapsibleTested.getContent();
			if (panelTested != panel)
				continue;
			// Iterate over all direct children and check them.
			GuiUtils.collectComponents(panel, foundBoxes, JCheckBox.class.getName());
			java.util.Iterator it = foundBoxes.iterator();
			while (it.hasNext())
			{
				Component box = (Component) it.next();
				if (((JCheckBox) box).isSelected())
					count++;
			}
			foundBoxes.removeAllElements();
			break;
		}
		return count;
	}

	/**
	 * Same search as getSelectedOptionCount, but counts all boxes in the panel, checked or not.
	 */
	protected int getOptionCount(JPanel panel)
	{
		int count = 0;
		
		// Find the respective collapse panel and check how many items have
		// been added.
		int countPanels = panelMain.getComponentCount();
		Vector foundBoxes = new Vector(0);
		for (int p = 0; p < countPanels; p++)
		{
			CollapsiblePanel collapsibleTested = (CollapsiblePanel) panelMain.getComponent(p);
			JPanel panelTested = (JPanel) collapsibleTested.getContent();
			if (panelTested != panel)
				continue;
			// Iterate over all direct children and check them.
			GuiUtils.collectComponents(panel, foundBoxes, JCheckBox.class.getName());
			count += foundBoxes.size();
			foundBoxes.removeAllElements();
			break;
		}
		return count;
	}
	
	/**
	 * Checks every box in one section, or in all sections when parent is null. Each box that
	 * changes fires itemStateChanged, so with preview on the viewer gains each newly checked item;
	 * the refreshes at the end cover the case where no box changed.
	 */
	public void selectAll(CollapsiblePanel parent)
	{
		Vector foundBoxes = new Vector(0);
		if (parent != null)
			GuiUtils.collectComponents(parent, foundBoxes, JCheckBox.class.getName());
		else
			GuiUtils.collectComponents(panelMain, foundBoxes, JCheckBox.class.getName());
		
		java.util.Iterator it = foundBoxes.iterator();
		while (it.hasNext())
		{
			Component curBox = (Component) it.next();
			((JCheckBox) curBox).setSelected(true);
		}
		foundBoxes.removeAllElements();
		updateHeaders();
		updateButtons();
	}

	/**
	 * Unchecks every box in one section, or in all when parent is null. With preview on, each
	 * unchecked item is removed from the viewer, and the user message is saved from its editor
	 * before its tab goes.
	 */
	public void deselectAll(CollapsiblePanel parent)
	{
		Vector foundBoxes = new Vector(0);
		if (parent != null)
			GuiUtils.collectComponents(parent, foundBoxes, JCheckBox.class.getName());
		else
			GuiUtils.collectComponents(panelMain, foundBoxes, JCheckBox.class.getName());

		java.util.Iterator it = foundBoxes.iterator();
		while (it.hasNext())
		{
			Component curBox = (Component) it.next();
			((JCheckBox) curBox).setSelected(false);
		}
		foundBoxes.removeAllElements();
		updateHeaders();
		updateButtons();
	}
	
	/**
	 * Scans the map for a box inside the Messages section whose source name equals the default
	 * USER_MESSAGE text. Hashtable keys come in no fixed order, so if several such sources exist,
	 * any one of them may be returned; null means there is none.
	 */
	protected ActionDataSource getUserMessage()
	{
		// Iterate over all check boxes and find the user message.
		Enumeration items = cacheItemByBox.keys();
		while (items.hasMoreElements())
		{
			JCheckBox box = (JCheckBox) items.nextElement();
			if (!GuiUtils.isDescendantOf(box, collapsibleMessages))
				continue;
			ActionDataSource dataSource = (ActionDataSource) cacheItemByBox.get(box);
			if (dataSource.getName().equals(CommonsCore.getDefaultText(SupportDataDialog.class, "USER_MESSAGE")))
				return dataSource;
		}
		return null;
	}


	/**
	 * Returns the button that caused this dialog to exit.
	 *
	 * @return The button with the button constant, either
	 * 	<code>BUTTON_SUBMIT</code>, <code>BUTTON_CANCEL</code> or
	 * 	<code>BUTTON_SAVE</code>.
	 */
	public int getExitButton()
	{
		return exitButton;
	}

	/**
	 * Lets the user pick a file and rejects it if it would push the total of user-chosen files
	 * above maxAttachedLength. Otherwise the file is added as a checked attachment and recorded
	 * for later size checks. Only the first returned file is used, and a null result means the
	 * user cancelled.
	 */
	protected void chooseAttachment()
	{
		// Show a file system dialog and allow the user to select a 
		// file to be added as additional attachment.
		File[] files = FileSystemDialog.showDefaultDialog(this,
			CommonsCore.getText(SupportDataDialog.class, "OPEN"),
			CommonsCore.getCacheValue("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_SUPPORT"),
			null,
			true,
			null,
			0,
			false,
			null,
			model,
			"Commons_SupportFile",
			FileSystemDialog.SHOW_OPEN,
			null,
			null,
			null,
			null);
		if (files == null)
			return; // User canceled.

		File attachedFile = files[0];
		if (!checkUserAttachmentLength(attachedFile.length()))
			// The file would be too large when added.
			return;

		// Add attachment.
		addAttachment(new FileDataSource(null, attachedFile, ActionDataSource.ACTION_FILE_OPEN));
		if (userAttachments == null)
			userAttachments = new Vector(0);
		userAttachments.addElement(attachedFile);
		// With preview on, the status bar shows the running total and what is left; e.g. with the
		// 1048576-byte default and 300000 bytes chosen, 748576 bytes remain.
		if (toggleButtonPreview_I18N.isSelected())
		{
			// Display current calculated length.
			long length = calculateUserAttachmentLength();
			String message = CommonsCore.getDefaultTextWithArgs(SupportDataDialog.class,
				"CURRENT_LENGTH",
				new String[]{"(%length%)", "(%free%)"},
				new String[]{String.valueOf(length), String.valueOf(maxAttachedLength - length)});
			viewer.getStatusBar().showMessage(message, MessageLabel.informationIcon, 5000);
		}

		updateHeaders();
		// Also ensure that the attachments panel is expanded.
		collapsibleAttachments.expand();
		updateButtons();
	}

	/**
	 * Sums the current on-disk sizes of the files the user chose; File.length reads the size again
	 * on each call and gives 0 for a missing file, so the total follows files that change after
	 * being attached. With no files the result is 0.
	 */
	protected long calculateUserAttachmentLength()
	{
		long length = 0;
		if (userAttachments != null)
		{
			Iterator it = userAttachments.iterator();
			while (it.hasNext())
			{
				File curFile = (File) it.next();
				length += curFile.length();
			}
		}
		return length;
	}

	/**
	 * Returns true when length more bytes still fit under maxAttachedLength; otherwise shows a
	 * modal warning naming the limit and returns false once it is closed. Example with the
	 * 1048576-byte default: 600000 bytes chosen plus a 500000-byte file gives 1100000, which is
	 * refused, while a 400000-byte file gives 1000000 and is accepted. Reaching the limit exactly
	 * still passes. Passing 0 rechecks only the files already chosen.
	 */
	protected boolean checkUserAttachmentLength(long length)
	{
		if (calculateUserAttachmentLength() + length > maxAttachedLength)
		{
			// Show message that contains the maximum length allowed.
			String message = CommonsCore.getDefaultTextWithArgs(SupportDataDialog.class,
				"TOO_BIG",
				new String[]{"%maxlength%"},
				new String[]{String.valueOf(maxAttachedLength)});
			
			ChoiceDialog dialog = ChoiceDialog.createWarningDialog(this);
			dialog.setSize(new Dimension(500, 230));
			dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_SUPPORT_DATA_TOTAL_LENGTH"));
			dialog.setTitle(CommonsCore.getText(SupportDataDialog.class, "TOO_BIG_TITLE"));
			dialog.setMessageText(message);
			dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
			dialog.addButton(ChoiceDialog.BUTTON_CLOSE).setName("BUTTON_CLOSE");
			dialog.setDefaultButton(0);
			// The same event name is published before the warning is shown and notified after it
			// closes, so both calls bracket the modal display.
			String eventName = "Commons_SupportDataTotalLength";
			CommonsCore.publishEvent(eventName, dialog);
			dialog.execute();
			CommonsCore.notifyEvent(eventName);
			return false;
		}
		return true;
	}
	
	/**
	 * Affects only later checks; files already chosen are measured against the new value at the
	 * next check, such as the one Submit and Save make.
	 */
	public void setMaximumUserAttachmentLength(long value)
	{
		this.maxAttachedLength = value;
	}
	
	/**
	 * Replaces the user message's map entry with a new source built from the text currently in its
	 * viewer editor, keeping the same name, so the typed words survive after the editor is gone.
	 * It assumes the viewer holds a MessageComposerPanel for that source; the Submit/Save and
	 * checkbox handlers check the preview state before calling it.
	 */
	protected void refreshUserMessage()
	{
		// Check if we have a user message.
		ActionDataSource userDataSource = getUserMessage();
		if (userDataSource == null)
			return; // No user message available.
		// Find the component to which this data source is assigned.
		JCheckBox box = (JCheckBox) Utils.findKeyByValue(cacheItemByBox, userDataSource);
		// Create a new data source that reflects the user's input.
		ActionDataSource dataSource = 
			((MessageComposerPanel) viewer.getComponent(userDataSource)).toDataSource(userDataSource.getName());
		cacheItemByBox.put(box, dataSource);
	}

	/**
	 * When shown, the dialog takes its remembered width (800 by default) while panelLeft keeps its
	 * old width. When hidden, tab states and the current width are saved first, then the dialog
	 * shrinks to the left panel plus 15 pixels (e.g. 335 + 15 = 350), and the viewer is emptied so
	 * that the next showing starts from the current selection.
	 */
	protected void showPreview(boolean show)
	{
		if (show)
		{
			// Show viewer and try to restore previous width.
			int sidewidth = panelLeft.getWidth();
			super.setSize(viewerVisibleWidth, super.getHeight());
			viewer.setVisible(true);
			panelLeft.setSize(sidewidth, panelLeft.getHeight());
			// The viewerActive guard fills the viewer only on the first showing since the last
			// hide, so a repeated call, as from Add message while the preview is open, does not
			// add every item twice.
			if (!viewerActive)
			{
				// Insert data sources into viewer.
				syncPreview();
				configureItems();
				viewerActive = true;
			}
		}
		else
		{
			storeItems();
			viewerVisibleWidth = super.getWidth();

			// Hide the whole preview area and adjust the dialog's size.
			int sidewidth = panelLeft.getWidth();
			viewer.setVisible(false);
			super.setSize(sidewidth + 15, super.getHeight());
			viewer.reset();
			viewerActive = false;
		}
	}

	/**
	 * Returns the sources of the checked boxes in the Messages section in row order, or null
	 * rather than an empty array when none is checked; the array grows by one for each hit. After
	 * refreshUserMessage has run, the user message entry reflects the typed text.
	 */
	public ActionDataSource[] getSelectedMessages()
	{
		ActionDataSource[] array = null;
		int componentCount = panelMessages.getComponentCount();
		for (int c = 0; c < componentCount; c++)
		{
			JCheckBox curBox = (JCheckBox) panelMessages.getComponent(c);
			if (curBox.isSelected())
			{
				// Get the attached option
				if (array == null)
					array = new ActionDataSource[]
					{
						(ActionDataSource) cacheItemByBox.get(curBox)
					};
				else
					array = (ActionDataSource[]) Utils.appendElement(array, cacheItemByBox.get(curBox));
			}
		}
		return array;
	}

	/**
	 * Same pattern as getSelectedMessages for the Attachments section; null when nothing is
	 * checked.
	 */
	public FileDataSource[] getSelectedAttachments()
	{
		FileDataSource[] array = null;
		int componentCount = panelAttachments.getComponentCount();
		for (int c = 0; c < componentCount; c++)
		{
			JCheckBox curBox = (JCheckBox) panelAttachments.getComponent(c);
			if (curBox.isSelected())
			{
				// Get the attached option
				if (array == null)
					array = new FileDataSource[]
					{
						(FileDataSource) cacheItemByBox.get(curBox)
					};
				else
					array = (FileDataSource[]) Utils.appendElement(array, cacheItemByBox.get(curBox));
			}
		}
		return array;
	}

	/**
	 * Same pattern for the License section; null when nothing is checked.
	 */
	public ActionDataSource[] getSelectedLicense()
	{
		ActionDataSource[] array = null;
		int componentCount = panelLicense.getComponentCount();
		for (int c = 0; c < componentCount; c++)
		{
			JCheckBox curBox = (JCheckBox) panelLicense.getComponent(c);
			if (curBox.isSelected())
			{
				// Get the attached option
				if (array == null)
					array = new ActionDataSource[]
					{
							(ActionDataSource) cacheItemByBox.get(curBox)
					};
				else
					array = (ActionDataSource[]) Utils.appendElement(array, cacheItemByBox.get(curBox));
			}
		}
		return array;
	}

	/**
	 * Same pattern for the Log Files section; null when nothing is checked.
	 */
	public TextDataSource[] getSelectedLogFiles()
	{
		TextDataSource[] array = null;
		int componentCount = panelLogFiles.getComponentCount();
		for (int c = 0; c < componentCount; c++)
		{
			JCheckBox curBox = (JCheckBox) panelLogFiles.getComponent(c);
			if (curBox.isSelected())
			{
				// Get the attached option
				if (array == null)
					array = new TextDataSource[]
					{
						(TextDataSource) cacheItemByBox.get(curBox)
					};
				else
					array = (TextDataSource[]) Utils.appendElement(array, cacheItemByBox.get(curBox));
			}
		}
		return array;
	}

	/**
	 * Same pattern for the Status Info section; null when nothing is checked.
	 */
	public ActionDataSource[] getSelectedStatusInfo()
	{
		ActionDataSource[] array = null;
		int componentCount = panelStatusInfo.getComponentCount();
		for (int c = 0; c < componentCount; c++)
		{
			JCheckBox curBox = (JCheckBox) panelStatusInfo.getComponent(c);
			if (curBox.isSelected())
			{
				// Get the attached option
				if (array == null)
					array = new ActionDataSource[]
					{
							(ActionDataSource) cacheItemByBox.get(curBox)
					};
				else
					array = (ActionDataSource[]) Utils.appendElement(array, cacheItemByBox.get(curBox));
			}
		}
		return array;
	}

	/**
	 * Same pattern for the Screen Shots section; null when nothing is checked.
	 */
	public ImageDataSource[] getSelectedScreenShots()
	{
		ImageDataSource[] array = null;
		int componentCount = panelScreenShots.getComponentCount();
		for (int c = 0; c < componentCount; c++)
		{
			JCheckBox curBox = (JCheckBox) panelScreenShots.getComponent(c);
			if (curBox.isSelected())
			{
				// Get the attached option
				if (array == null)
					array = new ImageDataSource[]
					{
						(ImageDataSource) cacheItemByBox.get(curBox)
					};
				else
					array = (ImageDataSource[]) Utils.appendElement(array, cacheItemByBox.get(curBox));
			}
		}
		return array;
	}

	/**
	 * Installs the resize listener when shown and removes it when hidden, so at most one is
	 * attached. On both showing and hiding, it puts the NO_ITEMS hint in the status bar while the
	 * viewer holds no items. Because the dialog is modal, super.setVisible(true) blocks, so the
	 * collapse, header refresh and tab restore in the showing branch run only after the dialog has
	 * been hidden again.
	 */
	public void setVisible(boolean visible)
	{
		if (visible && resizeListener == null)
			resizeListener = GuiUtils.addDialogResizeListener(viewer.getStatusBar(), this);
		else if (!visible && resizeListener != null)
		{
			GuiUtils.removeDialogResizeListener(this, resizeListener);
			resizeListener = null;
		}
		if (viewer.cacheItemByComp.isEmpty())
		{
			// Display a message indicating to the user what to do.
			String msgText = CommonsCore.getText(SupportDataViewer.class, "NO_ITEMS");
			viewer.getStatusBar().showMessage(msgText, MessageLabel.informationIcon);
		}
		super.setVisible(visible);
		if (!visible)
		{
			// Tab states are saved only after hiding and only while the preview toggle is on;
			// otherwise the viewer has already saved them in showPreview(false).
			if (toggleButtonPreview_I18N.isSelected())
				// Save the viewer's tab states for the next time.
				storeItems();
		}
		else
		{
			// Collapse all panels and restore the viewer's tab states.
			collapseAll();
			updateHeaders();
			configureItems();
		}
	}
	
	/**
	 * Copies every checked item of each section into the viewer, section by section in TYPE_
	 * order. The index passed is the item's position among the checked items of its section: with
	 * boxes A, B and C where only A and C are checked, C goes in at index 1.
	 */
	protected void syncPreview()
	{
		// Check if the user has specified a message for submission.
		ActionDataSource[] dataSources = getSelectedMessages();
		if (dataSources != null)
		{
			for (int d = 0; d < dataSources.length; d++)
				viewer.addItem(SupportDataDialog.TYPE_MESSAGE, dataSources[d], d);
		}
		// Check if the user has added additional attachments.
		FileDataSource[] attachedFiles = getSelectedAttachments();
		if (attachedFiles != null)
		{
			for (int a = 0; a < attachedFiles.length; a++)
				viewer.addItem(SupportDataDialog.TYPE_ATTACHMENT, attachedFiles[a], a);
		}
		// Do we have some license data?
		ActionDataSource[] licenseDataSources = getSelectedLicense();
		if (licenseDataSources != null)
		{
			for (int l = 0; l < licenseDataSources.length; l++)
				viewer.addItem(SupportDataDialog.TYPE_LICENSE, licenseDataSources[l], l);
		}
		// Anything about log files?
		TextDataSource[] logDataSources = getSelectedLogFiles();
		if (logDataSources != null)
		{
			for (int l = 0; l < logDataSources.length; l++)
				viewer.addItem(SupportDataDialog.TYPE_LOG_FILE, logDataSources[l], l);
		}
		// Getting status info?
		ActionDataSource[] statusDataSources = getSelectedStatusInfo();
		if (statusDataSources != null)
		{
			for (int l = 0; l < statusDataSources.length; l++)
				viewer.addItem(SupportDataDialog.TYPE_STATUS_INFO, statusDataSources[l], l);
		}
		// Add screen shots as well?
		ImageDataSource[] shotDataSources = getSelectedScreenShots();
		if (shotDataSources != null)
		{
			for (int l = 0; l < shotDataSources.length; l++)
				viewer.addItem(SupportDataDialog.TYPE_SCREEN_SHOT, shotDataSources[l], l);
		}
	}

	/**
	 * Updates an already initialized dialog so that it is in read-only mode.
	 * Thus several things change, for example that the submit and save buttons
	 * will be disabled.
	 *
	 * @param statusReport A status report containing valid information.
	 * @param logFile The file whose path is shown in the dialog title.
	 */
	public void setReadOnlyMode(StatusReport2 statusReport, File logFile)
	{
		// The flag is set before updateButtons, so Add message, Attach, Submit and Save all become
		// disabled; this is the only place the flag is assigned, so every later updateButtons call
		// keeps them disabled. logFile must not be null, since its path is added to the title.
		readOnlyMode = true;
		// Add the file's path to the dialog title.
		super.setTitle(super.getTitle() + " [" + logFile.getAbsolutePath() + "]");
		updateButtons(); // Updates action buttons.
		try
		{
			// Add license data if none has been added yet.
			if (getPanel(TYPE_LICENSE).getComponentCount() == 0)
			{
				ActionDataSource[] statusInfo = RegisterDialog.getCompleteLicenseInfo(null, statusReport.getProperties(), null, null);
				int countParameter = statusInfo.length;
				for (int p = 0; p < countParameter; p++)
					addItem(TYPE_LICENSE, statusInfo[p]);
			}
		} catch (Exception ex)
		{
			// Ignore.
		}
	}
	
	
	/**
	 * Gives callers direct access to the preview component, including its status bar and tabbed
	 * panes.
	 */
	public SupportDataViewer getViewer()
	{
		return viewer;
	}

	/**
	 * Builds the component tree: a split pane whose left side stacks the header text with the
	 * Add/Attach buttons, the selection toolbar, the scrolling list of six sections and the action
	 * bar, and whose right side is the viewer. Only layout and labels are set here; listeners,
	 * translations and the content panels' final layouts come from init. The action command
	 * strings set here do not drive dispatch, because the Controller compares event sources.
	 */
	private void initComponents()
	{
        JPanel dialogPanel = new JPanel();
        splitPane = new JSplitPane();
        panelLeft = new JPanel();
        JPanel messageButtonsPanel = new JPanel();
        JPanel headerCardPanel = new JPanel();
        labelHeader_I18N = new JLabel();
        buttonMessage_I18N = new JButton();
        buttonAttach_I18N = new JButton();
        JPanel toolBarPanel = new JPanel();
        toolBarLeft = new JToolBar();
        buttonSelectNone_I18N = new JButton();
        buttonSelectAll_I18N = new JButton();
        buttonExpand_I18N = new JButton();
        buttonCollapse_I18N = new JButton();
        scrollPane = new JScrollPane();
        panelMain = new JPanel();
        collapsibleMessages = new CollapsiblePanel();
        collapsibleAttachments = new CollapsiblePanel();
        collapsibleLicense = new CollapsiblePanel();
        collapsibleLogFiles = new CollapsiblePanel();
        collapsibleStatusInfo = new CollapsiblePanel();
        collapsibleScreenShots = new CollapsiblePanel();
        JPanel buttonBarPanel = new JPanel();
        JPanel actionButtonsPanel = new JPanel();
        buttonSubmit_I18N = new JButton();
        buttonSave_I18N = new JButton();
        buttonCancel_I18N = new JButton();
        JToolBar toolBar = new JToolBar();
        toggleButtonPreview_I18N = new JToggleButton();
        buttonHelp = new JButton();
        viewer = new SupportDataViewer();
        panelMessages = new JPanel();
        panelAttachments = new JPanel();
        panelLicense = new JPanel();
        panelLogFiles = new JPanel();
        panelStatusInfo = new JPanel();
        panelScreenShots = new JPanel();

        //======== this ========
        setTitle("Support Data Chooser");
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("this");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPanel ========
        {
            dialogPanel.setName("dialogPane");
            dialogPanel.setLayout(new TableLayout(new double[][] {
                {TableLayout.FILL},
                {TableLayout.FILL}}));
            ((TableLayout)dialogPanel.getLayout()).setVGap(5);

            //======== splitPane ========
            {
                splitPane.setName("splitPane");

                //======== panelLeft ========
                {
                    panelLeft.setBorder(new EmptyBorder(5, 5, 5, 5));
                    panelLeft.setName("panelLeft");
                    // Rows are preferred, preferred, fill, preferred, so only the scrolling
                    // section list grows with the dialog.
                    panelLeft.setLayout(new TableLayout(new double[][] {
                        {TableLayout.FILL},
                        {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
                    ((TableLayout)panelLeft.getLayout()).setHGap(5);
                    ((TableLayout)panelLeft.getLayout()).setVGap(5);

                    //======== messageButtonsPanel ========
                    {
                        messageButtonsPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
                        messageButtonsPanel.setName("panel3");
                        messageButtonsPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
                            {TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                        ((TableLayout)messageButtonsPanel.getLayout()).setHGap(5);
                        ((TableLayout)messageButtonsPanel.getLayout()).setVGap(20);

                        //======== headerCardPanel ========
                        {
                            headerCardPanel.setName("panel4");
                            headerCardPanel.setLayout(new CardLayout());

                            //---- labelHeader_I18N ----
                            labelHeader_I18N.setText("<html>Please select the items to be submitted.<br>\nYou can leave a message or add attachments.<br>\nThe data will be encrypted for transmission.</html>");
                            labelHeader_I18N.setName("labelHeader_I18N");
                            headerCardPanel.add(labelHeader_I18N, "card1");
                        }
                        messageButtonsPanel.add(headerCardPanel, new TableLayoutConstraints(0, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                        //---- buttonMessage_I18N ----
                        buttonMessage_I18N.setText("Add message");
                        buttonMessage_I18N.setToolTipText("Here you can add a message in your own words (English is preferred)");
                        buttonMessage_I18N.setActionCommand("addMessage");
                        buttonMessage_I18N.setName("buttonMessage_I18N");
                        messageButtonsPanel.add(buttonMessage_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                        //---- buttonAttach_I18N ----
                        buttonAttach_I18N.setText("Attach...");
                        buttonAttach_I18N.setToolTipText("Add an additional file attached to help the support team");
                        buttonAttach_I18N.setActionCommand("addAttachment");
                        buttonAttach_I18N.setName("buttonAttach_I18N");
                        messageButtonsPanel.add(buttonAttach_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
                    }
                    panelLeft.add(messageButtonsPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== toolBarPanel ========
                    {
                        toolBarPanel.setName("panel1");
                        toolBarPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED},
                            {TableLayout.FILL}}));

                        //======== toolBarLeft ========
                        {
                            toolBarLeft.setFloatable(false);
                            toolBarLeft.setRollover(true);
                            toolBarLeft.setName("toolBarLeft");

                            //---- buttonSelectNone_I18N ----
                            buttonSelectNone_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/selection_16.png")));
                            buttonSelectNone_I18N.setToolTipText("Deselects all options");
                            buttonSelectNone_I18N.setActionCommand("search");
                            buttonSelectNone_I18N.setName("buttonSelectNone_I18N");
                            toolBarLeft.add(buttonSelectNone_I18N);

                            //---- buttonSelectAll_I18N ----
                            buttonSelectAll_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/selection_recycle_16.png")));
                            buttonSelectAll_I18N.setToolTipText("Select all options");
                            buttonSelectAll_I18N.setActionCommand("search");
                            buttonSelectAll_I18N.setName("buttonSelectAll_I18N");
                            toolBarLeft.add(buttonSelectAll_I18N);

                            //---- buttonExpand_I18N ----
                            buttonExpand_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_up2_16.png")));
                            buttonExpand_I18N.setToolTipText("Expand all collapsible panels");
                            buttonExpand_I18N.setActionCommand("closeAllTabs");
                            buttonExpand_I18N.setName("buttonExpand_I18N");
                            toolBarLeft.add(buttonExpand_I18N);

                            //---- buttonCollapse_I18N ----
                            buttonCollapse_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_down2_16.png")));
                            buttonCollapse_I18N.setToolTipText("Collapse all panels");
                            buttonCollapse_I18N.setActionCommand("closeAllTabs");
                            buttonCollapse_I18N.setName("buttonCollapse_I18N");
                            toolBarLeft.add(buttonCollapse_I18N);
                        }
                        toolBarPanel.add(toolBarLeft, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                    }
                    panelLeft.add(toolBarPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== scrollPane ========
                    {
                        scrollPane.setName("scrollPane");

                        //======== panelMain ========
                        {
                            panelMain.setName("panelMain");
                            // Six preferred rows, one per section in TYPE_ order; this is also the
                            // order in which expandAll, updateButtons and updateHeaders visit the
                            // sections.
                            panelMain.setLayout(new TableLayout(new double[][] {
                                {TableLayout.FILL},
                                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

                            //---- collapsibleMessages ----
                            collapsibleMessages.setTitle("Messages");
                            collapsibleMessages.setContent(panelMessages);
                            collapsibleMessages.setName("collapsibleMessages");
                            panelMain.add(collapsibleMessages, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- collapsibleAttachments ----
                            collapsibleAttachments.setTitle("Attachments");
                            collapsibleAttachments.setContent(panelAttachments);
                            collapsibleAttachments.setName("collapsibleAttachments");
                            panelMain.add(collapsibleAttachments, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- collapsibleLicense ----
                            collapsibleLicense.setTitle("License");
                            collapsibleLicense.setContent(panelLicense);
                            collapsibleLicense.setName("collapsibleLicense");
                            panelMain.add(collapsibleLicense, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- collapsibleLogFiles ----
                            collapsibleLogFiles.setTitle("Log Files");
                            collapsibleLogFiles.setContent(panelLogFiles);
                            collapsibleLogFiles.setName("collapsibleLogFiles");
                            panelMain.add(collapsibleLogFiles, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- collapsibleStatusInfo ----
                            collapsibleStatusInfo.setTitle("Status Info");
                            collapsibleStatusInfo.setContent(panelStatusInfo);
                            collapsibleStatusInfo.setName("collapsibleStatusInfo");
                            panelMain.add(collapsibleStatusInfo, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- collapsibleScreenShots ----
                            collapsibleScreenShots.setTitle("Screen Shots");
                            collapsibleScreenShots.setContent(panelScreenShots);
                            collapsibleScreenShots.setName("collapsibleScreenShots");
                            panelMain.add(collapsibleScreenShots, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                        }
                        scrollPane.setViewportView(panelMain);
                    }
                    panelLeft.add(scrollPane, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                    //======== buttonBarPanel ========
                    {
                        buttonBarPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
                        buttonBarPanel.setName("buttonBar");
                        buttonBarPanel.setLayout(new TableLayout(new double[][] {
                            {TableLayout.PREFERRED, TableLayout.FILL},
                            {TableLayout.FILL}}));

                        //======== actionButtonsPanel ========
                        {
                            actionButtonsPanel.setName("panel2");
                            actionButtonsPanel.setLayout(new TableLayout(new double[][] {
                                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                                {TableLayout.PREFERRED}}));
                            ((TableLayout)actionButtonsPanel.getLayout()).setHGap(5);

                            //---- buttonSubmit_I18N ----
                            buttonSubmit_I18N.setText("Submit");
                            buttonSubmit_I18N.setName("buttonSubmit_I18N");
                            actionButtonsPanel.add(buttonSubmit_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- buttonSave_I18N ----
                            buttonSave_I18N.setIcon(null);
                            buttonSave_I18N.setToolTipText("Save the selected data as a local file if no Internet connection is available");
                            buttonSave_I18N.setText("Save");
                            buttonSave_I18N.setName("buttonSave_I18N");
                            actionButtonsPanel.add(buttonSave_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                            //---- buttonCancel_I18N ----
                            buttonCancel_I18N.setText("Cancel");
                            buttonCancel_I18N.setName("buttonCancel_I18N");
                            actionButtonsPanel.add(buttonCancel_I18N, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

                            //======== toolBar ========
                            {
                                toolBar.setFloatable(false);
                                toolBar.setName("toolBar");

                                //---- toggleButtonPreview_I18N ----
                                toggleButtonPreview_I18N.setToolTipText("Display the support data viewer (this is what the support team sees)");
                                toggleButtonPreview_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/form_yellow_16.png")));
                                toggleButtonPreview_I18N.setName("toggleButtonPreview_I18N");
                                toolBar.add(toggleButtonPreview_I18N);

                                //---- buttonHelp ----
                                buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                                // Disabled until setHelpID receives a non-null ID.
                                buttonHelp.setEnabled(false);
                                buttonHelp.setName("buttonHelp");
                                toolBar.add(buttonHelp);
                            }
                            actionButtonsPanel.add(toolBar, new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
                        }
                        buttonBarPanel.add(actionButtonsPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                    }
                    panelLeft.add(buttonBarPanel, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
                }
                splitPane.setLeftComponent(panelLeft);

                //---- viewer ----
                viewer.setName("viewer");
                splitPane.setRightComponent(viewer);
            }
            dialogPanel.add(splitPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
        }
        contentPane.add(dialogPanel, BorderLayout.CENTER);
        // pack and centring give a first size and position; createDefaultDialog later overrides
        // both.
        pack();
        setLocationRelativeTo(getOwner());

        //======== panelMessages ========
        panelMessages.setBorder(new EmptyBorder(0, 15, 0, 0));
        panelMessages.setName("panelMessages");
        panelMessages.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.FILL}}));

        //======== panelAttachments ========
        panelAttachments.setBorder(new EmptyBorder(0, 15, 0, 0));
        panelAttachments.setName("panelAttachments");
        panelAttachments.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.FILL}}));

        //======== panelLicense ========
        panelLicense.setBorder(new EmptyBorder(0, 15, 0, 0));
        panelLicense.setName("panelLicense");
        panelLicense.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.FILL}}));

        //======== panelLogFiles ========
        panelLogFiles.setBorder(new EmptyBorder(0, 15, 0, 0));
        panelLogFiles.setName("panelLogFiles");
        panelLogFiles.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.FILL}}));

        //======== panelStatusInfo ========
        panelStatusInfo.setBorder(new EmptyBorder(0, 15, 0, 0));
        panelStatusInfo.setName("panelStatusInfo");
        panelStatusInfo.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.FILL}}));

        //======== panelScreenShots ========
        panelScreenShots.setBorder(new EmptyBorder(0, 15, 0, 0));
        panelScreenShots.setName("panelScreenShots");
        panelScreenShots.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL},
            {TableLayout.FILL}}));
	}
	
	
	/**
	 * The single listener object of the dialog, created in init; it reads and writes the dialog's
	 * protected and package fields directly and turns each event into calls on the dialog.
	 */
	protected static class Controller implements TabClosedListener, ActionListener, ItemListener, MouseListener, WindowStateListener {
	    final SupportDataDialog dialog;

	    Controller(SupportDataDialog dialog) {
	        this.dialog = dialog;
	    }

	    @Override
	    public void actionPerformed(ActionEvent evt) {
	        Object source = evt.getSource();

	        // Only the key stroke registered by allowEscapeOnKeyStroke arrives with the root pane
	        // as source; it hides the dialog without setting exitButton.
	        if (source == dialog.getRootPane()) {
	            dialog.setVisible(false);

	        } else if (source == dialog.buttonMessage_I18N) {
	            // The preview is switched on before the empty user message is added, so the
	            // message appears at once in the viewer, where the user types it, and the toggle
	            // state matches what the item listener checks.
	            dialog.toggleButtonPreview_I18N.setSelected(true);
	            dialog.showPreview(true);
	            dialog.addMessage(SupportDataDialog.createUserMessage("", ""));
	            dialog.collapsibleMessages.expand();
	            dialog.updateHeaders();
	            dialog.updateButtons();

	        } else if (source == dialog.buttonAttach_I18N) {
	            dialog.chooseAttachment();

	        } else if (source == dialog.buttonSelectNone_I18N) {
	            dialog.deselectAll(null);

	        } else if (source == dialog.buttonSelectAll_I18N) {
	            dialog.selectAll(null);

	        } else if (source == dialog.buttonExpand_I18N) {
	            dialog.expandAll();

	        } else if (source == dialog.buttonCollapse_I18N) {
	            dialog.collapseAll();

	        } else if (source == dialog.toggleButtonPreview_I18N) {
	            dialog.showPreview(dialog.toggleButtonPreview_I18N.isSelected());
	            dialog.updateButtons();

	        } else if (source == dialog.buttonSubmit_I18N || source == dialog.buttonSave_I18N) {
	            // Passing 0 rechecks the sizes of the files already chosen; when they now exceed
	            // the limit, the dialog stays open and exitButton keeps its old value.
	            if (!dialog.checkUserAttachmentLength(0L)) {
	                return;
	            }
	            if (source == dialog.buttonSubmit_I18N) {
	                dialog.exitButton = SupportDataDialog.BUTTON_SUBMIT;
	            } else {
	                dialog.exitButton = SupportDataDialog.BUTTON_SAVE;
	            }
	            // the user message as typed in the preview
	            if (dialog.viewerActive) {
	                // The typed text is copied from the viewer editor into the map before hiding,
	                // so getSelectedMessages returns the user's words to the caller of execute.
	                dialog.refreshUserMessage();
	            }
	            dialog.setVisible(false);

	        } else if (source == dialog.buttonCancel_I18N) {
	            dialog.exitButton = SupportDataDialog.BUTTON_CANCEL;
	            dialog.setVisible(false);

	            // handle popup menu
	        } else if (source == dialog.itemSelectAll) {
	            // The action command holds the section type written by maybeShowPopup; a -1 there
	            // yields no section, and all sections are then affected.
	            int collapsibleType = Integer.parseInt(dialog.itemSelectAll.getActionCommand());
	            dialog.selectAll(dialog.getCollapsiblePanel(collapsibleType));
	        } else if (source == dialog.itemDeselectAll) {
	            int collapsibleType = Integer.parseInt(dialog.itemDeselectAll.getActionCommand());
	            dialog.deselectAll(dialog.getCollapsiblePanel(collapsibleType));
	        } else if (source == dialog.buttonHelp) {
	            // The help button clears the CommonsCore cache value keyed by the current help ID.
	            CommonsCore.clearCacheValue(dialog.helpID);
	        }
	    }

	    @Override
	    public void itemStateChanged(ItemEvent evt) {
	        // Keeps the viewer in step with a box only while the preview toggle is on and the box
	        // is mapped; during addItem the box is not yet mapped, so content is null and only the
	        // counts are refreshed. index is the box's position among its panel's components, the
	        // same as its row.
	        JCheckBox item = (JCheckBox) evt.getSource();
	        ActionDataSource content = (ActionDataSource) dialog.cacheItemByBox.get(item);
	        if (dialog.toggleButtonPreview_I18N.isSelected() && content != null) {
	            int type = dialog.getType(item);
	            int index = GuiUtils.indexOfComponent(item.getParent(), (Component) item);
	            // preview active, so manage content change
	            if (item.isSelected()) {
	                dialog.viewer.addItem(type, content, index);
	            } else {
	                // The typed text is saved into the map before the editor is removed; the
	                // viewer then drops the old source, and checking the box again adds the
	                // updated one.
	                if (content == dialog.getUserMessage()) {
	                    dialog.refreshUserMessage();
	                }
	                dialog.viewer.removeItem(content);
	            }
	        }
	        dialog.updateHeaders();
	        dialog.updateButtons();
	    }

	    @Override
	    public void windowStateChanged(WindowEvent evt) {
	        // Only refreshes the action buttons.
	        dialog.updateButtons();
	    }

	    @Override
	    public void mouseClicked(MouseEvent evt) {
	    }

	    @Override
	    public void mouseEntered(MouseEvent evt) {
	    }

	    @Override
	    public void mouseExited(MouseEvent evt) {
	    }

	    @Override
	    public void mousePressed(MouseEvent evt) {
	        // Both press and release are checked because platforms differ in which of them is the
	        // popup trigger.
	        maybeShowPopup(evt);
	    }

	    @Override
	    public void mouseReleased(MouseEvent evt) {
	        maybeShowPopup(evt);
	    }

	    protected void maybeShowPopup(MouseEvent event) {
	        if (event.isPopupTrigger()) {
	            // Only section headers carry this listener, so the cast holds; the section type
	            // written into both menu items tells actionPerformed which section to select or
	            // clear.
	            GradientPanel source = (GradientPanel) event.getSource();
	            CollapsiblePanel panel = dialog.getCollapsiblePanel(source);
	            dialog.itemSelectAll.setActionCommand(String.valueOf(dialog.getType(panel)));
	            dialog.itemDeselectAll.setActionCommand(String.valueOf(dialog.getType(panel)));
	            dialog.popupMenu.show(event.getComponent(), event.getX(), event.getY());
	        }
	    }

	    @Override
	    public void tabClosed(ClosableTabPanel panel) {
	        // Closed tabs whose content the viewer cannot match are ignored. For a match, the box
	        // is unchecked with this listener detached, so itemStateChanged does not try to remove
	        // the already closed tab again; the counts and buttons are therefore refreshed by hand
	        // below.
	        ActionDataSource content = dialog.viewer.findItemContent(panel);
	        if (content != null) {
	            JCheckBox item = (JCheckBox) Utils.findKeyByValue(dialog.cacheItemByBox, content);
	            // deselect the box without firing item events
	            item.removeItemListener(this);
	            item.setSelected(false);
	            item.addItemListener(this);
	            // refresh the user message after its tab was closed
	            if (content == dialog.getUserMessage()) {
	                dialog.refreshUserMessage();
	            }
	            dialog.updateHeaders();
	            dialog.updateButtons();
	        }
	    }

	}
}
