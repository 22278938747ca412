package com.lf.commons.dialog;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.status.AboutTab;
import com.lf.commons.dialog.status.FactoryTab;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.localization.LocalizationManager;
import com.lf.commons.ui.ClosableTabPanel;
import com.lf.commons.ui.FocusRequester;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.MessageComposerPanel;
import com.lf.commons.editor.plaintext.HexEditorPanel;
import com.lf.commons.editor.plaintext.ImageEditorPanel;
import com.lf.commons.editor.plaintext.PlainTextEditor;
import com.lf.commons.listeners.TabClosedListener;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;

/**
 * A GUI component which displays dynamically added {@link ActionDataSource}
 * items, sorted into category tabs: messages, attachments, license data, log
 * files, status info and screen shots. A category tab is shown only while it
 * holds items.
 * <p>
 * Items are added by {@link #addItem} and removed by {@link #removeItem}. An
 * item that is already shown is not added twice. If the "closable" property is
 * enabled (see {@link #setClosable}), the tabs show a close button.
 * <p>
 * The tab layout can be saved by calling {@link #storeUnit} and restored by
 * calling {@link #configureUnit}.
 */
public class SupportDataViewer extends JPanel implements ConfigurableUnit, ActionListener {
	/**
	 * The URL of the frame icon within the jar file.
	 *
	 */
	public static final URL DIALOG_ICON = IconCache.class.getResource("/com/lf/commons/resource/leisenfels_16.png");

	/**
	 * The URL of the messages tab icon within the jar file.
	 *
	 */
	public static final URL ICON_MESSAGES = IconCache.class.getResource("/com/lf/commons/resource/document_16.png");

	/**
	 * The URL of the attachments tab icon within the jar file.
	 *
	 */
	public static final URL ICON_ATTACHMENTS = IconCache.class.getResource("/com/lf/commons/resource/paperclip_16.png");

	/**
	 * The URL of the license tab icon within the jar file. It is used for items
	 * generated from a {@linkplain RegisterDialog RegisterDialog} component.
	 *
	 */
	public static final URL ICON_LICENSE = IconCache.class.getResource("/com/lf/commons/resource/paragraph_16.png");

	/**
	 * The URL of the log files tab icon within the jar file.
	 *
	 */
	public static final URL ICON_LOG_FILES = IconCache.class.getResource("/com/lf/commons/resource/messages_16.png");

	/**
	 * The URL of the status info tab icon within the jar file.
	 *
	 */
	public static final URL ICON_STATUS_INFO = IconCache.class.getResource("/com/lf/commons/resource/about_16.png");

	/**
	 * The URL of the screen shots tab icon within the jar file.
	 *
	 */
	public static final URL ICON_SCREEN_SHOTS = IconCache.class.getResource("/com/lf/commons/resource/camera2_16.png");

	/**
	 * An holder to remember whether tab closing is allowed. If {@code true} the
	 * tabs created by this viewer show a close button.
	 *
	 */
	protected boolean closable = false;

	/**
	 * The internal cache of the items and the corresponding tab components in this
	 * viewer.
	 *
	 */
	protected Hashtable cacheItemByComp;

	/**
	 * The internal cache of the added items and the corresponding added positions
	 * within each main tab of this pane.
	 *
	 */
	protected Hashtable cachePosByItem;

	/**
	 * The internal cache of the license tab components by their tab names.
	 *
	 */
	protected Hashtable cacheRegisterTabs;

	/**
	 * The optional listener added to each closable item tab.
	 *
	 */
	private TabClosedListener listener = null;

	private JTabbedPane tabbedPane;
	private JTabbedPane tabMessages_I18N;
	private JTabbedPane tabAttachments_I18N;
	private JTabbedPane tabLicense_I18N;
	private JTabbedPane tabLogFiles_I18N;
	private JTabbedPane tabStatusInfo_I18N;
	private JTabbedPane tabScreenShots_I18N;
	private StatusBar statusBar;

	/**
	 * The optional register dialog from which this dialog imports and creates tab
	 * components.
	 *
	 */
	protected RegisterDialog registerDialog = null;

	/**
	 * Creates new form SupportDataViewer.
	 *
	 * @see #ICON_MESSAGES
	 * @see #ICON_ATTACHMENTS
	 * @see #ICON_LICENSE
	 * @see #ICON_LOG_FILES
	 * @see #ICON_STATUS_INFO
	 * @see #ICON_SCREEN_SHOTS
	 **/
	@Translations(entries = { @TranslationEntry(key = "USAGE", value = "\n"
			+ "Usage: %name% [-options]\n\n" + "Supported options include:\n\n"
			+ "  -help | -?          print this help message and exit\n"
			+ "  -files < file> ...   resource definition files\n"
			+ "  -id <value>         title suffix (optional)\n"
			+ "  -locale <value>     set user locale (eng_US|...)\n"
			+ "  -version            print product version and exit\n"),
			@TranslationEntry(key = "EMPTY", value = "(empty)"), @TranslationEntry(key = "FRAME_TITLE", value = "Support Data %id%"),
			@TranslationEntry(key = "DIALOG_TITLE", value = "Support Data"), @TranslationEntry(key = "EXIT", value = "Exit"),
			@TranslationEntry(key = "TAB_MESSAGES", value = "Messages"), @TranslationEntry(key = "TAB_ATTACHMENTS", value = "Attachments"),
			@TranslationEntry(key = "TAB_LICENSE", value = "License"), @TranslationEntry(key = "TAB_LOG_FILES", value = "Log Files"),
			@TranslationEntry(key = "TAB_STATUS_INFO", value = "Status Info"), @TranslationEntry(key = "TAB_SCREEN_SHOTS", value = "Screen Shots"),
			@TranslationEntry(key = "NO_ITEMS", value = "There are no items available") })
	public SupportDataViewer() {
		initComponents();

		// In a GUI builder at design time the caches stay null and the designer's placeholder tabs
		// are kept.
		if (Beans.isDesignTime())
			return;

		CommonsCore.registerObject(this, SupportDataViewer.class);

		cacheItemByComp = new Hashtable(0);
		cachePosByItem = new Hashtable(0);

		// Drops the design-time category tabs added by initComponents, since categories appear
		// only once they hold items.
		tabbedPane.removeAll();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (cacheItemByComp != null)
			cacheItemByComp.clear();

		if (cachePosByItem != null)
			cachePosByItem.clear();

		if (cacheRegisterTabs != null)
			cacheRegisterTabs.clear();
	}

