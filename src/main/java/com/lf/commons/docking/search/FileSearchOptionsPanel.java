package com.lf.commons.docking.search;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel with options that allow you to configure the file system search.
 *
 * <table border="1" cellpadding="5">
 *   <caption>Translation Table</caption>
 *   <thead>
 *     <tr><th>Key</th><th>Value</th></tr>
 *   </thead>
 *   <tfoot>
 *     <tr><td>TITLE</td><td>Search</td></tr>
 *     <tr><td>TOOLTIP</td><td>Allows configuring the file system search</td></tr>
 *     <tr><td>BORDER_PATTERN</td><td>Pattern Options</td></tr>
 *     <tr><td>BORDER_TARGET</td><td>Target Options</td></tr>
 *   </tfoot>
 * </table>
 *
 */
public class FileSearchOptionsPanel extends JPanel implements ConfigurableUnit, ActionListener, ChangeListener {
	
	/** Simple search. */
	public static final int SEARCH_MODE_SIMPLE = 1;
	/** Regular expression search. */
	public static final int SEARCH_MODE_REGEX = 2;

    protected String helpID = null;
	
	/**
	 * The constructor.
	 */
    @Translations(entries = {
            @TranslationEntry(key = "TITLE", value = "Search"),
            @TranslationEntry(key = "TOOLTIP", value = "Allows configuring the file system search"),
            @TranslationEntry(key = "BORDER_PATTERN", value = "Pattern Options"),
            @TranslationEntry(key = "BORDER_TARGET", value = "Target Options")})
	public FileSearchOptionsPanel() {
		super();
		initComponents();

		// escape immediately when running within a GUI builder
		if (Beans.isDesignTime()) {
			return;
		}
		
		// set all I18N
		CommonsCore.registerObject(this, FileSearchOptionsPanel.class);
		// The titled borders set by initComponents carry fixed English text; they are replaced
		// here with the translated texts registered for this class.
		panelPattern.setBorder(new TitledBorder(CommonsCore.getText(FileSearchOptionsPanel.class,
				"BORDER_PATTERN")));
		panelTarget.setBorder(new TitledBorder(CommonsCore.getText(FileSearchOptionsPanel.class,
				"BORDER_TARGET")));
		
		// attach listeners for GUI state change
		radioButtonSimple_I18N.addActionListener(this);
		radioButtonRegex_I18N.addActionListener(this);
		// Each target check box reports its changes to stateChanged, which keeps at least one
		// target selected.
		checkBoxFiles_I18N.addChangeListener(this);
		checkBoxHidden_I18N.addChangeListener(this);
		checkBoxDirectories_I18N.addChangeListener(this);

		// the help button
        setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_REGEX"));
		buttonHelp.addActionListener(this);
		
		// update GUI
		updateComps();
	}

	/**
	 * Returns the search mode, i.e. one of <code>SEARCH_MODE_SIMPLE</code>
	 * or <code>SEARCH_MODE_REGEX</code>, or -1 if none is selected.
	 *
	 * @return an integer denoting the search mode
	 */
	public int getSearchMode() {
		// Both radio buttons share one ButtonGroup and simple search starts selected, so -1 is
		// returned only if the group selection is cleared from outside.
		int sm = -1;
		if (radioButtonSimple_I18N.isSelected()) {
			sm = SEARCH_MODE_SIMPLE;
		}
		else if (radioButtonRegex_I18N.isSelected()) {
			sm = SEARCH_MODE_REGEX;
		}
		return sm;
	}
	
	/**
	 * Returns the state of the on-the-fly check.
	 *
	 * @return the state of the on-the-fly check
	 */
	public boolean getCheckOnTheFly() {
		return checkBoxOnTheFly_I18N.isSelected();
	}
	
	/**
	 * Sets the controls according to the state of the option panel.
	 */
	protected void updateComps() {
		// On-the-fly checking applies only to regular expressions, while case and whole-word
		// matching apply only to simple search. Disabling a box keeps its selected state, so the
		// getters still return it.
		checkBoxOnTheFly_I18N.setEnabled(radioButtonRegex_I18N.isSelected());
		checkBoxCase_I18N.setEnabled(radioButtonSimple_I18N.isSelected());
		checkBoxWords_I18N.setEnabled(radioButtonSimple_I18N.isSelected());
	}
	
