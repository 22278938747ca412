/*
 * Builds and runs the options page for docking-window preferences: one checkbox for hiding windows
 * with ESCAPE, three mutually exclusive close actions, and three checkboxes for how separate
 * windows follow the main window. The widgets are built lazily. The constructor builds them only
 * at design time; at run time init() builds them the first time the page is shown. configureUnit
 * and storeUnit copy widget state to and from a Configuration through ComponentStateUtils. The
 * static getters and setters read and write boolean keys of the form group + ":" + widgetName +
 * ".selected" without needing a panel instance. The find/resetSearch pair keeps a temporary list
 * of matching components in matches.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.ComponentHighlighter;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Font;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

/**
 * Options page that also acts as a configurable unit. Every widget field stays null until
 * initComponents runs, so any method that touches widgets must run after init() or after
 * design-time construction.
 */
public class DockingUnit extends JPanel implements OptionsUnit, ConfigurableUnit {

	/**
	 * Resource URL of the 16-pixel icon. getSmallIcon passes its string form to IconCache as the
	 * lookup key.
	 */
	public static URL ICON_SMALL = DockingUnit.class.getResource("/com/lf/commons/resource/window_sidebar_16.png");
	
	/**
	 * Codes for the separate-window close action, one per radio button. getCloseAction and
	 * setCloseAction map each code to a single selected key.
	 */
	public static int CLOSE_DOCK_SHOW = 1;
	public static int CLOSE_DOCK_HIDE = 2;
	public static int CLOSE_FULL      = 3;
	
	/**
	 * Set once by init(). It guards against building the widgets twice, and isModified reports it.
	 */
	protected boolean initialized = false;
	/**
	 * Components found by the last find call. It is null before the first search and again after
	 * resetSearch.
	 */
	protected Vector matches = null;
	/**
	 * Dialog that hosts this page. It is assigned in unitAdded.
	 */
	protected OptionsDialog parent = null;
	
	private JPanel panelPrefs_I18N;
	private JCheckBox checkBoxEscape_I18N;
	private JPanel panelCloseAction_I18N;
	private JRadioButton radioButtonDockShow_I18N;
	private JRadioButton radioButtonDockHide_I18N;
	private JRadioButton radioButtonClose_I18N;
	private JPanel panelMainAction_I18N;
	private JLabel labelMainIconify_I18N;
	private JCheckBox checkBoxMainIconify_I18N;
	private JLabel labelMainDeiconify_I18N;
	private JCheckBox checkBoxMainDeiconify_I18N;
	private JLabel labelMainToFront_I18N;
	private JCheckBox checkBoxMainToFront_I18N;
	
	/**
	 * The translation entries supply the page text, the tooltip title and the three border titles
	 * that init() looks up by key.
	 */
	@Translations(entries = {
			@TranslationEntry(key = "TEXT", value = "Docking Windows"),
			@TranslationEntry(key = "TITLE", value = "The preferences of the docking window engine"),
			@TranslationEntry(key = "BORDER_TITLE_PREFS", value = "Docking Preferences"),
			@TranslationEntry(key = "BORDER_TITLE_CLOSE", value = "Separate Window Close Action"),
			@TranslationEntry(key = "BORDER_TITLE_MAIN", value = "Main Window Actions")
			})
	public DockingUnit() {
		// At design time the widgets are built right away so a bean-aware tool has something to
		// display. At run time construction stays cheap and building waits for init().
		if(Beans.isDesignTime())
			initComponents();
	}
	
	protected void init() {
		// The early return makes repeated unitBecomesShown calls harmless. Without it, the widgets
		// would be rebuilt each time and lose their restored state.
		if(initialized)
			return;
		initialized = true;
		initComponents();
		CommonsCore.registerObject(this,DockingUnit.class);
		// initComponents sets fixed English border titles. These three calls replace them with the
		// translated texts, so they must run after initComponents.
		LocaleUtils.setBorderTitle(panelPrefs_I18N,CommonsCore.getText(getClass(),"BORDER_TITLE_PREFS"));
		LocaleUtils.setBorderTitle(panelCloseAction_I18N,CommonsCore.getText(getClass(),"BORDER_TITLE_CLOSE"));
		LocaleUtils.setBorderTitle(panelMainAction_I18N,CommonsCore.getText(getClass(),"BORDER_TITLE_MAIN"));
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		// matches is null unless a search is still active, so the null check is required before it
		// can be cleared.
		if(matches!=null)
			matches.removeAllElements();
	}
	
