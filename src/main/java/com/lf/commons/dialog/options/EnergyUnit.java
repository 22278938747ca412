/*
 * Provides the options page holding four command lines (standby, log off, reboot, shutdown) and
 * runs them when the status bar asks for an energy action. The text fields are built lazily by
 * init on the first showing and are copied to and from the configuration under the unit's key.
 * storeDefaultValues and the static getters use the same entry keys without any component. After a
 * cancellable countdown, performAutoOff either closes the frame or reads the matching command
 * through the workspace's key for this unit, splits it with splitCommand and starts it as a
 * process.
 */
package com.lf.commons.dialog.options;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.dialog.OptionsDialog;
import com.lf.commons.i18n.LocaleUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.ComponentHighlighter;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Options entry for the energy actions of the status bar: the commands that put the machine into
 * standby, log the user off, reboot or shut down the machine once all background tasks ended.
 *
 * @see OptionsDialog
 * @see StatusBar
 */
public class EnergyUnit extends JPanel implements OptionsUnit, ConfigurableUnit {

	/**
	 * getSmallIcon looks this icon up in the shared IconCache by its URL text, and getBigIcon
	 * scales the same icon to 32 pixels.
	 */
	public static URL ICON_SMALL = EnergyUnit.class.getResource("/com/lf/commons/resource/poweron_16.png");
	/** Seconds the auto-off countdown gives the user to cancel the action. */
	public static int AUTO_OFF_SECONDS = 30;

	/**
	 * Set once by init so components are created only on the first showing.
	 */
	protected boolean	initialized = false;
	/**
	 * find fills this and resetSearch empties and drops it, so resetSearch needs a find before it.
	 */
	protected Vector	matches = null;
	/**
	 * Remembers the dialog the unit was added to, as set in unitAdded.
	 */
	protected OptionsDialog parent = null;

	@Translations(entries={
		@TranslationEntry(key="TEXT", value="Energy"),
		@TranslationEntry(key="TITLE", value="Provides the commands of the energy actions run after all tasks ended"),
		@TranslationEntry(key="BORDER_TITLE", value="Commands")
	})
	public EnergyUnit() {
		// needed for the beaneditor
		if (Beans.isDesignTime()) {
			// Only design time builds components here; otherwise every text field stays null until
			// init.
			initComponents();
		}
	}

	/**
	 * Lazy setup run from unitBecomesShown.
	 */
	protected void init() {
		if (initialized) return;
		initialized = true;

		initComponents();
		CommonsCore.registerObject(this, EnergyUnit.class);
		// Replaces the English border title from initComponents with the translated one, so this
		// call must come after initComponents.
		LocaleUtils.setBorderTitle(panelCommands_I18N, CommonsCore.getText(getClass(), "BORDER_TITLE"));
	}

	/**
	 * Restore state from configuration.
	 */
	public void configureUnit(String key, Configuration configuration) {
		// Each field is restored under its name without the _I18N ending. storeUnit writes the
		// same names and the static getters read them.
		ComponentStateUtils.restoreTextField(key, configuration, textFieldStandby_I18N,  "textFieldStandby");
		ComponentStateUtils.restoreTextField(key, configuration, textFieldLogOff_I18N,   "textFieldLogOff");
		ComponentStateUtils.restoreTextField(key, configuration, textFieldReboot_I18N,   "textFieldReboot");
		ComponentStateUtils.restoreTextField(key, configuration, textFieldShutdown_I18N, "textFieldShutdown");
	}

	/**
	 * Store state to configuration.
	 */
	public void storeUnit(String key, Configuration configuration) {
		ComponentStateUtils.saveTextField(key, configuration, textFieldStandby_I18N,  "textFieldStandby");
		ComponentStateUtils.saveTextField(key, configuration, textFieldLogOff_I18N,   "textFieldLogOff");
		ComponentStateUtils.saveTextField(key, configuration, textFieldReboot_I18N,   "textFieldReboot");
		ComponentStateUtils.saveTextField(key, configuration, textFieldShutdown_I18N, "textFieldShutdown");
	}

	/**
	 * Store default values in configuration.
	 */
	public static void storeDefaultValues(
		String key, Configuration configuration, String standby, String logOff, String reboot, String shutdown
	) {
		// A null key fails at once instead of writing entries whose keys begin with the text
		// "null".
		if (key == null)
			throw new NullPointerException();

		// These are exactly the entries getCommand reads, such as key + ":textFieldStandby.text".
		// The getters therefore return these values until other values are stored under the same
		// keys.
		configuration.setObject(key + ":textFieldStandby.text",  standby);
		configuration.setObject(key + ":textFieldLogOff.text",   logOff);
		configuration.setObject(key + ":textFieldReboot.text",   reboot);
		configuration.setObject(key + ":textFieldShutdown.text", shutdown);
	}