	/**
	 * Adds an action listener to the search mode radio buttons and the on-the-fly check box.
	 *
	 * @param al the action listener
	 */
	public void addActionListener(ActionListener al) {
		radioButtonSimple_I18N.addActionListener(al);
		radioButtonRegex_I18N.addActionListener(al);
		checkBoxOnTheFly_I18N.addActionListener(al);
	}
	
	/**
	 * Returns the state of the case sensitive check box.
	 *
	 * @return the state of the case sensitive check box
	 */
	public boolean getCaseSensitive() {
		return checkBoxCase_I18N.isSelected();
	}

	/**
	 * Returns the state of the only whole words check box.
	 *
	 * @return the state of the only whole words check box
	 */
	public boolean getWholeWords() {
		return checkBoxWords_I18N.isSelected();
	}
	
	/**
	 * Returns the state of the target files check box.
	 *
	 * @return <code>true</code>, if we search for files, otherwise <code>false</code>
	 */
	public boolean getTargetFiles() {
		return checkBoxFiles_I18N.isSelected();
	}

	/**
	 * Returns the state of the target hidden files check box.
	 *
	 * @return <code>true</code>, if we search for hidden files, otherwise <code>false</code>
	 */
	public boolean getTargetHiddenFiles() {
		return checkBoxHidden_I18N.isSelected();
	}
	
	/**
	 * Returns the state of the target directories check box.
	 *
	 * @return <code>true</code>, if we search for directories, otherwise <code>false</code>
	 */
	public boolean getTargetdirectories() {
		return checkBoxDirectories_I18N.isSelected();
	}
	
	/**
	 * The keys match those used by storeUnit and configureUnit, so a Configuration built here can
	 * be fed back into configureUnit.
	 */
	public Configuration getConfiguration() {
		Configuration cfg = new Configuration();
		cfg.setBoolean("radioButtonSimple", radioButtonSimple_I18N.isSelected());
		cfg.setBoolean("radioButtonRegex", radioButtonRegex_I18N.isSelected());
		cfg.setBoolean("checkBoxCase", checkBoxCase_I18N.isSelected());
		cfg.setBoolean("checkBoxWords", checkBoxWords_I18N.isSelected());
		cfg.setBoolean("checkBoxOnTheFly", checkBoxOnTheFly_I18N.isSelected());
		cfg.setBoolean("checkBoxFiles", checkBoxFiles_I18N.isSelected());
		cfg.setBoolean("checkBoxDirectories", checkBoxDirectories_I18N.isSelected());
		cfg.setBoolean("checkBoxHidden", checkBoxHidden_I18N.isSelected());
		return cfg;
	}
	
	/**
	 * Returns the search button.
	 *
	 * @return the search button
	 */
	public JButton getSearchButton() {
		return buttonSearch_I18N;
	}