	/**
	 * Sets or unsets the closable property of this viewer. If this property is set
	 * to {@code true} the tabs created afterwards include a close button which can
	 * be used by the user to remove the tab from this viewer.
	 *
	 * @param closable the value to enable or disable closable tabs.
	 * @see #getComponent
	 **/
	public void setClosable(boolean closable) {
		this.closable = closable;

		if (closable) {
			// One shared listener is attached to the main pane and all six category panes. Each
			// call with true adds it again, so repeated calls attach duplicate listeners.
			ChangeListener listener = ClosableTabPanel.createTabSelectionListener(tabbedPane);
			tabbedPane.addChangeListener(listener);
			tabMessages_I18N.addChangeListener(listener);
			tabAttachments_I18N.addChangeListener(listener);
			tabLicense_I18N.addChangeListener(listener);
			tabLogFiles_I18N.addChangeListener(listener);
			tabStatusInfo_I18N.addChangeListener(listener);
			tabScreenShots_I18N.addChangeListener(listener);
		}
	}

	/**
	 * Sets the listener which is added to each closable item tab created
	 * afterwards.
	 * <p>
	 * Note that this listener works only if the {@link #setClosable closable}
	 * property of this viewer is enabled.
	 *
	 * @param listener The optional tab listener.
	 **/
	public void setClosableTabListener(TabClosedListener listener) {
		this.listener = listener;
	}

	/**
	 * Adds the given {@link ActionDataSource} entry to this support data viewer. If
	 * the item is already added it has no effect.
	 *
	 * @param type     One of the values:
	 *                 <ul>
	 *                 <li>{@code 1} - message
	 *                 <li>{@code 2} - attachment
	 *                 <li>{@code 3} - license data
	 *                 <li>{@code 4} - log file
	 *                 <li>{@code 5} - status info
	 *                 <li>{@code 6} - screen shot
	 *                 </ul>
	 * @param item     The non-{@code null} data source to add.
	 * @param position Some integer number which is used to determine the position
	 *                 where to insert the added {@code item} within the
	 *                 corresponding main tab. The item is inserted before the first
	 *                 item with a greater position, otherwise it is appended.
	 * @see #removeItem
	 * @see #getComponent
	 **/
	public void addItem(int type, ActionDataSource item, int position) {
		// Duplicates are detected by the item value, which is a linear search of the table, so the
		// cost grows with the number of shown items.
		if (cacheItemByComp.containsValue(item))
			return;

		// For an unknown type createTabComponent returns null, and putting a null key into a
		// Hashtable throws NullPointerException, so only types 1 to 6 can be used. A type 3 item
		// with no register dialog set also yields null.
		Component component = createTabComponent(type, item, position);
		cacheItemByComp.put(component, item);
		// The position is stored per item so that calculatePosition can order later additions
		// against it.
		cachePosByItem.put(item, position);

		// Clears a "no items" notice that may still be showing from an earlier removal.
		statusBar.showMessage("");
	}