	public void unitRegistered(Workspace workspace, String key) {
	}

	public void unitUnregistered(Workspace workspace, String key) {
	}

	public String getText() {
		return CommonsCore.getText(EnergyUnit.class, "TEXT");
	}

	public ImageIcon getBigIcon() {
		return GuiUtils.getIconOfSize(getSmallIcon(), 32);
	}

	public ImageIcon getSmallIcon() {
		return (ImageIcon)IconCache.getInstance().request(ICON_SMALL.toString());
	}

	public String getTitle() {
		return CommonsCore.getText(EnergyUnit.class, "TITLE");
	}

	public Component getComponent() {
		return this;
	}

	public synchronized int find(String searchText) {
		matches = new Vector(0);
		GuiUtils.collectComponents(this, matches, null);
		ComponentHighlighter.removeNonMatching(matches, searchText);
		return matches.size();
	}

	public synchronized void resetSearch(String searchText) {
		ComponentHighlighter.resetComponents(matches, searchText);
		matches.removeAllElements();
		matches = null;
	}

	public boolean isModified() {
		// This becomes true on the first showing, so any unit that was shown counts as changed.
		return initialized;
	}

	/**
	 * Any command is accepted; an empty one only disables its action.
	 */
	public boolean isInputValid() {
		return true;
	}

	public void unitAdded(OptionsDialog parent, String name) {
		this.parent = parent;
	}

	public void unitRemoved(OptionsDialog parent, String name) {
	}

	public void unitBecomesShown() {
		init();
	}

	public void unitBecomesHidden() {
	}

	public void unitIsShowing() {
	}

	public void unitIsHiding() {
	}

	// -- stored values ---------------------------------------------------------------------------

	/**
	 * Returns the stored command, or the default when none is stored or the key is null.
	 */
	protected static String getCommand(String key, Configuration config, String name, String idefault) {
		// With no key or no configuration there is nothing to look up, so the default is returned
		// and nothing is logged.
		if (key == null || config == null)
			return idefault;
		try {
			// Builds the entry key from the unit key and the field name; for example, key "energy"
			// with textFieldReboot gives "energy:textFieldReboot.text". A read failure is logged
			// and also yields the default.
			return config.getObject(key + ":" + name + ".text", String.class, idefault);
		} catch (Exception e) {
			CommonsCore.logException(e);
			return idefault;
		}
	}

	public static String getStandbyCommand(String key, Configuration config, String idefault) {
		return getCommand(key, config, "textFieldStandby", idefault);
	}

	public static String getLogOffCommand(String key, Configuration config, String idefault) {
		return getCommand(key, config, "textFieldLogOff", idefault);
	}

	public static String getRebootCommand(String key, Configuration config, String idefault) {
		return getCommand(key, config, "textFieldReboot", idefault);
	}

	public static String getShutdownCommand(String key, Configuration config, String idefault) {
		return getCommand(key, config, "textFieldShutdown", idefault);
	}

	// -- auto-off --------------------------------------------------------------------------------

