package com.lf.commons.help;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.core.HelpTopics;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.help.BackAction;
import javax.help.DefaultHelpBroker;
import javax.help.FavoritesAction;
import javax.help.ForwardAction;
import javax.help.HelpAction;
import javax.help.HelpSet;
import javax.help.Map;
import javax.help.HomeAction;
import javax.help.PrintAction;
import javax.help.PrintSetupAction;
import javax.help.ReloadAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Help broker whose window is a JFrame; layout, tooltips, key bindings and split pane position are
 * adjusted after the standard presentation has been built.
 */
public class HelpDialog extends DefaultHelpBroker implements ConfigurableUnit, ActionListener, HelpTopics {

	@Translations(entries = { 
			@TranslationEntry(key = "TITLE", value = "Help Dialog"),
			@TranslationEntry(key = "ACTION_BACK_TOOLTIP", value = "Show previous page"),
			@TranslationEntry(key = "ACTION_FORWARD_TOOLTIP", value = "Show next page"),
			@TranslationEntry(key = "ACTION_HOME_TOOLTIP", value = "Go to home page"),
			@TranslationEntry(key = "ACTION_FAVORITES_TOOLTIP", value = "Add to favorites"),
			@TranslationEntry(key = "ACTION_PRINT_TOOLTIP", value = "Print page..."),
			@TranslationEntry(key = "ACTION_PRINT_SETUP_TOOLTIP", value = "Setup print page..."),
			@TranslationEntry(key = "ACTION_RELOAD_TOOLTIP", value = "Reload page"),

			})
	public HelpDialog() {
		super();
		// In a GUI builder, or without a help set, no help window is built, so the presentation
		// steps are skipped and the instance stays unconfigured.
		if (Beans.isDesignTime() || getHelpSet() == null) {
			return;
		}
		initPresentation();
		setupPresentation();
	}

	public HelpDialog(HelpSet hs) {
		super(hs);
		if (Beans.isDesignTime()) {
			return;
		}
		initPresentation();
		setupPresentation();
	}

	private void setupPresentation() {
		getSplitPane().setOneTouchExpandable(false);

		// The window presentation is expected to hand back a JFrame; every accessor in this class
		// relies on that cast.
		JFrame dialog = (JFrame) getWindowPresentation().getHelpWindow();
		dialog.setName(HelpDialog.class.getName());

		// Find all local actions and determine their usage.
		HelpSet.Presentation presentation = super.getHelpSet().getDefaultPresentation();
		if (presentation != null) {
			for (Enumeration el = presentation.getHelpActions(super.getHelpSet(), this); el.hasMoreElements();) {
				HelpAction action = (HelpAction) el.nextElement();

				// Actions without an icon have no toolbar button to match, so they get no tooltip.
				Object icon = action.getValue("icon");
				if (icon == null) {
					continue;
				}

				String toolTip = null;
				// Pick the tooltip key by action type.
				String tooltipKey = null;
				if (action instanceof BackAction) {
					tooltipKey = "ACTION_BACK_TOOLTIP";
				} else if (action instanceof FavoritesAction) {
					tooltipKey = "ACTION_FAVORITES_TOOLTIP";
				} else if (action instanceof ForwardAction) {
					tooltipKey = "ACTION_FORWARD_TOOLTIP";
				} else if (action instanceof HomeAction) {
					tooltipKey = "ACTION_HOME_TOOLTIP";
				} else if (action instanceof PrintAction) {
					tooltipKey = "ACTION_PRINT_TOOLTIP";

					// Create key binding for print page action.
					KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK);
					// Ctrl+P on the root pane reaches actionPerformed with nonzero modifiers,
					// which is how it is told apart from the close key.
					dialog.getRootPane().registerKeyboardAction(this, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);

				} else if (action instanceof PrintSetupAction) {
					tooltipKey = "ACTION_PRINT_SETUP_TOOLTIP";
				} else if (action instanceof ReloadAction) {
					tooltipKey = "ACTION_RELOAD_TOOLTIP";
				} else {
					continue;
				}

				toolTip = CommonsCore.getText(HelpDialog.class, tooltipKey);
				// Buttons are matched by icon name; a null result here would throw on the next
				// line.
				AbstractButton button = findButtonByIcon(icon.toString());
				button.setToolTipText(toolTip);
			}
		}