	//----------------------------------------------------Component Configuration------------------------------------------------------
	
	public void configureUnit(String group, Configuration configuration) {
		// Restores the seven widgets, each under its own name inside group. The widgets must
		// already exist. If more than one radio restores as selected, the ButtonGroup leaves only
		// the last one selected.
		ComponentStateUtils.restoreCheckBox(group, configuration, checkBoxEscape_I18N             ,"checkBoxEscape"       );
		ComponentStateUtils.restoreRadioButton(group, configuration, radioButtonDockShow_I18N        ,"radioButtonDockShow"  );		
		ComponentStateUtils.restoreRadioButton(group, configuration, radioButtonDockHide_I18N        ,"radioButtonDockHide"  );
		ComponentStateUtils.restoreRadioButton(group, configuration, radioButtonClose_I18N           ,"radioButtonClose"     );
		ComponentStateUtils.restoreCheckBox(group, configuration, checkBoxMainIconify_I18N        ,"checkBoxMainIconify"  );
		ComponentStateUtils.restoreCheckBox(group, configuration, checkBoxMainDeiconify_I18N      ,"checkBoxMainDeiconify");
		ComponentStateUtils.restoreCheckBox(group, configuration, checkBoxMainToFront_I18N        ,"checkBoxMainToFront"  );
	}
	
	/**
	 * Mirror of configureUnit, using the same group and the same names, so a stored page restores
	 * to the same state.
	 */
	public void storeUnit(String group, Configuration configuration) {
		ComponentStateUtils.saveCheckBox(group, configuration, checkBoxEscape_I18N             ,"checkBoxEscape"       );
		ComponentStateUtils.saveRadioButton(group, configuration, radioButtonDockShow_I18N        ,"radioButtonDockShow"  );		
		ComponentStateUtils.saveRadioButton(group, configuration, radioButtonDockHide_I18N        ,"radioButtonDockHide"  );
		ComponentStateUtils.saveRadioButton(group, configuration, radioButtonClose_I18N           ,"radioButtonClose"     );
		ComponentStateUtils.saveCheckBox(group, configuration, checkBoxMainIconify_I18N        ,"checkBoxMainIconify"  );
		ComponentStateUtils.saveCheckBox(group, configuration, checkBoxMainDeiconify_I18N      ,"checkBoxMainDeiconify");
		ComponentStateUtils.saveCheckBox(group, configuration, checkBoxMainToFront_I18N        ,"checkBoxMainToFront"  );
	}
	
	/**
	 * Writes every key the page uses directly into configuration, so defaults can be seeded before
	 * the page is ever built. Example: closeAction 2 gives radioButtonDockHide.selected true and
	 * the other two close keys false.
	 */
	public static void storeDefaultValues(String group, Configuration configuration, boolean closeOnEscape, int closeAction, 
			boolean mainIconify, boolean mainDeiconify, boolean mainToFront) {
		// A null group would otherwise be concatenated into keys starting with "null:", so it is
		// rejected up front. Unlike the static setters below, this method lets exceptions from
		// configuration propagate.
		if(group==null)
			throw new NullPointerException();
		configuration.setBoolean(group + ":" + "checkBoxEscape.selected"       , closeOnEscape               );
		configuration.setBoolean(group + ":" + "radioButtonDockShow.selected"  , closeAction==CLOSE_DOCK_SHOW);
		configuration.setBoolean(group + ":" + "radioButtonDockHide.selected"  , closeAction==CLOSE_DOCK_HIDE);
		configuration.setBoolean(group + ":" + "radioButtonClose.selected"     , closeAction==CLOSE_FULL     );
		configuration.setBoolean(group + ":" + "checkBoxMainIconify.selected"  , mainIconify                 );
		configuration.setBoolean(group + ":" + "checkBoxMainDeiconify.selected", mainDeiconify               );
		configuration.setBoolean(group + ":" + "checkBoxMainToFront.selected"  , mainToFront                 );
	}
	
	public void unitRegistered(Workspace workspace, String id) {}
	
	public void unitUnregistered(Workspace workspace, String id) {}

	/**
	 * Changes only the checkbox, not any configuration. Its effect is persisted only if storeUnit
	 * runs afterwards.
	 */
	public synchronized void setCloseOnEscape(boolean closeOnEscape) {
		checkBoxEscape_I18N.setSelected(closeOnEscape);
	}
	
	//-----------------------------------------------------------interface methods-----------------------------------------------------------
	