	/**
	 * Performs the energy action chosen at the status bar ("exit", "standby", "logoff", "reboot" or
	 * "shutdown") after a countdown the user may cancel. "exit" closes the status bar's frame (or
	 * ends the program if it has none); the other actions run the command stored in this unit.
	 *
	 * @return true if the action was cancelled
	 */
	public static boolean performAutoOff(String action, StatusBar statusBar) {
		// The dialog counts down AUTO_OFF_SECONDS. A true result means the user cancelled, so
		// nothing is run.
		if (ChoiceDialog.showAutoOffCancelDialog(statusBar, AUTO_OFF_SECONDS, action))
			return true;

		// "exit" needs no command. Closing is sent as a WINDOW_CLOSING event so the frame's own
		// close handling runs, and without a frame the JVM ends with status 0.
		if ("exit".equals(action)) {
			Frame frame = DialogUtils.getFrameParent(statusBar);
			if (frame != null)
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			else
				System.exit(0);
			return false;
		}

		// The key is the id the workspace returns for EnergyUnit. If it is null, getCommand
		// returns the null default and the empty-command branch below handles it.
		Workspace workspace = CommonsCore.getInstance().getEventDispatcher().getWorkspace();
		String key = workspace.findOptionUnitId(EnergyUnit.class);
		Configuration config = workspace.getConfiguration();
		String command = null;
		// Passing null as the default makes a missing entry show up as null. An action outside
		// these four cases also leaves command null.
		switch (action) {
			case "standby":  command = getStandbyCommand(key, config, null);  break;
			case "logoff":   command = getLogOffCommand(key, config, null);   break;
			case "reboot":   command = getRebootCommand(key, config, null);   break;
			case "shutdown": command = getShutdownCommand(key, config, null); break;
		}
		// A missing, empty or blank command is logged as a warning and still returns false,
		// meaning not cancelled.
		if (command == null || command.trim().isEmpty()) {
			CommonsCore.logWithPrefix(Level.WARNING, "No command for energy action " + action);
			return false;
		}
		try {
			CommonsCore.logWithPrefix(Level.INFO, "Performing energy action " + action + ": " + command);
			// The process is only started, not waited for. inheritIO routes its output to this
			// program's console, and a failure to start is logged rather than thrown.
			new ProcessBuilder(splitCommand(command)).inheritIO().start();
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		// false means the action was not cancelled, whether or not a command ran.
		return false;
	}

	/**
	 * Splits a command line at blanks; a part in single quotes stays one argument (without the
	 * quotes), e.g. <code>osascript -e 'tell application "System Events" to log out'</code>.
	 */
	static String[] splitCommand(String command) {
		// Example: "a  'b c'  ''" gives [a, b c, ""]. Runs of blanks add nothing, blanks inside
		// quotes stay, and an empty quote pair still yields an empty argument.
		Vector<String> result = new Vector<String>();
		StringBuilder current = null;
		boolean quoted = false;
		for (char c : command.trim().toCharArray()) {
			// A quote only toggles quoting and is never copied, but it also starts an argument.
			// Quotes inside a word therefore join the parts, so ab'c d' gives "abc d".
			if (c == '\'') {
				quoted = !quoted;
				if (current == null) current = new StringBuilder();
			} else if (c == ' ' && !quoted) {
				if (current != null) result.add(current.toString());
				current = null;
			} else {
				if (current == null) current = new StringBuilder();
				current.append(c);
			}
		}
		// Adds the last argument, which has no blank after it because the input was trimmed.
		if (current != null) result.add(current.toString());
		return result.toArray(new String[result.size()]);
	}

	private JPanel panelCommands_I18N;
	private JTextField textFieldStandby_I18N;
	private JTextField textFieldLogOff_I18N;
	private JTextField textFieldReboot_I18N;
	private JTextField textFieldShutdown_I18N;

	private void initComponents() {
		panelCommands_I18N = new JPanel();
		JLabel labelStandby_I18N = new JLabel("Standby:");
		textFieldStandby_I18N = new JTextField();
		JLabel labelLogOff_I18N = new JLabel("Log off:");
		textFieldLogOff_I18N = new JTextField();
		JLabel labelReboot_I18N = new JLabel("Reboot:");
		textFieldReboot_I18N = new JTextField();
		JLabel labelShutdown_I18N = new JLabel("Shutdown:");
		textFieldShutdown_I18N = new JTextField();

		//======== this ========
		setBorder(new EmptyBorder(10, 5, 5, 5));
		setName("this");
		setLayout(new TableLayout(new double[][] {
			{TableLayout.FILL},
			{TableLayout.PREFERRED}}));

		//======== panelCommands_I18N ========
		panelCommands_I18N.setBorder(new TitledBorder("Commands"));
		panelCommands_I18N.setName("panelCommands_I18N");
		// Labels take their preferred width and the fields fill the rest, with four rows, one per
		// command.
		panelCommands_I18N.setLayout(new TableLayout(new double[][] {
			{TableLayout.PREFERRED, TableLayout.FILL},
			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		((TableLayout)panelCommands_I18N.getLayout()).setHGap(5);
		((TableLayout)panelCommands_I18N.getLayout()).setVGap(5);

		// One loop over parallel arrays builds the four rows, so row i holds label i and field i.
		JLabel[] labels = {labelStandby_I18N, labelLogOff_I18N, labelReboot_I18N, labelShutdown_I18N};
		JTextField[] fields = {textFieldStandby_I18N, textFieldLogOff_I18N, textFieldReboot_I18N, textFieldShutdown_I18N};
		String[] names = {"Standby", "LogOff", "Reboot", "Shutdown"};
		for (int i = 0; i < fields.length; i++) {
			labels[i].setName("label" + names[i] + "_I18N");
			// This yields names such as textFieldShutdown_I18N. Without the _I18N ending, that is
			// the name configureUnit and storeUnit use.
			fields[i].setName("textField" + names[i] + "_I18N");
			fields[i].setToolTipText("Command line; a part in single quotes is one argument");
			panelCommands_I18N.add(labels[i], new TableLayoutConstraints(0, i, 0, i, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
			panelCommands_I18N.add(fields[i], new TableLayoutConstraints(1, i, 1, i, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		}
		add(panelCommands_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}
}
