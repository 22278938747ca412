/*
 * A Swing wizard page for choosing PGP keyring export options: which key parts to export (public
 * only, private only, or both) and whether to write ASCII-armored or binary files. Radio buttons
 * sit in two button groups, and each item change calls updateDialogButtons. That method enables
 * the wizard's Next button only when both groups have a selection. The owning WizardDialog arrives
 * through pageAdded, so button updates are skipped until then. Selections are saved and restored
 * through workspace configuration under fixed keys, and callers read the result through
 * getPublicKeys, getSecretKeys and getASCIIFormat.
 */
package com.lf.commons.wizard.pgp;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.IconCache;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class PGPExportPage extends JPanel implements ConfigurableUnit, WizardPage, ItemListener {

    /**
     * Resolved once from the classpath when the class loads; getIcon passes its string form to the
     * icon cache.
     */
    private static final URL IMAGE = PGPExportPage.class.getResource("/com/lf/commons/resource/folder_window_16.png");

    /**
     * Stays null until pageAdded runs, and updateDialogButtons does nothing while it is null.
     */
    private WizardDialog parent = null;
    /**
     * Set only through setNextPage and cleared by reset, so the page has no successor until a
     * caller supplies one.
     */
    private WizardPage nextPage = null;

    private JPanel panelSurrounder;
    private JPanel panelKeyType;
    private JRadioButton radioButtonPublic_I18N;
    private JRadioButton radioButtonPrivate_I18N;
    private JRadioButton radioButtonFull_I18N;
    private JPanel panelFormat;
    private JRadioButton radioButtonASCII_I18N;
    private JRadioButton radioButtonBinary_I18N;

    @Translations(entries = {
            @TranslationEntry(key = "TITLE", value = "Please choose the PGP keyring export options"),
            @TranslationEntry(key = "OVERVIEW_TEXT", value = "Export options") })
    public PGPExportPage() {
        // Must run before the listener registration below, because that code dereferences the
        // radio buttons created here.
        initComponents();
        // In a GUI builder's design mode, the page is only laid out: it is not registered with the
        // core and gets no listeners.
        if (Beans.isDesignTime())
            return;
        CommonsCore.registerObject(this, PGPExportPage.class);
        // Listeners are attached after initComponents, so the default selections made there raise
        // no events. Even if they did, parent would still be null at that point.
        radioButtonPublic_I18N.addItemListener(this);
        radioButtonPrivate_I18N.addItemListener(this);
        radioButtonFull_I18N.addItemListener(this);
        radioButtonASCII_I18N.addItemListener(this);
        radioButtonBinary_I18N.addItemListener(this);
    }

    @Override
    public String getTitle() {
        return CommonsCore.getText(PGPExportPage.class, "TITLE");
    }

    @Override
    public String getOverviewText() {
        return CommonsCore.getText(PGPExportPage.class, "OVERVIEW_TEXT");
    }

    @Override
    public ImageIcon getIcon() {
        return (ImageIcon) IconCache.getInstance().request(IMAGE.toString());
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void pageAdded(WizardDialog parent) {
        this.parent = parent;
    }

    @Override
    public void pageBecomesShown() {
        updateDialogButtons();
    }

    /**
     * Recomputes whether the page is complete and pushes the result to the dialog's Next button.
     */
    private void updateDialogButtons() {
        if (parent == null)
            return;
        // The error flag is true when no key-type button is selected. With the defaults (Public
        // and ASCII selected), it ends up false and Next is enabled.
        boolean er = (!radioButtonPublic_I18N.isSelected() && !radioButtonPrivate_I18N
                .isSelected())
                && !radioButtonFull_I18N.isSelected();
        // The page also counts as incomplete when neither format button is selected. Clicks in a
        // button group cannot clear both, but programmatic setSelected(false) calls or a restored
        // configuration could.
        er = er || (!radioButtonASCII_I18N.isSelected() && !radioButtonBinary_I18N.isSelected());
        parent.setEnabledNext(!er);
    }

    @Override
    public void pageBecomesHidden() {}

    @Override
    public void pageIsShowing() {}

    @Override
    public void pageIsHiding() {}

    @Override
    public WizardPage getNextPage() {
        return nextPage;
    }

    @Override
    public WizardPage[] getPossibleNextPages() {
        // Returns null rather than an empty array when no successor is set.
        return nextPage != null ? new WizardPage[] { nextPage } : null;
    }

    /**
     * Builds a fresh snapshot on each call using the same keys as configureUnit and storeUnit. The
     * private-key button is stored under "radioButtonSecret", not "radioButtonPrivate".
     */
    @Override
    public Configuration getConfiguration() {
        Configuration c = new Configuration();
        c.setBoolean("radioButtonPublic", radioButtonPublic_I18N.isSelected());
        c.setBoolean("radioButtonSecret", radioButtonPrivate_I18N.isSelected());
        c.setBoolean("radioButtonFull", radioButtonFull_I18N.isSelected());
        c.setBoolean("radioButtonASCII", radioButtonASCII_I18N.isSelected());
        c.setBoolean("radioButtonBinary", radioButtonBinary_I18N.isSelected());

        return c;
    }

    /**
     * Replaces the 15-pixel padding that initComponents puts around the content.
     */
    public void setEmptyBorder(EmptyBorder value) {
        panelSurrounder.setBorder(value);
    }

    @Override
    public void configureUnit(String workspaceKey, Configuration workspaceConfig) {
        // Restores each button from the workspace entry under the same key that storeUnit writes,
        // so the two methods must change together.
        ComponentStateUtils.restoreRadioButton(workspaceKey, workspaceConfig,
                radioButtonPublic_I18N, "radioButtonPublic");
        ComponentStateUtils.restoreRadioButton(workspaceKey, workspaceConfig,
                radioButtonPrivate_I18N, "radioButtonSecret");
        ComponentStateUtils.restoreRadioButton(workspaceKey, workspaceConfig,
                radioButtonFull_I18N, "radioButtonFull");
        ComponentStateUtils.restoreRadioButton(workspaceKey, workspaceConfig,
                radioButtonASCII_I18N, "radioButtonASCII");
        ComponentStateUtils.restoreRadioButton(workspaceKey, workspaceConfig,
                radioButtonBinary_I18N, "radioButtonBinary");
    }

    @Override
    public void storeUnit(String workspaceKey, Configuration workspaceConfig) {
        // Saves all five buttons individually rather than one value per group, so the key-type and
        // format choices are each spread over several entries.
        ComponentStateUtils.saveRadioButton(workspaceKey, workspaceConfig,
                radioButtonPublic_I18N, "radioButtonPublic");
        ComponentStateUtils.saveRadioButton(workspaceKey, workspaceConfig,
                radioButtonPrivate_I18N, "radioButtonSecret");
        ComponentStateUtils.saveRadioButton(workspaceKey, workspaceConfig,
                radioButtonFull_I18N, "radioButtonFull");
        ComponentStateUtils.saveRadioButton(workspaceKey, workspaceConfig,
                radioButtonASCII_I18N, "radioButtonASCII");
        ComponentStateUtils.saveRadioButton(workspaceKey, workspaceConfig,
                radioButtonBinary_I18N, "radioButtonBinary");
    }

    @Override
    public void unitRegistered(Workspace workspace, String id) {}

    @Override
    public void unitUnregistered(Workspace workspace, String id) {}

    @Override
    public void setNextPage(WizardPage page) {
        nextPage = page;
    }

    /**
     * Full counts as public. If Full is selected, both this method and getSecretKeys return true.
     * If Private is selected, this returns false.
     */
    public boolean getPublicKeys() {
        return radioButtonPublic_I18N.isSelected() || radioButtonFull_I18N.isSelected();
    }

    /**
     * True for Private or Full. It is false only when Public is selected or no key-type button is
     * selected.
     */
    public boolean getSecretKeys() {
        return radioButtonPrivate_I18N.isSelected() || radioButtonFull_I18N.isSelected();
    }

    /**
     * Binary output is simply the negation of this. When neither format button is selected, it
     * also reads as binary.
     */
    public boolean getASCIIFormat() {
        return radioButtonASCII_I18N.isSelected();
    }

    /**
     * Restores the same defaults that initComponents sets and drops the successor page. The parent
     * dialog is kept, and the item events fired by setSelected refresh the Next button once a
     * parent exists.
     */
    public void reset() {
        radioButtonPublic_I18N.setSelected(true);
        radioButtonPrivate_I18N.setSelected(false);
        radioButtonFull_I18N.setSelected(false);
        radioButtonASCII_I18N.setSelected(true);
        radioButtonBinary_I18N.setSelected(false);
        nextPage = null;
    }

    private void initComponents() {
        JScrollPane scrollPane;

        scrollPane = new JScrollPane();
        panelSurrounder = new JPanel();
        panelKeyType = new JPanel();
        radioButtonPublic_I18N = new JRadioButton();
        radioButtonPrivate_I18N = new JRadioButton();
        radioButtonFull_I18N = new JRadioButton();
        panelFormat = new JPanel();
        radioButtonASCII_I18N = new JRadioButton();
        radioButtonBinary_I18N = new JRadioButton();

        setBorder(null);
        setName("this");
        setLayout(new BorderLayout());

        // ======== scrollPane ========
        {
            scrollPane.setViewportBorder(null);
            scrollPane.setBorder(null);
            scrollPane.setName("scrollPane");

            // ======== panelSurrounder ========
            {
                panelSurrounder.setBorder(new EmptyBorder(15, 15, 15, 15));
                panelSurrounder.setName("panelSurrounder");
                // One filling column. The two preferred-height rows hold the option panels, and
                // the final filling row takes the spare height so the panels stay at the top.
                panelSurrounder.setLayout(new TableLayout(new double[][] {
                		{TableLayout.FILL},
            			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}}));
                ((TableLayout)panelSurrounder.getLayout()).setVGap(20);


                // ======== panelKeyType ========
                {
                    panelKeyType.setBorder(new TitledBorder("Key Type Options"));
                    panelKeyType.setName("panelKeyType");
                    // Three columns are declared, but each button is placed in column 0, which
                    // fills the width.
                    panelKeyType.setLayout(new TableLayout(new double[][] {
                    		{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED},
                			{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                    ((TableLayout)panelKeyType.getLayout()).setVGap(5);

                    // ---- radioButtonPublic_I18N ----
                    radioButtonPublic_I18N.setText("Export public keys only");
                    radioButtonPublic_I18N.setToolTipText("Export the public key parts only (encrypt and verify)");
                    radioButtonPublic_I18N.setSelected(true);
                    radioButtonPublic_I18N.setName("radioButtonPublic_I18N");
                    // Anchored left horizontally and filling its cell vertically; the constraint
                    // is column 0 through 0 and row 0 through 0.
                    panelKeyType.add(radioButtonPublic_I18N, new TableLayoutConstraints(
                    		0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                    // ---- radioButtonPrivate_I18N ----
                    radioButtonPrivate_I18N.setText("Export private keys only");
                    radioButtonPrivate_I18N.setToolTipText("Export the private key parts only (decrypt and sign)");
                    radioButtonPrivate_I18N.setName("radioButtonPrivate_I18N");
                    panelKeyType.add(radioButtonPrivate_I18N, new TableLayoutConstraints(
                    		0, 1, 0, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                    // ---- radioButtonFull_I18N ----
                    radioButtonFull_I18N.setText("Export full keys (public and private)");
                    radioButtonFull_I18N.setToolTipText("Export all key parts");
                    radioButtonFull_I18N.setName("radioButtonFull_I18N");
                    panelKeyType.add(radioButtonFull_I18N, new TableLayoutConstraints(
                    		0, 2, 0, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                }
                // The key-type panel goes in the first row of the surrounding table; the format
                // panel goes in the second row.
                panelSurrounder.add(panelKeyType, new TableLayoutConstraints(
                		0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

                // ======== panelFormat ========
                {
                    panelFormat.setBorder(new TitledBorder("Format Options"));
                    panelFormat.setName("panelFormat");
                    // Two rows, one for each format button; the extra columns are declared as in
                    // the key-type panel.
                    panelFormat.setLayout(new TableLayout(new double[][] {
                    		{TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED},
                			{TableLayout.PREFERRED, TableLayout.PREFERRED}}));
                    ((TableLayout)panelFormat.getLayout()).setVGap(5);

                    // ---- radioButtonASCII_I18N ----
                    radioButtonASCII_I18N.setText("Write ASCII format");
                    radioButtonASCII_I18N.setToolTipText("Create ASCII-armored PGP keyring files");
                    radioButtonASCII_I18N.setSelected(true);
                    radioButtonASCII_I18N.setName("radioButtonASCII_I18N");
                    panelFormat.add(radioButtonASCII_I18N, new TableLayoutConstraints(
                    		0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

                    // ---- radioButtonBinary_I18N ----
                    radioButtonBinary_I18N.setText("Write binary format");
                    radioButtonBinary_I18N.setToolTipText("Create binary PGP keyring files");
                    radioButtonBinary_I18N.setName("radioButtonBinary_I18N");
                    panelFormat.add(radioButtonBinary_I18N, new TableLayoutConstraints(
                    		0, 1, 0, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
                }
                panelSurrounder.add(panelFormat, new TableLayoutConstraints(
                		0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            }
            // Wrapping the content in a borderless scroll pane lets the options scroll when the
            // wizard is smaller than their preferred size.
            scrollPane.setViewportView(panelSurrounder);
        }
        add(scrollPane, BorderLayout.CENTER);

        // Grouping makes the three key-type choices mutually exclusive. The group objects are kept
        // only in locals; the buttons themselves keep a reference to their group.
        ButtonGroup panelKeyTypeGroup = new ButtonGroup();
        panelKeyTypeGroup.add(radioButtonPublic_I18N);
        panelKeyTypeGroup.add(radioButtonPrivate_I18N);
        panelKeyTypeGroup.add(radioButtonFull_I18N);

        // A separate group lets the format choice vary independently of the key-type choice.
        ButtonGroup panelFormatGroup = new ButtonGroup();
        panelFormatGroup.add(radioButtonASCII_I18N);
        panelFormatGroup.add(radioButtonBinary_I18N);
    }

	@Override
	public void itemStateChanged(final ItemEvent evt) {
		// A click in a group fires a deselect event on the old button and a select event on the
		// new one. The check therefore runs twice per change, each time re-reading all five
		// buttons.
		if (evt.getSource() instanceof JRadioButton) updateDialogButtons();
	}
}