	/**
	 * Configures the file system search options panel from the configuration <code>cfg</code>.
	 *
	 * @param id the id of the state component
	 * @param cfg the configuration
	 */
	@Override
	public void configureUnit(String id, Configuration cfg) {
		// Restoring a radio button with setSelected fires no ActionEvent, so the dependent check
		// boxes are not updated during the restore. The updateComps call at the end covers this.
		ComponentStateUtils.restoreRadioButton(id, cfg, radioButtonSimple_I18N, "radioButtonSimple");
		ComponentStateUtils.restoreCheckBox(id, cfg, checkBoxCase_I18N, "checkBoxCase");
		ComponentStateUtils.restoreCheckBox(id, cfg, checkBoxWords_I18N, "checkBoxWords");
		ComponentStateUtils.restoreRadioButton(id, cfg, radioButtonRegex_I18N, "radioButtonRegex");
		ComponentStateUtils.restoreCheckBox(id, cfg, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");
		ComponentStateUtils.restoreCheckBox(id, cfg, checkBoxFiles_I18N, "checkBoxFiles");
		ComponentStateUtils.restoreCheckBox(id, cfg, checkBoxDirectories_I18N, "checkBoxDirectories");
		ComponentStateUtils.restoreCheckBox(id, cfg, checkBoxHidden_I18N, "checkBoxHidden");
		// Must run after both radio buttons are restored so that the enabled states follow the
		// final search mode.
		updateComps();
	}

	/**
	 * Stores the state of the file system search options panel into the configuration
	 * <code>cfg</code>.
	 *
	 * @param id the id of the state component
	 * @param cfg the configuration
	 */
	@Override
	public void storeUnit(String id, Configuration cfg) {
		ComponentStateUtils.saveRadioButton(id, cfg, radioButtonSimple_I18N, "radioButtonSimple");
		ComponentStateUtils.saveCheckBox(id, cfg, checkBoxCase_I18N, "checkBoxCase");
		ComponentStateUtils.saveCheckBox(id, cfg, checkBoxWords_I18N, "checkBoxWords");
		ComponentStateUtils.saveRadioButton(id, cfg, radioButtonRegex_I18N, "radioButtonRegex");
		ComponentStateUtils.saveCheckBox(id, cfg, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");
		ComponentStateUtils.saveCheckBox(id, cfg, checkBoxFiles_I18N, "checkBoxFiles");
		ComponentStateUtils.saveCheckBox(id, cfg, checkBoxDirectories_I18N, "checkBoxDirectories");
		ComponentStateUtils.saveCheckBox(id, cfg, checkBoxHidden_I18N, "checkBoxHidden");
	}

	/**
	 * Called when the configurable unit is registered into a <code>Workspace</code>.
	 *
	 * @param workspace the workspace
	 * @param id the unique identifier of the unit
	 */
	@Override
	public void unitRegistered(Workspace workspace, String id) {
	}

	/**
	 * Called when the configurable unit is unregistered from a <code>Workspace</code>.
	 *
	 * @param workspace the workspace
	 * @param id the unique identifier of the unit
	 */
	@Override
	public void unitUnregistered(Workspace workspace, String id) {
	}

	/**
	 * Attach the help ID to this options panel.
	 *
	 * @param helpID the help ID
	 */
	public void setHelpID(String helpID) {
		// A null help ID leaves the help button disabled, so the help branch in actionPerformed
		// only runs with a non-null ID.
		this.helpID = helpID;
		buttonHelp.setEnabled(this.helpID != null);
	}
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        panelPattern = new JPanel();
        final JPanel panel3 = new JPanel();
        radioButtonSimple_I18N = new JRadioButton();
        final JLabel label1 = new JLabel();
        checkBoxCase_I18N = new JCheckBox();
        checkBoxWords_I18N = new JCheckBox();
        final JPanel panel1 = new JPanel();
        radioButtonRegex_I18N = new JRadioButton();
        final JToolBar toolBar = new JToolBar();
        buttonHelp = new JButton();
        checkBoxOnTheFly_I18N = new JCheckBox();
        panelTarget = new JPanel();
        final JPanel panel4 = new JPanel();
        checkBoxFiles_I18N = new JCheckBox();
        checkBoxDirectories_I18N = new JCheckBox();
        checkBoxHidden_I18N = new JCheckBox();
        final JPanel panel7 = new JPanel();
        buttonSearch_I18N = new JButton();

        setName("this"); // NOI18N
        // In TableLayout, -1.0 is FILL and -2.0 is PREFERRED. Row 2 of this panel (FILL) takes the
        // spare height and pushes the search button row to the bottom.
        setLayout(new info.clearthought.layout.TableLayout(new double[][] {
            {-1.0},
            {-2.0, -2.0, TableLayout.FILL, -2.0}
        }));
        ((TableLayout)getLayout()).setVGap(5);

        panelPattern.setBorder(new javax.swing.border.TitledBorder(null, "Pattern Options", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        panelPattern.setName("panelPattern"); // NOI18N
        // Column 2 fills the width. The 10.0 row is a fixed 10-pixel gap between the simple-search
        // options and the regular-expression row.
        panelPattern.setLayout(new info.clearthought.layout.TableLayout(new double[][] {
            {-2.0, -2.0, -1.0, -2.0},
            {-2.0, -2.0, -2.0, 10.0, -2.0, -2.0}
        }));

        panel3.setBorder(new javax.swing.border.EmptyBorder(0, 3, 0, 3));
        panel3.setName("panel3"); // NOI18N
        panel3.setLayout(new java.awt.BorderLayout());
        // This empty panel spans rows 0 to 5 of column 0 and acts only as a 3-pixel margin on each
        // side.
        panelPattern.add(panel3, new TableLayoutConstraints(0, 0, 0, 5, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        radioButtonSimple_I18N.setText("Simple search");
        radioButtonSimple_I18N.setSelected(true);
        radioButtonSimple_I18N.setToolTipText("The pattern is searched directly (no wildcards)");
        radioButtonSimple_I18N.setName("radioButtonSimple_I18N"); // NOI18N
        panelPattern.add(radioButtonSimple_I18N, new TableLayoutConstraints(1, 0, 2, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        // The blank text makes column 1 as wide as the spaces, which indents the case and
        // whole-word boxes under the simple search button.
        label1.setText("      ");
        label1.setName("label1"); // NOI18N
        panelPattern.add(label1, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        checkBoxCase_I18N.setText("Case sensitive");
        checkBoxCase_I18N.setToolTipText("The case of the search pattern elements matters");
        checkBoxCase_I18N.setName("checkBoxCase_I18N"); // NOI18N
        panelPattern.add(checkBoxCase_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        checkBoxWords_I18N.setText("Whole words only");
        checkBoxWords_I18N.setToolTipText("The search concentrates on the whole words of the pattern only (OR)");
        checkBoxWords_I18N.setName("checkBoxWords_I18N"); // NOI18N
        panelPattern.add(checkBoxWords_I18N, new TableLayoutConstraints(2, 2, 2, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        panel1.setName("panel1"); // NOI18N
        panel1.setLayout(new info.clearthought.layout.TableLayout(new double[][] {
            {-2.0, -2.0, -2.0, -2.0},
            {-2.0}
        }));

        radioButtonRegex_I18N.setText("Regular expressions");
        radioButtonRegex_I18N.setToolTipText("Search patterns must be valid regular expressions");
        radioButtonRegex_I18N.setName("radioButtonRegex_I18N"); // NOI18N
        panel1.add(radioButtonRegex_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        toolBar.setFloatable(false);
        toolBar.setName("toolBar"); // NOI18N

        buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
        buttonHelp.setEnabled(false);
        buttonHelp.setName("buttonHelp"); // NOI18N
        toolBar.add(buttonHelp);

        panel1.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // The regular-expression row spans columns 1 to 3, so the help toolbar sits beside the
        // radio button instead of in column 2 of panelPattern.
        panelPattern.add(panel1, new TableLayoutConstraints(1, 4, 3, 4, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        checkBoxOnTheFly_I18N.setText("Check on-the-fly");
        checkBoxOnTheFly_I18N.setToolTipText("The pattern is checked on-the-fly while it is entered");
        checkBoxOnTheFly_I18N.setSelected(true);
        checkBoxOnTheFly_I18N.setName("checkBoxOnTheFly_I18N"); // NOI18N
        panelPattern.add(checkBoxOnTheFly_I18N, new TableLayoutConstraints(2, 5, 2, 5, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        add(panelPattern, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panelTarget.setBorder(new javax.swing.border.TitledBorder(null, "Target Options", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP));
        panelTarget.setName("panelTarget"); // NOI18N
        panelTarget.setLayout(new info.clearthought.layout.TableLayout(new double[][] {
            {-2.0, -2.0, -1.0, -2.0},
            {-2.0, -2.0, -2.0}
        }));

        panel4.setBorder(new javax.swing.border.EmptyBorder(0, 3, 0, 3));
        panel4.setName("panel4"); // NOI18N
        panel4.setLayout(new java.awt.BorderLayout());
        // A left margin like panel3, spanning all three target rows.
        panelTarget.add(panel4, new TableLayoutConstraints(0, 0, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        checkBoxFiles_I18N.setText("Files");
        checkBoxFiles_I18N.setToolTipText("Search for files?");
        // All three targets start selected, which satisfies the rule enforced in stateChanged.
        checkBoxFiles_I18N.setSelected(true);
        checkBoxFiles_I18N.setName("checkBoxFiles_I18N"); // NOI18N
        panelTarget.add(checkBoxFiles_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        checkBoxDirectories_I18N.setText("Directories");
        checkBoxDirectories_I18N.setToolTipText("Search for directories?");
        checkBoxDirectories_I18N.setSelected(true);
        checkBoxDirectories_I18N.setName("checkBoxDirectories_I18N"); // NOI18N
        panelTarget.add(checkBoxDirectories_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        checkBoxHidden_I18N.setText("Hidden entries");
        checkBoxHidden_I18N.setToolTipText("Search for hidden entries?");
        checkBoxHidden_I18N.setSelected(true);
        checkBoxHidden_I18N.setName("checkBoxHidden_I18N"); // NOI18N
        panelTarget.add(checkBoxHidden_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

        add(panelTarget, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        panel7.setName("panel7"); // NOI18N
        panel7.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        buttonSearch_I18N.setText("Search");
        // The search button starts disabled. This panel never enables it; callers reach it through
        // getSearchButton.
        buttonSearch_I18N.setEnabled(false);
        buttonSearch_I18N.setToolTipText("Starts searching if a valid pattern is specified in the file system view");
        buttonSearch_I18N.setName("buttonSearch_I18N"); // NOI18N
        panel7.add(buttonSearch_I18N);

        add(panel7, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        // Grouping makes the two search modes mutually exclusive. updateComps relies on this.
        final ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(radioButtonSimple_I18N);
        buttonGroup1.add(radioButtonRegex_I18N);

    }

	/**
	* Processes an action and executes the associated command.
	*
	* @param e the action event
	*/
	@Override
	public void actionPerformed(ActionEvent e) {
		// the help button
		if (e.getSource() == buttonHelp) {
			CommonsCore.clearCacheValue(helpID);
			return;
		}

		// update the controls later on the event dispatch thread
		SwingUtilities.invokeLater(() -> FileSearchOptionsPanel.this.updateComps());
	}
	
	/**
	 * Keeps at least one of the target check boxes selected.
	 *
	 * @param e the change event
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Clearing the last selected target is undone by re-selecting the box that was just
		// cleared. The ChangeEvent fired by that setSelected finds the box selected and changes
		// nothing.
		Object src = e.getSource();
		if (src == checkBoxFiles_I18N && checkBoxFiles_I18N.isSelected() == false &&
			checkBoxHidden_I18N.isSelected() == false && checkBoxDirectories_I18N.isSelected() == false) {
			checkBoxFiles_I18N.setSelected(true);
		}
		else if (src == checkBoxHidden_I18N && checkBoxHidden_I18N.isSelected() == false &&
				 checkBoxFiles_I18N.isSelected() == false && checkBoxDirectories_I18N.isSelected() == false) {
			checkBoxHidden_I18N.setSelected(true);
		}
		else if (src == checkBoxDirectories_I18N && checkBoxDirectories_I18N.isSelected() == false &&
				 checkBoxFiles_I18N.isSelected() == false && checkBoxHidden_I18N.isSelected() == false) {
			checkBoxDirectories_I18N.setSelected(true);
		}
	}

    private JPanel panelPattern;
    private JRadioButton radioButtonSimple_I18N;
    private JCheckBox checkBoxCase_I18N;
    private JCheckBox checkBoxWords_I18N;
    private JRadioButton radioButtonRegex_I18N;
    private JButton buttonHelp;
    private JCheckBox checkBoxOnTheFly_I18N;
    private JPanel panelTarget;
    private JCheckBox checkBoxFiles_I18N;
    private JCheckBox checkBoxDirectories_I18N;
    private JCheckBox checkBoxHidden_I18N;
    private JButton buttonSearch_I18N;

}