	public String   getText   () { return CommonsCore.getText(DockingUnit.class,"TEXT"); }
	/**
	 * Derived by scaling the 16-pixel icon to 32 pixels, so both icons come from the same
	 * resource.
	 */
	public ImageIcon getBigIcon  () { return GuiUtils.getIconOfSize(getSmallIcon(),32);  }
	/**
	 * The cache result is cast to ImageIcon, so the cached object for this key must be an
	 * ImageIcon.
	 */
	public ImageIcon getSmallIcon() { return (ImageIcon)IconCache.getInstance().request(ICON_SMALL.toString());     }
	public String   getTitle  () { return CommonsCore.getText(DockingUnit.class,"TITLE");                      }
	public Component getComponent() { return this;                                                }
	
	/**
	 * Starts a fresh search. All descendant components are collected into a new list, then those
	 * that do not match text are dropped, and the number of remaining components is returned. A
	 * previous list is replaced without being reset.
	 */
	public synchronized int find(String text) {
		matches = new Vector(0);
		GuiUtils.collectComponents(this,matches,null);
		ComponentHighlighter.removeNonMatching(matches,text);
		return matches.size();
	}
	
	public synchronized void resetSearch(String text) {
		// Expects find to have run first, because matches is dereferenced here. Afterwards matches
		// returns to null.
		ComponentHighlighter.resetComponents(matches,text);
		matches.removeAllElements();
		matches = null;
	}
		
	/**
	 * Reports a change as soon as the page has been shown once, regardless of whether any widget
	 * was actually edited.
	 */
	public boolean isModified()   { return initialized;                    }
	public boolean isInputValid() { return true;                           }		
	public void unitAdded  (OptionsDialog optionsDialog, String unitId)   { this.parent = optionsDialog; }
	public void unitRemoved(OptionsDialog optionsDialog, String unitId)   {                 }
	/**
	 * Showing the page is what triggers the lazy build of the widgets.
	 */
	public void unitBecomesShown() { init(); }
	public void unitBecomesHidden() {                                      }
	public void unitIsShowing()     {                                      }
	public void unitIsHiding  ()    {                                      }
	public void changedUpdate(DocumentEvent event) {}
	
	//---------------------------------------------------------------Static Methods---------------------------------------------------------------------
	
	public static boolean getCloseOnEscape(String group, Configuration configuration, boolean resortToDefault) {
		// Any exception from the read, such as a missing or unparsable key, is logged and the
		// caller's resortToDefault value is returned instead.
		try {
			return configuration.getBoolean(group + ":" + "checkBoxEscape.selected");
		} catch (Exception e) {
			CommonsCore.logException(e);
			return resortToDefault;
		}
	}
	