	/**
	 * Is used to initialize and return the appropriate tab component for the given
	 * {@code item}, dependent of its data source {@code type}. For this it calls
	 * {@link #insertMainTab(JTabbedPane)} to add the corresponding predefined main
	 * tab to this viewer, and {@link #calculatePosition} to calculate the sorted
	 * position of the {@code item} within this main tab.
	 *
	 * @param type     The data source type of the given {@code item}. See
	 *                 {@link #addItem}.
	 * @param item     The {@link ActionDataSource} entry to create the tab component
	 *                 actually for.
	 * @param position The add-position of the given {@code item} relatively to other
	 *                 components in the calculated main tab. See {@link #addItem}.
	 * @return The newly created gui component, or {@code null} for an unknown type.
	 **/
	protected Component createTabComponent(int type, ActionDataSource item, int position) {
		Component component = null;
		ImageIcon icon = null;
		JTabbedPane tabs = null;
		String name = item.getName();
		boolean isUserMessage = false;

		if (type == SupportDataDialog.TYPE_MESSAGE) {
			component = new MessageComposerPanel();
			((MessageComposerPanel) component).loadDataSource(item);

			// Only the message whose name equals the default text of the dialog's user message key
			// stays editable; all other messages are read-only.
			if (name.equals(CommonsCore.getDefaultText(SupportDataDialog.class, "USER_MESSAGE")))
				isUserMessage = true;

			((MessageComposerPanel) component).setEditable(isUserMessage);

			icon = (ImageIcon) IconCache.getInstance().request(ICON_MESSAGES.toString());
			tabs = tabMessages_I18N;
		} else if (type == SupportDataDialog.TYPE_ATTACHMENT) {
			component = new HexEditorPanel();
			((HexEditorPanel) component).setHandler(statusBar);
			((HexEditorPanel) component).setModified(true);
			((HexEditorPanel) component).openDocument(item, true).start();

			icon = (ImageIcon) IconCache.getInstance().request(ICON_ATTACHMENTS.toString());
			tabs = tabAttachments_I18N;
		} else if (type == SupportDataDialog.TYPE_LICENSE) {
			if (registerDialog != null) {
				JScrollPane scroll = null;

				// Only these four named license tabs are wrapped in a scroll pane; other license
				// components are added directly.
				if (name.equals(CommonsCore.getDefaultText(RegisterDialog.class, "TAB_TITLE_INFO"))
						|| name.equals(CommonsCore.getDefaultText(RegisterDialog.class, "TAB_TITLE_FEATURES"))
						|| name.equals(CommonsCore.getDefaultText(RegisterDialog.class, "TAB_TITLE_LICENSEE"))
						|| name.equals(CommonsCore.getDefaultText(RegisterDialog.class, "TAB_TITLE_LICENSOR"))) {
					scroll = new JScrollPane();
				}

				// The third argument is true only the first time a tab name is seen after
				// setRegisterDialog, which clears this cache. cacheRegisterTabs is created only by
				// setRegisterDialog, and registerDialog is non-null only after that call, so the
				// cache exists whenever this line runs.
				component = registerDialog.getTabComponent(name, item, !cacheRegisterTabs.containsKey(name));
				cacheRegisterTabs.put(name, component);

				// The scroll pane, not the inner component, becomes the tab and the key in
				// cacheItemByComp, so later lookups must use the wrapper.
				if (scroll != null) {
					scroll.setViewportView(component);
					component = scroll;
				}

				icon = (ImageIcon) IconCache.getInstance().request(ICON_LICENSE.toString());
				tabs = tabLicense_I18N;
			}
		} else if (type == SupportDataDialog.TYPE_LOG_FILE) {
			component = new PlainTextEditor();
			((PlainTextEditor) component).setHandler(statusBar);
			((PlainTextEditor) component).setModified(true);
			((PlainTextEditor) component).openDocument(item, true).start();

			icon = (ImageIcon) IconCache.getInstance().request(ICON_LOG_FILES.toString());
			tabs = tabLogFiles_I18N;
		} else if (type == SupportDataDialog.TYPE_STATUS_INFO) {
			// The component is cast to StatusTab, so createStatusTab must return a StatusTab for
			// every name that reaches here.
			component = StatusDialog.createStatusTab(name).getComponent();
			((StatusTab) component).setStatus(item);

			if (component instanceof FactoryTab) {
				((FactoryTab) component).setShowReleaseButton(false);
			} else if (component instanceof AboutTab) {
				((AboutTab) component).setShowAnimation(false);
			}

			icon = (ImageIcon) IconCache.getInstance().request(ICON_STATUS_INFO.toString());
			tabs = tabStatusInfo_I18N;
		} else if (type == SupportDataDialog.TYPE_SCREEN_SHOT) {
			component = new ImageEditorPanel();
			((ImageEditorPanel) component).setHandler(statusBar);
			((ImageEditorPanel) component).setModified(true);
			((ImageEditorPanel) component).openDocument(item, true).start();

			icon = (ImageIcon) IconCache.getInstance().request(ICON_SCREEN_SHOTS.toString());
			tabs = tabScreenShots_I18N;
		} else
			return null;

		// Ensures the category tab is present before the item goes into it, so that the category
		// becomes visible with its first item.
		if (!GuiUtils.containsTabComponent(tabbedPane, (Component) tabs))
			insertMainTab(tabs);

		// The position must be computed before this item is entered in the caches, because addItem
		// stores it only after this method returns.
		int pos = calculatePosition(tabs, position);

		if (pos == -1)
			tabs.addTab(name, component); // i. e. append to list
		else
			tabs.insertTab(name, null, component, null, pos);

		// Selects the new item inside its category so the most recent addition is the one shown.
		tabs.setSelectedComponent(component);

		if (closable) {
			ClosableTabPanel panel = new ClosableTabPanel(item.getName(), icon, null, true);
			panel.addCloseActionListener(this);

			if (listener != null)
				panel.addTabListener(listener);

			// The tab index is looked up again after insertion because the item may have been
			// inserted in the middle of the pane.
			tabs.setTabComponentAt(tabs.indexOfComponent(component), panel);
			panel.updateCloseButton();
		}

		if (isUserMessage) {
			JTextField field = ((MessageComposerPanel) component).getSubjectField();

			// The focus request is made only for an editable subject field, so a read-only message
			// never takes the keyboard focus.
			if (field.isEditable())
				new FocusRequester(field);
		}

		return component;
	}

	/**
	 * Is used by {@link #createTabComponent(int, ActionDataSource, int) method} to
	 * calculate the sorted position of the {@code item} within this main tab.
	 *
	 * @param tabs     The main predefined tab panel in which the items are added.
	 * @param position The add-position of the item relatively to other components in
	 *                 the given {@code 'tabs'} panel. See
	 *                 {@link #createTabComponent}.
	 * @return The index of the first tab whose item has a greater position, or
	 *         {@code -1} if the item should be appended.
	 **/
	protected int calculatePosition(JTabbedPane tabs, int position) {
		// With no tabs there is nothing to compare against, so the item is appended.
		if (tabs.getTabCount() == 0)
			return -1; // i. e. append to list

		int result = -1, count = tabs.getTabCount();

		Component component;
		ActionDataSource item;

		// Scanning stops at the first tab whose stored position is strictly greater. For stored
		// positions 1, 3 and 3 and a new position 3, index 0 holds 1 (not greater), index 1 holds
		// 3 (not greater), index 2 holds 3 (not greater), so the result is -1 and the new item
		// goes last; equal positions keep insertion order.
		for (int i = 0; i < count; i++) {
			component = tabs.getComponentAt(i);
			item = (ActionDataSource) cacheItemByComp.get(component);

			// Tabs with no cached item, such as tabs added from outside this viewer, are skipped
			// and never decide the position.
			if (item != null) {
				// Every item in cacheItemByComp also has an entry in cachePosByItem, because
				// addItem always stores both; without that entry this unboxing would throw.
				int pos = ((Integer) cachePosByItem.get(item)).intValue();

				if (pos > position)
					return i;
			}
		}

		return result;
	}