		JEditorPane contentViewer = getContentViewer();
		if (contentViewer != null) {
			// The existing listeners are captured before removal so internal links can still be
			// handed to them.
			HyperlinkListener[] list = contentViewer.getHyperlinkListeners();
			for (HyperlinkListener item : list) {
				contentViewer.removeHyperlinkListener(item);
			}

			// N.B. the lambda expression do have a second closure over
			// HyperlinkListener[] list, so this is WORKING properly
			contentViewer.addHyperlinkListener(e -> {
				try {
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						// Only http, https and ftp links leave the help viewer for the system
						// browser; everything else stays inside.
						if (StringUtils2.matches(String.valueOf(e.getURL()), "^(http://|https://|ftp://).*$")) {
							Utils.browseUrl(e.getURL().toURI().toString());
						} else {
							// Pass internal links to the original listeners
							for (HyperlinkListener item : list) {
								item.hyperlinkUpdate(e);
							}
						}
					}
				} catch (Exception ex) {
					// A failing link is only logged, so the viewer keeps working.
					CommonsCore.logException(ex);
				}
			});
		}

	}

	/**
	 * Returns the main dialog.
	 */
	public JFrame getHelpFrame() {
		return (JFrame) getWindowPresentation().getHelpWindow();
	}

	/**
	 * Application icon image
	 */
	public void setIconImage2(Image image) {
		JFrame dlg = (JFrame) getWindowPresentation().getHelpWindow();
		dlg.setIconImage(image);
	}

	/**
	 * Sets front tab.
	 */
	public void selectTab(int index) {
		JFrame dialog = (JFrame) getWindowPresentation().getHelpWindow();

		// Every tabbed pane in the window gets the same index, so the index must be valid for each
		// of them.
		Vector v = new Vector(0);
		GuiUtils.collectComponents(dialog, v, JTabbedPane.class.getName());
		int size = v.size();
		for (int i = 0; i < size; i++) {
			((JTabbedPane) v.elementAt(i)).setSelectedIndex(index);
		}
		v.removeAllElements();
	}

	/**
	 * Closes help dialog when the given key is pressed.
	 * 
	 * @param keyCode
	 *            key code.
	 */
	public void bindCloseKey(int keyCode) {
		JFrame dialog = (JFrame) getWindowPresentation().getHelpWindow();

		KeyStroke ks = KeyStroke.getKeyStroke(keyCode, 0);
		dialog.getRootPane().registerKeyboardAction(this, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// The window is no longer closed by the frame itself; the listener routes closing through
		// actionPerformed so the frame is only hidden.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowCloseListener(this, dialog));
	}

	@Override
	@SuppressWarnings("synthetic-access")
	public void actionPerformed(ActionEvent e) {
		final ActionEvent f = e;
		// Work is deferred to the event thread, because the close listener calls this method
		// directly with a synthetic event.
		SwingUtilities.invokeLater(() -> {
			JFrame dialog = (JFrame) getWindowPresentation().getHelpWindow();
			if (f.getSource() == dialog.getRootPane()) {
				// A modifier of zero means the bare close key or a synthetic close event; any
				// modifier is taken to be Ctrl+P.
				if (f.getModifiers() == 0) {
					// This is close key binding.
					dialog.setVisible(false);
				} else {
					// Process print action.
					AbstractButton button = findButtonByAction(PrintAction.class.getName());
					if (button != null) {
						button.doClick();
					}
				}
			}
		});
	}

	@Override
	public void configureUnit(String pUnitName, Configuration pConfig) {
		// Keys look like "unit:this.width"; storeUnit writes the same names.
		String prefix = pUnitName + ":this";
		// If any value is missing, the remaining bounds steps are skipped, but the split pane is
		// still restored.
		try {
			setSize(new Dimension(pConfig.getInt(prefix + ".width"), pConfig.getInt(prefix + ".height")));
			setLocation(new Point(pConfig.getInt(prefix + ".x"), pConfig.getInt(prefix + ".y")));
			getHelpFrame().setExtendedState(pConfig.getInt(prefix + ".extstate"));
		} catch (Exception ex) {
			// Just skip this step
		}

		// Restore the divider position
		ComponentStateUtils.restoreSplitPane(pUnitName, pConfig, getSplitPane(), "splitPane");
	}

	@Override
	public void storeUnit(String pUnitName, Configuration pConfig) {
		String prefix = pUnitName + ":this";
		try {
			Dimension dim = getSize();
			pConfig.setInt(prefix + ".width", dim.width);
			pConfig.setInt(prefix + ".height", dim.height);

			Point loc = getLocation();
			pConfig.setInt(prefix + ".x", loc.x);
			pConfig.setInt(prefix + ".y", loc.y);

			pConfig.setInt(prefix + ".extstate", getHelpFrame().getExtendedState());
		} catch (Exception ex) {
			// Just skip this step
		}

		// Save the divider position
		ComponentStateUtils.saveSplitPane(pUnitName, pConfig, getSplitPane(), "splitPane");
	}

	@Override
	public void unitRegistered(Workspace pWorkspace, String pUnitName) {
		// This object does not need any action in order to be registered
	}

	@Override
	public void unitUnregistered(Workspace pWorkspace, String pUnitName) {
		// This object does not need any action in order to be un-registered
	}

	/**
	 * Finds first entry of JSplitPane and returns it.
	 */
	public JSplitPane getSplitPane() {
		Vector v = new Vector(0);
		GuiUtils.collectComponents(getHelpFrame().getContentPane(), v, JSplitPane.class.getName());
		JSplitPane sp = null;

		if (!v.isEmpty()) {
			sp = (JSplitPane) v.elementAt(0);
		}
		return sp;
	}

	@Override
	public void setDisplayed(boolean bln) {
		// The divider position is read before showing, because setDisplayed can move it; it is
		// restored on the next event cycle after layout.
		int div = getSplitPane().getDividerLocation();
		super.setDisplayed(bln);
		if (bln) {
			SwingUtilities.invokeLater(() -> getSplitPane().setDividerLocation(div));
		}
	}

	/**
	 * Sets divider location of split pane.
	 */
	public void setDividerLocation2(int newLocation) {
		getSplitPane().setDividerLocation(newLocation);
	}

	/**
	 * Finds an button by it's icon.
	 * 
	 * @param iconName
	 *            button's icon name.
	 * @return button or <tt>null</tt> if none button with this icon name.
	 */
	public AbstractButton findButtonByIcon(String iconName) {
		Vector v = new Vector(0);
		GuiUtils.collectComponents(getHelpFrame().getContentPane(), v, null);

		AbstractButton b = null;
		for (Iterator it = v.iterator(); it.hasNext();) {
			Component comp = (Component) it.next();
			// Only JavaHelp toolbar buttons are matched, compared by class name; the icon name is
			// matched as a suffix of the icon's string form.
			if (comp.getClass().getName().equals("javax.help.plaf.basic.BasicHelpUI$HelpButton")) {
				if (((AbstractButton) comp).getIcon().toString().endsWith(iconName)) {
					b = (AbstractButton) comp;
					break;
				}
			}
		}
		return b;
	}

	/**
	 * Finds an button by it's action.
	 * 
	 * @param actionClassName
	 *            action class name.
	 * @return found button or <code>null</code>
	 */
	public AbstractButton findButtonByAction(String actionClassName) {

		// Get all Help Actions for specified context
		HelpSet.Presentation presentation = getHelpSet().getDefaultPresentation();
		if (presentation != null) {
			for (Enumeration i = presentation.getHelpActions(getHelpSet(), this); i.hasMoreElements();) {
				HelpAction action = (HelpAction) i.nextElement();
				// Null entries in the action enumeration are skipped.
				if (action == null) {
					continue;
				}
				if (action.getClass().getName().equals(actionClassName)) {
					Object o = action.getValue("icon");
					if (o != null) {
						return findButtonByIcon(o.toString());
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sets home id.
	 * 
	 * @param id
	 *            help item id.
	 */
	public void setHomeId(String id) {
		// Set a new home ID
		((HelpSet) super.getHelpSet()).setHomeID(id);
	}

	/**
	 * Returns <code>true</code> if id is valid (i.e. leads to a help item).
	 * 
	 * @param id
	 *            id to check.
	 * @return <tt>true</tt> if id is valid and leads to a help item.
	 */
	public boolean isValidId(String id) {
		boolean b = false;
		try {
			// Any failure during lookup counts as an invalid id.
			b = ((HelpSet) super.getHelpSet()).getCombinedMap().isValidID(id, (HelpSet) super.getHelpSet());
		} catch (Exception e) {

		}
		return b;
	}

	@Override
	public void setCurrentID(String id) {
		boolean valid = isValidId(id);
		CommonsCore.logWithPrefix(Level.CONFIG, "Calling help dialog with id=" + id + ", valid=" + valid);
		// Invalid ids are logged but leave the current page unchanged.
		if (valid) {
			super.setCurrentID(id);
		}

		getHelpSet().getDefaultPresentation();
	}

	/**
	 * Shows the help window at the topic with the given id, or at the page address that
	 * {@link #getHelpUrl(String)} gives for an id, which is what callers get from
	 * CommonsCore.getCacheValue.
	 */
	@Override
	public void showTopic(String id) {
		if (isValidId(id)) {
			setCurrentID(id);
		} else {
			try {
				setCurrentURL(new URL(id));
			} catch (Exception ex) {
				// neither an id nor a page: the current page stays
				CommonsCore.logWithPrefix(Level.CONFIG, "No help topic " + id);
			}
		}
		setDisplayed(true);
	}

	/**
	 * Returns the address of the help page of the given id, or <code>null</code> if the id is not valid.
	 */
	@Override
	public String getHelpUrl(String id) {
		if (!isValidId(id)) {
			return null;
		}
		try {
			HelpSet hs = (HelpSet) super.getHelpSet();
			return String.valueOf(hs.getCombinedMap().getURLFromID(Map.ID.create(id, hs)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * content viewer.
	 * 
	 * @return viewer or <tt>null</tt>.
	 */
	public JEditorPane getContentViewer() {
		JEditorPane editor = null;
		try {
			JFrame dialog = (JFrame) getWindowPresentation().getHelpWindow();
			Vector v = new Vector(0);
			// The viewer is located by the JavaHelp inner class name, so a different look and feel
			// may give null.
			GuiUtils.collectComponents(dialog, v, "javax.help.plaf.basic.BasicContentViewerUI$JHEditorPane");
			if (!v.isEmpty()) {
				editor = (JEditorPane) v.elementAt(0);

			}
			v.removeAllElements();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		return editor;
	}
}