	/**
	 * Writes the same key that getCloseOnEscape reads. Failures are logged and swallowed, so the
	 * caller cannot tell whether the write succeeded.
	 */
	public static void setCloseOnEscape(String group, Configuration configuration, boolean closeOnEscape) {
		try {
			configuration.setBoolean(group + ":" + "checkBoxEscape.selected", closeOnEscape);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}
	
	/**
	 * Same pattern as getCloseOnEscape, applied to the main-window iconify key.
	 */
	public static boolean getMainIconify(String group, Configuration configuration, boolean resortToDefault) {
		try {
			return configuration.getBoolean(group + ":" + "checkBoxMainIconify.selected");
		} catch (Exception e) {
			CommonsCore.logException(e);
			return resortToDefault;
		}
	}
	
	/**
	 * Writes the key read by getMainIconify. Errors are logged only.
	 */
	public static void setMainIconify(String group, Configuration configuration, boolean mainIconify) {
		try {
			configuration.setBoolean(group + ":" + "checkBoxMainIconify.selected", mainIconify);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}
	
	/**
	 * Same pattern as getCloseOnEscape, applied to the main-window deiconify key.
	 */
	public static boolean getMainDeiconify(String group, Configuration configuration, boolean resortToDefault) {
		try {
			return configuration.getBoolean(group + ":" + "checkBoxMainDeiconify.selected");
		} catch (Exception e) {
			CommonsCore.logException(e);
			return resortToDefault;
		}
	}
	
	/**
	 * Writes the key read by getMainDeiconify. Errors are logged only.
	 */
	public static void setMainDeiconify(String group, Configuration configuration, boolean mainDeiconify) {
		try {
			configuration.setBoolean(group + ":" + "checkBoxMainDeiconify.selected", mainDeiconify);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}
	
	/**
	 * Same pattern as getCloseOnEscape, applied to the main-window to-front key.
	 */
	public static boolean getMainToFront(String group, Configuration configuration, boolean resortToDefault) {
		try {
			return configuration.getBoolean(group + ":" + "checkBoxMainToFront.selected");
		} catch (Exception e) {
			CommonsCore.logException(e);
			return resortToDefault;
		}
	}
	
	/**
	 * Writes the key read by getMainToFront. Errors are logged only.
	 */
	public static void setMainToFront(String group, Configuration configuration, boolean mainToFront) {
		try {
			configuration.setBoolean(group + ":" + "checkBoxMainToFront.selected", mainToFront);
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}
	
	/**
	 * Checks the three close keys in a fixed order and returns the first one that is true. A
	 * missing key reads as false. Example: show false, hide true gives CLOSE_DOCK_HIDE (2). If all
	 * three are false, or a read throws, resortToDefault is returned.
	 */
	public static int getCloseAction(String group, Configuration configuration, int resortToDefault) {
		try {
			// This check comes first, so if several keys were stored as true, the dock-and-show
			// action wins.
			if(configuration.getBoolean(group + ":" + "radioButtonDockShow.selected",false))
				return CLOSE_DOCK_SHOW;
			else if(configuration.getBoolean(group + ":" + "radioButtonDockHide.selected",false))
				return CLOSE_DOCK_HIDE;
			else if(configuration.getBoolean(group + ":" + "radioButtonClose.selected",false))
				return CLOSE_FULL     ;
			else
				return resortToDefault;
		} catch (Exception e) {
			CommonsCore.logException(e);
			return resortToDefault;
		}
	}
	
	/**
	 * Writes all three keys so that at most one is true. Example: action 3 stores false, false,
	 * true. A value outside 1 to 3 stores all false, and getCloseAction then falls back to its
	 * default.
	 */
	public static void setCloseAction(String group, Configuration configuration, int action) {
		try {
			configuration.setBoolean(group + ":" + "radioButtonDockShow.selected",action==CLOSE_DOCK_SHOW);
			configuration.setBoolean(group + ":" + "radioButtonDockHide.selected",action==CLOSE_DOCK_HIDE);
			configuration.setBoolean(group + ":" + "radioButtonClose.selected"   ,action==CLOSE_FULL     );
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}
	
	//-------------------------------------------------------Generated Code---------------------------------------------------------------------
	
    private void initComponents() {//GEN-BEGIN:initComponents
        // All widgets are created before any layout or adding happens, so every field is non-null
        // from this point on.
        panelPrefs_I18N = new JPanel();
        checkBoxEscape_I18N = new JCheckBox();
        panelCloseAction_I18N = new JPanel();
        radioButtonDockShow_I18N = new JRadioButton();
        radioButtonDockHide_I18N = new JRadioButton();
        radioButtonClose_I18N = new JRadioButton();
        panelMainAction_I18N = new JPanel();
        labelMainIconify_I18N = new JLabel();
        checkBoxMainIconify_I18N = new JCheckBox();
        labelMainDeiconify_I18N = new JLabel();
        checkBoxMainDeiconify_I18N = new JCheckBox();
        labelMainToFront_I18N = new JLabel();
        checkBoxMainToFront_I18N = new JCheckBox();

        // The outer TableLayout has a filling column, a preferred-width column and three
        // preferred-height rows, one row per titled panel.
        setBorder(new EmptyBorder(10, 5, 5, 5));
        setName("this");
        setLayout(new TableLayout(new double[][] {{TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

        ((TableLayout)getLayout()).setHGap(10);
        ((TableLayout)getLayout()).setVGap(10);
        // This placeholder title is overwritten with the translated text in init().
        panelPrefs_I18N.setBorder(new TitledBorder("Docking Preferences"));
        panelPrefs_I18N.setName("panelPrefs_I18N");
        panelPrefs_I18N.setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED}}));

        ((TableLayout)panelPrefs_I18N.getLayout()).setHGap(5);
        ((TableLayout)panelPrefs_I18N.getLayout()).setVGap(5);
        checkBoxEscape_I18N.setText("Enable ESCAPE to hide windows");
        // Checked by default, so a page never restored from configuration shows escape-to-hide as
        // enabled.
        checkBoxEscape_I18N.setSelected(true);
        checkBoxEscape_I18N.setToolTipText("Active docking windows may be hidden by pressing the ESCAPE button");
        checkBoxEscape_I18N.setName("checkBoxEscape_I18N");

        panelPrefs_I18N.add(checkBoxEscape_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // The constraints span columns 0 through 1 of row 0, so the panel takes the full width.
        add(panelPrefs_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelCloseAction_I18N.setBorder(new TitledBorder("Separate Window Close Action"));
        panelCloseAction_I18N.setName("panelCloseAction_I18N");
        // One column holds the radios and the second column fills the remaining width. Each radio
        // sits in its own row, from 0 to 2.
        panelCloseAction_I18N.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

        radioButtonDockShow_I18N.setText("Move window to dock and show");
        // The dock-and-show option starts selected, matching the first case that getCloseAction
        // checks.
        radioButtonDockShow_I18N.setSelected(true);
        radioButtonDockShow_I18N.setToolTipText("The docking window is moved to the dock and becomes visible");
        radioButtonDockShow_I18N.setName("radioButtonDockShow_I18N");

        panelCloseAction_I18N.add(radioButtonDockShow_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        radioButtonDockHide_I18N.setText("Move window to dock and hide");
        radioButtonDockHide_I18N.setToolTipText("The docking window is moved to the dock and is hidden");
        radioButtonDockHide_I18N.setName("radioButtonDockHide_I18N");

        panelCloseAction_I18N.add(radioButtonDockHide_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        radioButtonClose_I18N.setText("Close window completely");
        radioButtonClose_I18N.setToolTipText("The docking window is closed so that it is not shown any longer");
        radioButtonClose_I18N.setName("radioButtonClose_I18N");

        panelCloseAction_I18N.add(radioButtonClose_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // Placed in row 1 across both columns, below the preferences panel.
        add(panelCloseAction_I18N, new TableLayoutConstraints(0, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelMainAction_I18N.setBorder(new TitledBorder("Main Window Actions"));
        panelMainAction_I18N.setName("panelMainAction_I18N");
        // Bold labels go in column 0 and their checkboxes in column 1. Each label/checkbox pair
        // shares a row.
        panelMainAction_I18N.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

        ((TableLayout)panelMainAction_I18N.getLayout()).setHGap(10);
        labelMainIconify_I18N.setText("Iconify");
        labelMainIconify_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
        labelMainIconify_I18N.setName("labelMainIconify_I18N");

        panelMainAction_I18N.add(labelMainIconify_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        checkBoxMainIconify_I18N.setText("Automatically iconify separate windows");
        checkBoxMainIconify_I18N.setSelected(true);
        checkBoxMainIconify_I18N.setName("checkBoxMainIconify_I18N");

        // This checkbox uses LEFT horizontal alignment, unlike the FULL used by the other two
        // checkboxes in this panel.
        panelMainAction_I18N.add(checkBoxMainIconify_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        labelMainDeiconify_I18N.setText("Deiconify");
        labelMainDeiconify_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
        labelMainDeiconify_I18N.setName("labelMainDeiconify_I18N");

        panelMainAction_I18N.add(labelMainDeiconify_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        checkBoxMainDeiconify_I18N.setText("Automatically deiconify (restore) separate windows");
        checkBoxMainDeiconify_I18N.setSelected(true);
        checkBoxMainDeiconify_I18N.setName("checkBoxMainDeiconify_I18N");

        panelMainAction_I18N.add(checkBoxMainDeiconify_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        labelMainToFront_I18N.setText("To Front");
        labelMainToFront_I18N.setFont(new Font("Tahoma", Font.BOLD, 13));
        labelMainToFront_I18N.setName("labelMainToFront_I18N");

        panelMainAction_I18N.add(labelMainToFront_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        checkBoxMainToFront_I18N.setText("Automatically bring separate windows to front");
        checkBoxMainToFront_I18N.setSelected(true);
        checkBoxMainToFront_I18N.setName("checkBoxMainToFront_I18N");

        panelMainAction_I18N.add(checkBoxMainToFront_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // Placed in row 2 across both columns, completing the three outer rows.
        add(panelMainAction_I18N, new TableLayoutConstraints(0, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		//---- buttonGroups ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		// Grouping the three radios makes selecting one clear the others, which gives the single
		// close action that storeUnit and getCloseAction rely on.
		buttonGroup1.add(radioButtonDockShow_I18N);
		buttonGroup1.add(radioButtonDockHide_I18N);
		buttonGroup1.add(radioButtonClose_I18N);
    }//GEN-END:initComponents


}