	/**
	 * Is used by {@link #createTabComponent(int, ActionDataSource, int) method} to
	 * ensure the available tabs of this viewer. After this method call the
	 * {@link #tabbedPane main tabbed pane} contains the main tabs shown before plus
	 * the given {@code 'tabs'} panel in their fixed order, and the given panel is
	 * selected.
	 *
	 * @param tabs The main tab to show.
	 **/
	protected void insertMainTab(JTabbedPane tabs) {
		// Each flag is true if this category is the one being inserted or is already shown, so the
		// removeAll below loses no category that was visible.
		boolean messages = (tabs == tabMessages_I18N || GuiUtils.containsTabComponent(tabbedPane, (Component) tabMessages_I18N));
		boolean attas = (tabs == tabAttachments_I18N || GuiUtils.containsTabComponent(tabbedPane, (Component) tabAttachments_I18N));
		boolean license = (tabs == tabLicense_I18N || GuiUtils.containsTabComponent(tabbedPane, (Component) tabLicense_I18N));
		boolean log = (tabs == tabLogFiles_I18N || GuiUtils.containsTabComponent(tabbedPane, (Component) tabLogFiles_I18N));
		boolean status = (tabs == tabStatusInfo_I18N || GuiUtils.containsTabComponent(tabbedPane, (Component) tabStatusInfo_I18N));
		boolean shots = (tabs == tabScreenShots_I18N || GuiUtils.containsTabComponent(tabbedPane, (Component) tabScreenShots_I18N));

		// The shown categories are rebuilt from scratch in the fixed order messages, attachments,
		// license, log files, status info, screen shots; adding a category with a plain addTab
		// would put it at the end instead.
		tabbedPane.removeAll();

		ImageIcon icon = null;

		if (messages)
			addMainTab(CommonsCore.getText(SupportDataViewer.class, "TAB_MESSAGES"),
					(ImageIcon) IconCache.getInstance().request(ICON_MESSAGES.toString()), tabMessages_I18N);

		if (attas)
			addMainTab(CommonsCore.getText(SupportDataViewer.class, "TAB_ATTACHMENTS"),
					(ImageIcon) IconCache.getInstance().request(ICON_ATTACHMENTS.toString()), tabAttachments_I18N);

		if (license)
			addMainTab(CommonsCore.getText(SupportDataViewer.class, "TAB_LICENSE"),
					(ImageIcon) IconCache.getInstance().request(ICON_LICENSE.toString()), tabLicense_I18N);

		if (log)
			addMainTab(CommonsCore.getText(SupportDataViewer.class, "TAB_LOG_FILES"),
					(ImageIcon) IconCache.getInstance().request(ICON_LOG_FILES.toString()), tabLogFiles_I18N);

		if (status)
			addMainTab(CommonsCore.getText(SupportDataViewer.class, "TAB_STATUS_INFO"),
					(ImageIcon) IconCache.getInstance().request(ICON_STATUS_INFO.toString()), tabStatusInfo_I18N);

		if (shots)
			addMainTab(CommonsCore.getText(SupportDataViewer.class, "TAB_SCREEN_SHOTS"),
					(ImageIcon) IconCache.getInstance().request(ICON_SCREEN_SHOTS.toString()), tabScreenShots_I18N);

		// The newly inserted category is selected, so each item add brings its category tab to the
		// front.
		tabbedPane.setSelectedComponent(tabs);
	}

	/**
	 * Adds the given main {@code 'tabs'} panel to this viewer's {@link #tabbedPane
	 * main tabbed pane}. If this viewer is {@link #setClosable closable} a new
	 * {@link ClosableTabPanel closable tab panel} is added as tab component to the
	 * main tabbed pane to handle this {@code 'tabs'} panel.
	 *
	 * @param title The title of the new tab.
	 * @param icon  The icon of the new tab.
	 * @param tabs  The tabbed pane in which the items are added.
	 * @see #insertMainTab(JTabbedPane)
	 **/
	protected void addMainTab(String title, ImageIcon icon, JTabbedPane tabs) {
		tabbedPane.addTab(title, icon, tabs);

		if (closable) {
			ClosableTabPanel panel = new ClosableTabPanel(title, icon, null, true);
			panel.addCloseActionListener(this);
			tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(tabs), panel);
			panel.updateCloseButton();
		}
	}

	/**
	 * Removes the tab associated to the given {@code item} from this viewer. This
	 * method removes the corresponding main tab too if there is no more tab left
	 * in it.
	 *
	 * @param item An item which should have been added previously to this viewer.
	 * @see #addItem
	 * @see #getComponent
	 **/
	public void removeItem(ActionDataSource item) {
		Component component = (Component) Utils.findKeyByValue(cacheItemByComp, item);

		if (component != null) {
			JTabbedPane tabs = findItemMainTab(component);
			// removeItem is reached only for items in cacheItemByComp, whose components were put
			// into a category pane, so the returned pane is not null unless the tab was removed
			// from outside this viewer.
			tabs.remove(component);

			// Hides the category tab once it has no items left, in keeping with the rule that a
			// category is shown only while it holds items.
			if (tabs.getTabCount() == 0)
				tabbedPane.remove(tabs);

			// The position entry in cachePosByItem is kept; calculatePosition consults it only for
			// items still in cacheItemByComp.
			cacheItemByComp.remove(component);

			if (cacheItemByComp.isEmpty()) {
				String message = CommonsCore.getText(SupportDataViewer.class, "NO_ITEMS");
				statusBar.showMessage(message, MessageLabel.informationIcon);
			}
		}
	}

	/**
	 * Returns the component of the item tab whose tab component is the given
	 * {@code tabPanel}.
	 *
	 * @param  tabPanel The closable tab panel of the wanted tab.
	 * @return The component of the tab, or {@code null} if none matches.
	 */
	protected Component findItemTab(ClosableTabPanel tabPanel) {
		// The category panes are searched in the same fixed order as the main tabs; the first pane
		// holding the tab panel wins.
		int index = tabMessages_I18N.indexOfTabComponent(tabPanel);
		if (index != -1) {
			return tabMessages_I18N.getComponentAt(index);
		} else {
			index = tabAttachments_I18N.indexOfTabComponent(tabPanel);

			if (index != -1) {
				return tabAttachments_I18N.getComponentAt(index);
			} else {
				index = tabLicense_I18N.indexOfTabComponent(tabPanel);

				if (index != -1) {
					return tabLicense_I18N.getComponentAt(index);
				} else {
					index = tabLogFiles_I18N.indexOfTabComponent(tabPanel);

					if (index != -1) {
						return tabLogFiles_I18N.getComponentAt(index);
					} else {
						index = tabStatusInfo_I18N.indexOfTabComponent(tabPanel);

						if (index != -1) {
							return tabStatusInfo_I18N.getComponentAt(index);
						} else {
							index = tabScreenShots_I18N.indexOfTabComponent(tabPanel);

							if (index != -1) {
								return tabScreenShots_I18N.getComponentAt(index);
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the {@linkplain #addItem added} item of the tab returned by
	 * {@link #findItemTab(ClosableTabPanel)}.
	 *
	 * @param tabPanel A closable tab of this viewer whose item should be returned.
	 * @return The corresponding item.
	 **/
	protected ActionDataSource findItemContent(ClosableTabPanel tabPanel) {
		Component component = findItemTab(tabPanel);
		return (component != null ? (ActionDataSource) cacheItemByComp.get(component) : null);
	}

	/**
	 * Returns the main tabbed pane in which the tab component handled by the given
	 * {@code 'tabPanel'} is located.
	 *
	 * @param tabPanel A closable tab whose owner tabbed pane should be returned.
	 * @return The matching panel.
	 **/
	protected JTabbedPane findItemMainTab(ClosableTabPanel tabPanel) {
		if (tabMessages_I18N.indexOfTabComponent(tabPanel) != -1) {
			return tabMessages_I18N;
		} else if (tabAttachments_I18N.indexOfTabComponent(tabPanel) != -1) {
			return tabAttachments_I18N;
		} else if (tabLicense_I18N.indexOfTabComponent(tabPanel) != -1) {
			return tabLicense_I18N;
		} else if (tabLogFiles_I18N.indexOfTabComponent(tabPanel) != -1) {
			return tabLogFiles_I18N;
		} else if (tabStatusInfo_I18N.indexOfTabComponent(tabPanel) != -1) {
			return tabStatusInfo_I18N;
		} else if (tabScreenShots_I18N.indexOfTabComponent(tabPanel) != -1) {
			return tabScreenShots_I18N;
		} else {
			return null;
		}
	}

	/**
	 * Returns the main tabbed pane in which the given {@code 'component'} is
	 * located.
	 *
	 * @param component The component whose owner tabbed pane should be returned.
	 * @return The matching panel.
	 **/
	protected JTabbedPane findItemMainTab(Component component) {
		if (tabMessages_I18N.indexOfComponent(component) != -1) {
			return tabMessages_I18N;
		} else if (tabAttachments_I18N.indexOfComponent(component) != -1) {
			return tabAttachments_I18N;
		} else if (tabLicense_I18N.indexOfComponent(component) != -1) {
			return tabLicense_I18N;
		} else if (tabLogFiles_I18N.indexOfComponent(component) != -1) {
			return tabLogFiles_I18N;
		} else if (tabStatusInfo_I18N.indexOfComponent(component) != -1) {
			return tabStatusInfo_I18N;
		} else if (tabScreenShots_I18N.indexOfComponent(component) != -1) {
			return tabScreenShots_I18N;
		} else {
			return null;
		}
	}

	@Override
	public void configureUnit(String unitName, Configuration configuration) {
		ComponentStateUtils.restoreTabbedPane(unitName, configuration, tabbedPane, "tabbedPane");

		ComponentStateUtils.restoreTabbedPane(unitName, configuration, tabMessages_I18N, "tabMessages");

		ComponentStateUtils.restoreTabbedPane(unitName, configuration, tabAttachments_I18N, "tabAttachments");

		ComponentStateUtils.restoreTabbedPane(unitName, configuration, tabLicense_I18N, "tabLicense");

		ComponentStateUtils.restoreTabbedPane(unitName, configuration, tabLogFiles_I18N, "tabLogFiles");

		ComponentStateUtils.restoreTabbedPane(unitName, configuration, tabStatusInfo_I18N, "tabStatusInfo");

		ComponentStateUtils.restoreTabbedPane(unitName, configuration, tabScreenShots_I18N, "tabScreenShots");
	}

	@Override
	public void storeUnit(String unitName, Configuration configuration) {
		ComponentStateUtils.saveTabbedPane(unitName, configuration, tabbedPane, "tabbedPane");

		ComponentStateUtils.saveTabbedPane(unitName, configuration, tabMessages_I18N, "tabMessages");

		ComponentStateUtils.saveTabbedPane(unitName, configuration, tabAttachments_I18N, "tabAttachments");

		ComponentStateUtils.saveTabbedPane(unitName, configuration, tabLicense_I18N, "tabLicense");

		ComponentStateUtils.saveTabbedPane(unitName, configuration, tabLogFiles_I18N, "tabLogFiles");

		ComponentStateUtils.saveTabbedPane(unitName, configuration, tabStatusInfo_I18N, "tabStatusInfo");

		ComponentStateUtils.saveTabbedPane(unitName, configuration, tabScreenShots_I18N, "tabScreenShots");
	}

	@Override
	public void unitRegistered(Workspace workspace, String unitName) {
		// nothing to do here
	}

	@Override
	public void unitUnregistered(Workspace workspace, String unitName) {
		// nothing to do here
	}

	/**
	 * Removes all tabs and clears the cache of shown items.
	 *
	 **/
	public void reset() {
		tabMessages_I18N.removeAll();
		tabAttachments_I18N.removeAll();
		tabLicense_I18N.removeAll();
		tabLogFiles_I18N.removeAll();
		tabStatusInfo_I18N.removeAll();
		tabScreenShots_I18N.removeAll();

		tabbedPane.removeAll();
		// cachePosByItem and cacheRegisterTabs are not cleared here; stale positions are never
		// consulted, because lookups go through cacheItemByComp first.
		cacheItemByComp.clear();
	}

	/**
	 * Checks whether one of the knock-out arguments is contained in the given
	 * hastable. If so, a suitable message is printed and the program is terminated.
	 *
	 * @param options The table holding option keys and values.
	 **/
	private static void evalKnockOutArguments(Hashtable options) {
		if (options.containsKey("-help") || options.containsKey("-?")) {
			printUsage();
			printCopyright();
			System.exit(0);
		}

		if (options.containsKey("-version")) {
			System.out.println();
			printVersion();
			System.out.println();
			printCopyright();
			System.exit(0);
		}
	}

	/**
	 * Prints the version and build information of this module class.
	 *
	 **/
	private static void printVersion() {
		System.out.println(getFullVersion());
	}

	/**
	 * Returns the full version and build information this module class.
	 *
	 **/
	public static String getFullVersion() {
		ApplicationInfo info = CommonsCore.getInstance().getBuildProperties();
		String version = info.getVersion();
		String build = info.getBuild();
		Date date = info.getDate();

		// A fixed English locale keeps the build date in the same yyyy-MM-dd form whatever the
		// user locale is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
		StringBuffer buffer = new StringBuffer(0);
		format.format(date, buffer, new FieldPosition(0));
		String buildDate = buffer.toString();

		return SupportDataViewer.class.getSimpleName() + " " + version + " Build " + build + " (" + buildDate + ")";
	}

	/**
	 * Prints the copyright notice of this product.
	 *
	 **/
	public static void printCopyright() {
		String copyright = CommonsCore.getInstance().getBuildProperties().getCopyright();

		System.out.println(copyright);
	}

	/**
	 * Prints the help message of this module class.
	 *
	 **/
	public static void printUsage() {
		System.out.println(getUsage());
	}

	/**
	 * Returns the help message of this module class.
	 *
	 **/
	public static String getUsage() {
		String value;

		try {
			// Falls back to the text in the class annotation when the translated text cannot be
			// loaded.
			value = CommonsCore.getText(SupportDataViewer.class, "USAGE");
		} catch (Exception ex) {
			value = LocaleUtils.getAnnotationValue(SupportDataViewer.class, "USAGE");
		}

		// The pattern is a regex group; %name% contains no regex metacharacters, so it matches
		// literally.
		return value.replaceAll("(%name%)", SupportDataViewer.class.getSimpleName());
	}

	/**
	 * The main entry.
	 *
	 * @param args An arbitrary argument list.
	 **/
	public static void main(String[] args) {
		CommonsCore core = CommonsCore.getInstance();
		LocaleId locId = core.getDefaultLocale();
		LocalizationManager messages = core.getMessages();

		Hashtable options = new Hashtable(0);
		ConfigUtils.parseOptions(args, options, null);
		String id = null;

		if (options.containsKey("-id")) {
			try {
				id = StringUtils2.join((String[]) options.get("-id"), " ");
			} catch (Exception ex) {
				// invalid value, no title suffix
			} finally {
				// Options that have been handled are removed in finally, so they are gone even
				// when parsing fails.
				options.remove("-id");
			}
		}

		LocaleId userLocale = null;

		if (options.containsKey("-locale")) {
			try {
				userLocale = LocaleId.parse(StringUtils2.join((String[]) options.get("-locale"), " "));
			} catch (Exception ex) {
				// invalid value, the default locale is chosen below
			} finally {
				options.remove("-locale");
			}
		}

		boolean isLocaleSet = false;

		if (userLocale != null) {
			try {
				core.setLocale(userLocale);
				isLocaleSet = true;
			} catch (Exception ex) {
			}
		}

		// When no -locale was given, or it was invalid or rejected, a locale is picked from the
		// available ones with eng_US as the preference; any failure leaves the core's current
		// locale.
		if (!isLocaleSet) {
			try {
				core.setLocale(LocaleUtils.chooseLocale(core.getAvailableLocales(true), new LocaleId("eng", "US")));
			} catch (Exception ex) {
			}
		}

		// Help and version are evaluated after the locale is set, so the usage text is printed in
		// the chosen language.
		evalKnockOutArguments(options);
		System.out.println();

		String files = null;
		String[] filenames = null;

		if (options.containsKey("-files")) {
			String item = "";

			try {
				item = StringUtils2.join((String[]) options.get("-files"), " ");

				// An empty -files value is reported through the same message as an unparsable one.
				if (item.isEmpty())
					throw new IllegalArgumentException();

				files = item;
				filenames = (String[]) options.get("-files");
			} catch (Exception ex) {
				String msg = messages.getMessage("0016", locId, true);
				String value;

				try {
					value = CommonsCore.getText(SupportDataViewer.class, "EMPTY");
				} catch (Exception e) {
					value = LocaleUtils.getAnnotationValue(SupportDataViewer.class, "EMPTY");
				}

				// files is always null at this point, because it is assigned only after the checks
				// that can throw, so the message always shows the "(empty)" text.
				msg = msg.replaceAll("(%value%)", ((files != null && !files.isEmpty()) ? files : Objects.requireNonNull(value)))
						.replaceAll("(%option%)", "-files");
				System.out.println(msg);
			} finally {
				options.remove("-files");
			}
		}

		if (filenames == null) {
			filenames = new String[0];
		}

		final SupportDataViewer viewer = new SupportDataViewer();
		// Each given file is shown as an attachment, in the order given.
		for (int i = 0; i < filenames.length; i++)
			viewer.addItem(SupportDataDialog.TYPE_ATTACHMENT, new FileDataSource(null, new File(filenames[i]), ActionDataSource.ACTION_FILE_OPEN), i);

		final JFrame frame = new JFrame();
		frame.setContentPane(viewer);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		String title = CommonsCore.getText(SupportDataViewer.class, "FRAME_TITLE");
		frame.setTitle(StringUtils2.replaceToken(title, "(%id%)", (id != null ? id : "")));
		frame.setIconImage(new ImageIcon(DIALOG_ICON).getImage());
		frame.pack();

		Dimension screenSize = frame.getToolkit().getScreenSize();
		int width = 800;
		int height = 600;
		// Centers an 800×600 window: on a 1920×1080 screen x = 560 and y = 240 - 10 = 230; the y
		// offset moves it 10 pixels up.
		int x = (int) ((screenSize.width - width) / 2.0);
		int y = (int) ((screenSize.height - height) / 2.0) - 10;
		// setSize after pack overrides the packed size with a fixed one.
		frame.setSize(width, height);
		frame.setLocation(x, y);
		frame.setVisible(true);
	}

	/**
	 * Registers a keyboard action for the given key code on the root pane of the
	 * embedding frame, which hides the frame. Closing the frame hides it too.
	 * <p>
	 * Note that this method takes effect only if this viewer is located in a
	 * {@link JFrame frame}.
	 *
	 * @param keyCode The key code, for example the 'Escape' key.
	 **/
	public void allowEscapeOnKeyStroke(int keyCode) {
		JFrame frame = getFrame();

		if (frame != null) {
			KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, 0);
			frame.getRootPane().registerKeyboardAction(this, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

			// The close operation is switched so that SupportDataViewerCloseListener handles closing;
			// without this the frame's default close behaviour would still apply.
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			frame.addWindowListener(new SupportDataViewerCloseListener(this));
		}
	}

	/**
	 * Returns the parent frame window of this panel.
	 *
	 * @return The parent frame window.
	 * @see DialogUtils#getWindowParent(Component)
	 **/
	public JFrame getFrame() {
		Window parent = DialogUtils.getWindowParent(this);

		if (parent instanceof JFrame)
			return (JFrame) parent;
		else
			return null;
	}

	/**
	 * Returns the main tabbed pane of this viewer containing the category tabs.
	 *
	 * @return The main tabbed pane.
	 **/
	public JTabbedPane getMainTabbedPane() {
		return tabbedPane;
	}

	/**
	 * Returns the tabbed pane containing all available message tabs.
	 *
	 * @return The messages tabbed pane.
	 **/
	public JTabbedPane getMessagesTabbedPane() {
		return tabMessages_I18N;
	}

	/**
	 * Returns the tabbed pane containing all available attachment tabs.
	 *
	 * @return The attachments tabbed pane.
	 **/
	public JTabbedPane getAttachmentsTabbedPane() {
		return tabAttachments_I18N;
	}

	/**
	 * Returns the tabbed pane containing all available license tabs.
	 *
	 * @return The license tabbed pane.
	 **/
	public JTabbedPane getLicenseTabbedPane() {
		return tabLicense_I18N;
	}

	/**
	 * Returns the tabbed pane containing all available log files tabs.
	 *
	 * @return The log files tabbed pane.
	 **/
	public JTabbedPane getLogFilesTabbedPane() {
		return tabLogFiles_I18N;
	}

	/**
	 * Returns the tabbed pane containing all available status info tabs.
	 *
	 * @return The status info tabbed pane.
	 **/
	public JTabbedPane getStatusInfoTabbedPane() {
		return tabStatusInfo_I18N;
	}

	/**
	 * Returns the gui component added and created previously by a call of
	 * {@link #addItem} for the given {@code item}.
	 *
	 * @param item The item whose tab component should be returned.
	 * @return The tab associated with the given item entry or {@code null} if no
	 *         tab matches the item.
	 **/
	public Component getComponent(ActionDataSource item) {
		return (Component) Utils.findKeyByValue(cacheItemByComp, item);
	}

	/**
	 * Returns the tabbed pane containing all available screen shots tabs.
	 *
	 * @return The screen shots tabbed pane.
	 **/
	public JTabbedPane getScreenShotsTabbedPane() {
		return tabScreenShots_I18N;
	}

	/**
	 * Returns the status bar of this viewer.
	 *
	 * @return The status bar.
	 **/
	public StatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Sets the given {@code registerDialog} and clears the internal cache of
	 * license tab components {@link #cacheRegisterTabs}. Note that this method has
	 * only effect on the internal generation of tab components. It doesn't assign
	 * the given dialog as listener or something else to the viewer.
	 *
	 * @param registerDialog An optional register dialog which creates the license
	 *                       tab components.
	 **/
	public void setRegisterDialog(RegisterDialog registerDialog) {
		// The license tab cache is emptied whenever a dialog is assigned, so the next license tabs
		// are generated afresh for the new dialog.
		if (cacheRegisterTabs != null)
			cacheRegisterTabs.clear();
		else
			cacheRegisterTabs = new Hashtable(0);

		this.registerDialog = registerDialog;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */

	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {
		// @formatter:off
		tabbedPane = new JTabbedPane();
		tabMessages_I18N = new JTabbedPane();
		tabAttachments_I18N = new JTabbedPane();
		tabLicense_I18N = new JTabbedPane();
		tabLogFiles_I18N = new JTabbedPane();
		tabStatusInfo_I18N = new JTabbedPane();
		tabScreenShots_I18N = new JTabbedPane();
		JPanel buttonBar = new JPanel();
		statusBar = new StatusBar();

		setBorder(new EmptyBorder(5, 5, 5, 5));
		setName("this"); // NOI18N
		setLayout(new BorderLayout(0, 5));

		tabbedPane.setName("tabbedPane"); // NOI18N

		tabMessages_I18N.setToolTipText("The optional messages and attachments added by the user");
		tabMessages_I18N.setTabPlacement(SwingConstants.BOTTOM);
		tabMessages_I18N.setName("tabMessages_I18N"); // NOI18N
		// These placeholder tabs exist only for design-time preview; the constructor removes them
		// at runtime.
		tabbedPane.addTab("Messages", tabMessages_I18N);

		tabAttachments_I18N.setToolTipText("The optional messages and attachments added by the user");
		tabAttachments_I18N.setTabPlacement(SwingConstants.BOTTOM);
		tabAttachments_I18N.setName("tabAttachments_I18N"); // NOI18N
		tabbedPane.addTab("Attachments", tabAttachments_I18N);

		tabLicense_I18N.setToolTipText("The license data for the application");
		tabLicense_I18N.setTabPlacement(SwingConstants.BOTTOM);
		tabLicense_I18N.setName("tabLicense_I18N"); // NOI18N
		tabbedPane.addTab("License", tabLicense_I18N);

		tabLogFiles_I18N.setToolTipText("Shows the log files included in this support data");
		tabLogFiles_I18N.setTabPlacement(SwingConstants.BOTTOM);
		tabLogFiles_I18N.setName("tabLogFiles_I18N"); // NOI18N
		tabbedPane.addTab("Log Files", tabLogFiles_I18N);

		tabStatusInfo_I18N.setToolTipText("Lists the included status info about the application");
		tabStatusInfo_I18N.setTabPlacement(SwingConstants.BOTTOM);
		tabStatusInfo_I18N.setName("tabStatusInfo_I18N"); // NOI18N
		tabbedPane.addTab("Status Info", tabStatusInfo_I18N);

		tabScreenShots_I18N.setToolTipText("Shows the screen shots taken from the running application");
		tabScreenShots_I18N.setTabPlacement(SwingConstants.BOTTOM);
		tabScreenShots_I18N.setName("tabScreenShots_I18N"); // NOI18N
		tabbedPane.addTab("Screen Shots", tabScreenShots_I18N);

		add(tabbedPane, BorderLayout.CENTER);

		buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
		buttonBar.setName("buttonBar"); // NOI18N
		buttonBar.setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.FILL}}));

		statusBar.setTimeVisible(false);
		statusBar.setBordersVisible(false);
		// The visibility threshold of 100 is passed to StatusBar as it stands; its meaning lies in
		// that class.
		statusBar.setVisibilityThreshold(100);
		statusBar.setName("statusBar"); // NOI18N
		buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

		add(buttonBar, BorderLayout.SOUTH);
		// @formatter:on
	}// </editor-fold>

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object eventTrigger = evt.getSource();

		// The escape keystroke registered by allowEscapeOnKeyStroke reports the root pane as its
		// source, and the frame is hidden, not disposed.
		if (eventTrigger == getRootPane()) {
			// getFrame returns null when the viewer is not inside a JFrame, but this branch is
			// reached only through a keystroke registered on a frame's root pane.
			getFrame().setVisible(false);
		} else if (eventTrigger instanceof JButton) {
			JButton button = (JButton) eventTrigger;

			if (button.getActionCommand().equals(ClosableTabPanel.getCloseCommand())) {
				ClosableTabPanel tabPanel = ClosableTabPanel.findOwner(button);
				int index = tabbedPane.indexOfTabComponent(tabPanel);

				// An index of -1 means the close button belongs to an item tab inside one of the
				// category panes rather than to a category tab of the main pane.
				if (index == -1) {
					// an item tab was closed
					Component component = findItemTab(tabPanel);
					if (component != null) {
						ActionDataSource item = (ActionDataSource) cacheItemByComp.get(component);
						if (item != null) {
							removeItem(item);
						}
					}
				} else {
					// a main tab was closed, remove all of its item tabs
					JTabbedPane currPane = (JTabbedPane) tabbedPane.getComponentAt(index);

					// Each pass removes tab 0, so the loop ends once the pane is empty; a tab
					// component that is not a ClosableTabPanel would fail the cast.
					while (currPane.getTabCount() >= 1) {
						tabPanel = (ClosableTabPanel) currPane.getTabComponentAt(0);
						tabPanel.fireTabClosed();

						// The item tab has to be looked up before the remove call below, because
						// findItemTab searches the panes by tab component and finds nothing once
						// the tab is gone.
						Component component = findItemTab(tabPanel);
						currPane.remove(0);
						// This removes only the component-to-item entry; the item's entry in
						// cachePosByItem stays, and it is overwritten if the same item is added
						// again.
						cacheItemByComp.remove(component);
					}

					// The category pane is removed from the main pane only after it has been
					// emptied, so the same pane is reused empty when insertMainTab shows it again.
					tabbedPane.removeTabAt(index);
				}

				if (cacheItemByComp.isEmpty()) {
					String msg = CommonsCore.getText(SupportDataViewer.class, "NO_ITEMS");
					statusBar.showMessage(msg, MessageLabel.informationIcon);
				}
			}
		}
	}
}
