package com.lf.commons.dialog;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.SecretProvider;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.config2.Workspace;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.table.Setting;
import com.lf.commons.table.SelectionFilter;
import com.lf.commons.table.TablePanel;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for the keys of a PGP keystore.
 * <p>Usage:<br>
 * <code>
 *   VFSNetMonitor dialog = new VFSNetMonitor(applicationFrame);<br>
 *   try {<br>
 *   &nbsp;&nbsp;if (dialog.{@link #execute()} == {@link #BUTTON_OK}) {<br>
 *   &nbsp;&nbsp;&nbsp;&nbsp;// ...<br>
 *   &nbsp;&nbsp;}<br>
 *   } finally {<br>
 *   &nbsp;&nbsp;dialog.dispose();<br>
 *   }
 * </code>
 * </p>
 */
public class VFSNetMonitor extends JDialog implements ConfigurableUnit, ActionListener {
    /**
     * Column definitions of the key table.
     */
    protected static final Setting[] COLUMN_DEFS = new Setting[] { new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_KEYID"), "KEYID", true), // $NON-NLS-1$
                                                             new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_REALNAME"), "REALNAME", true), // $NON-NLS-1$
                                                             new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_EMAIL"), "EMAIL", true), // $NON-NLS-1$
                                                             new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_PUBKEY_ENCRYPT"), "PUBKEY_ENCRYPT", true), // $NON-NLS-1$
                                                             new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_PUBKEY_VERIFY"), "PUBKEY_VERIFY", true), // $NON-NLS-1$
                                                             new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_SECKEY_DECRYPT"), "SECKEY_DECRYPT", true), // $NON-NLS-1$
                                                             new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_SECKEY_SIGN"), "SECKEY_SIGN", true), // $NON-NLS-1$
                                                             new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_PASSPHRASE"), "PASSPHRASE", true), // $NON-NLS-1$
                                                             new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_CREATED"), "CREATED", true), // $NON-NLS-1$
                                                             new Setting(CommonsCore.getText(VFSNetMonitor.class, "COLUMN_EXPIRE"), "EXPIRE", true), // $NON-NLS-1$
                                                             new Setting("", "KEY", false), // $NON-NLS-1$
  };

    /**
     * Return codes of this dialog.
     * User closed dialog by clikcing button OK.
     */
    public static final int BUTTON_OK = 1;
    /**
     * Return codes of this dialog.
     * User closed dialog by clikcing button Cancel.
     */
    public static final int BUTTON_CANCEL = 2;

    /**
     * Optional help ID to specify an external documentation.
     * Defaults to null, which disabled the help button in this dlog.
     */
    protected String helpID = null;
    /** Indicates the button the user used to close this dialog. */
    protected int exitButton = BUTTON_CANCEL;
    /** Used to store relative pane sizes. */
    protected HierarchyBoundsListener resizeListener = null;
    /**
     * Used to store the keystore that was passed into this dialog.
     */
    protected KeyStore tempKeystore = null;
    /**
     * Temporary storage for private keys' passwords.
     */
    protected SecretProvider tempPassphrases;

    private JPanel panel3;
    protected JButton buttonOK_I18N;
    protected JButton buttonCancel_I18N;
    protected JButton buttonHelp;
    protected StatusBar statusBar;

    /**
     * Create new dialog without bindings with a container.
     * This constructor is only used by the GUI editor.
     * @throws InstantiationException  Always.
     */
    
    @Translations(entries = { @TranslationEntry(key = "TITLE", value = "PGP Key Dialog"),
                              @TranslationEntry(key = "MESSAGE_INITIAL", value = "You are ready to create a new PGP key now"),
                              @TranslationEntry(key = "MENU_NEW", value = "Create New Key..."),
                              @TranslationEntry(key = "MENU_IMPORT", value = "Import Keys..."),
                              @TranslationEntry(key = "MENU_EXPORT", value = "Export Keys..."),
                              @TranslationEntry(key = "MENU_JCE_POLICY", value = "Check Key Strength..."),
                              @TranslationEntry(key = "MENU_MANAGE", value = "PGP Keys..."),
                              @TranslationEntry(key = "PGP_KEYS_UNCHANGED", value = "PGP key settings have not been changed"),

                              @TranslationEntry(key = "JCE_POLICY", value = "Unlimited key strength is enabled, OpenPGP functionality can be used"),
                              @TranslationEntry(key = "COLUMN_KEYID", value = "Key Id"),
                              @TranslationEntry(key = "COLUMN_REALNAME", value = "Name"),
                              @TranslationEntry(key = "COLUMN_EMAIL", value = "eMail"),
                              @TranslationEntry(key = "COLUMN_PUBKEY_ENCRYPT", value = ""),
                              @TranslationEntry(key = "COLUMN_PUBKEY_VERIFY", value = ""),
                              @TranslationEntry(key = "COLUMN_SECKEY_DECRYPT", value = ""),
                              @TranslationEntry(key = "COLUMN_SECKEY_SIGN", value = ""),
                              @TranslationEntry(key = "COLUMN_PASSPHRASE", value = ""),
                              @TranslationEntry(key = "COLUMN_CREATED", value = "Created"),
                              @TranslationEntry(key = "COLUMN_EXPIRE", value = "Expire"),
                              @TranslationEntry(key = "TABLE_TITLE", value = "Installed PGP Keys"),
                              @TranslationEntry(key = "TOOLTIP_ADD", value = "Generate new single public/private key"),
                              @TranslationEntry(key = "TOOLTIP_EDIT", value = "Set the passphrase for the selected key (private keys only)"),
                              @TranslationEntry(key = "TOOLTIP_DELETE", value = "Delete the selected keys"),
                              @TranslationEntry(key = "TOOLTIP_IMPORT", value = "Import keys from keyring files"),
                              @TranslationEntry(key = "TOOLTIP_EXPORT", value = "Export keys into keyring files"),
                              @TranslationEntry(key = "POPUP_ADD", value = "New Single Key..."),
                              @TranslationEntry(key = "POPUP_EDIT", value = "Set Passphrase..."),
                              @TranslationEntry(key = "POPUP_DELETE", value = "Delete Keys"),
                              @TranslationEntry(key = "POPUP_IMPORT", value = "Import Keys..."),
                              @TranslationEntry(key = "POPUP_SAVE_FILE", value = "Export Keys..."),
                              @TranslationEntry(key = "POPUP_EXPORT", value = "Export Keys..."),
                              @TranslationEntry(key = "TOOLTIP_EXPORT", value = "Export the selected keys into keyring files"),
                              @TranslationEntry(key = "KEYRING_SUFFIX", value = "PGP Keyring File"),
                              @TranslationEntry(key = "IMPORT_TOTALS", value = "Successfully imported %winners% key(s)"),
                              @TranslationEntry(key = "IMPORT_LOSERS", value = "%losers% could not be imported (already exists?)"),
                              @TranslationEntry(key = "ERROR_DELETE", value = "Error: The selected keys could not be deleted"),
                              @TranslationEntry(key = "SUCCESS_DELETE", value = "Deleted %count% key(s)"),
                              @TranslationEntry(key = "EXPORT_TOTALS", value = "Successfully exported %winners% key(s) into file %file%"),
                              @TranslationEntry(key = "EXPORT_LOSERS", value = "%losers% could not be exported into file %file%"),
                              @TranslationEntry(key = "EXPORT_NO_DATA", value = "No key data found to be exported"),
                              @TranslationEntry(key = "PASSWORD_TITLE", value = "Passphrase Dialog"),
                              @TranslationEntry(key = "PASSWORD_SUBTITLE", value = "Please enter passphrase, leave empty to unset"),
                              @TranslationEntry(key = "PASSWORD_PASSPHRASE", value = "Passphrase"),
                              @TranslationEntry(key = "PASSWORD_HINT", value = "<html>A passphrase is required to unlock a private PGP key<br>and may consist of arbitrary letters, symbols, and numbers.<br>Private keys must be unlocked to create signature files.<br></html>"),
                              @TranslationEntry(key = "GENERATING_KEY", value = "Generating new PGP key..."),
                              @TranslationEntry(key = "GENERATED_KEY", value = "The new PGP key has been added"),
                              @TranslationEntry(key = "ERROR_GENERATE_KEY", value = "Error: The new PGP key could not be generated"), })
    public VFSNetMonitor() throws InstantiationException {
        // Outside a GUI editor this constructor always throws, so real code must pass a Frame or
        // Dialog owner.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }

        // Only the form layout is built here. init() is never called from this constructor.
        initComponents();
    }

    /**
     * Create a new dialog and bind it to a parent container.
     * @param owner  Beans owner: this must not be null.
     */
    public VFSNetMonitor(final Frame owner) {
        // The super call must come first, so the null check can only run after JDialog has been
        // built with a null owner.
        super(owner);
        if (owner == null) {
            throw new NullPointerException("Frame owner must not be null");
        }

        // subdialog of given frame
        super.setModal(true);
        // With this exclusion type, other application-modal dialogs do not block this dialog.
        super.setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
        initComponents();
        // At design time the dialog stops after building its components. It is not registered with
        // the framework and gets no listeners or icon.
        if (Beans.isDesignTime()) {
            return;
        }

        init();
    }

    /**
     * Create a new dialog and bind it to a parent container.
     * This will make this dialog modal.
     * @param dialog  Owner dialog: this must not be null.
     */
    public VFSNetMonitor(final Dialog dialog) {
        super(dialog);
        if (dialog == null) {
            throw new NullPointerException("Dialog owner must not be null");
        }

        // subdialog of given dialog
        super.setModal(true);
        super.setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
        initComponents();
        if (Beans.isDesignTime()) {
            return;
        }

        init();
    }

    private void init() {
        // register this with core framework
        CommonsCore.registerObject(this, VFSNetMonitor.class);

        // set window title
        super.setTitle(CommonsCore.getText(VFSNetMonitor.class, "TITLE")); // $NON-NLS-1$

        // The cached icon is cast to ImageIcon. Any other Icon type from the cache would throw
        // here.
        super.setIconImage(((ImageIcon) IconCache.getInstance().request(VFSConnectionDialog.ICON_VFS.toString())).getImage());

        // memory bar without GC button
        final MemoryMonitorPanel memory = statusBar.getMemoryBar();
        memory.setCancelThreshold(100);
        // The GC button is taken out of its parent container. It must already be attached to a
        // parent when this runs.
        memory.getGcButton().getParent().remove(memory.getGcButton());

        // register action listeners
        buttonOK_I18N.addActionListener(this);
        // Every button reports to this dialog's actionPerformed. Only the root-pane source is
        // handled there.
        buttonCancel_I18N.addActionListener(this);
        buttonHelp.addActionListener(this);

        // accepts a selection of exactly one key that may sign
        new SelectionFilter() {
            @Override
            public boolean acceptSelection(final Component component) {
                // The component is cast to TablePanel, so this filter only works on a TablePanel.
                // A null selection falls through and is rejected.
                final Object[][] rows = ((TablePanel) component).getSelectedRows();
                if (rows != null) {
                    for (final Object[] row : rows) {
                        // Column 6 is SECKEY_SIGN, so only a row whose key has a private key ring
                        // is accepted. The length check also requires the selection to hold
                        // exactly one row; two signing keys selected together are rejected.
                        if (((String) row[6]).equals("Y") && rows.length == 1) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /**
     * Adds the possibility to emulate an escape behavior based on
     * a key stroke, which closes the current dialog.
     * @param k key code of the desired dialog closing shortcut (without modifiers)
     */
    public void allowEscapeOnKeyStroke(final int k) {
        // Modifiers are 0, so only the bare key matches. The same key with Shift or Ctrl does not
        // close the dialog.
        final KeyStroke stroke = KeyStroke.getKeyStroke(k, 0);

        // close on the given key stroke
        super.getRootPane().registerKeyboardAction(this, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        // With DO_NOTHING_ON_CLOSE, the window's close button does not dispose the dialog. Closing
        // is routed through actionPerformed instead.
        super.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // also do close when user presses window close button
        super.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // This synthetic event uses the root pane as its source, so closing the window
                // takes the same close path as the escape key.
                VFSNetMonitor.this.actionPerformed(new ActionEvent(VFSNetMonitor.this.getRootPane(), 0, "allowEscapeOnKeyStroke")); // $NON-NLS-1$
            }
        });
    }

    /**
     * Restore this dialog's state from the configuration store.
     * @see ConfigurableUnit
     * @param location  Indicates the unit currently restored is located with this given location (null=default)
     * @param config  Configue source, never null
     */
    @Override
    public void configureUnit(final String location, final Configuration config) {
        // restore layout, divider locations, etc.

        ComponentStateUtils.restoreState(location, config, this, "this"); //$NON-NLS-1$

    }

    /**
     * Save this dialog's state into the configuration store.
     * @see ConfigurableUnit
     * @param location  Indicates the unit currently stored is located with this given location (null=default)
     * @param config  Configue source, never null
     */
    @Override
    public void storeUnit(final String location, final Configuration config) {
        // save layout, divider locations, etc.

        ComponentStateUtils.saveState(location, config, this, "this"); //$NON-NLS-1$

    }

    /**
     * Hook: This unit has been registered with its container.
     * Only containers must implement this interface, all other units may ignore it.
     * @param container  Current container, never null
     * @param location  Current location for the unit
     */
    @Override
    public void unitRegistered(final Workspace container, final String location) {
    }

    /**
     * Hook: This unit has been unregistered from its container.
     * Only containers must implement this interface, all other units may ignore it.
     * @param container  Current container, never null
     * @param location  Current location for the unit
     */
    @Override
    public void unitUnregistered(final Workspace container, final String location) {
    }

    /**
     * Set the help ID and enable the help button if it is not null.
     * @param helpKey  Help map key or ID
     */
    public void setHelpID(final String helpKey) {
        this.helpID = helpKey;
        // The help button starts disabled in initComponents and is enabled only when a non-null ID
        // is set. Passing null disables it again.
        this.buttonHelp.setEnabled(this.helpID != null);
    }

    /**
     * Show the keystore dialog and wait until it gets closed.
     *
     * @return Indicates how the user closed the dialog: {@link #BUTTON_OK} for positive, everything else denotes a negative feedback.
     */
    public int execute() {
        // show dialog and wait for return, respecting the event queue
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                VFSNetMonitor.this.setVisible(true);
            }
        };
        // process the event queue
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                // For this modal dialog, invokeAndWait returns only after the dialog is hidden. A
                // failure is only logged, and exitButton is still returned.
                SwingUtilities.invokeAndWait(r);
            } catch (final Exception e) {
                CommonsCore.logException(e);
            }
        } else {
            // if dialog shown as event, show without extra indirection (will block event processing)
            setVisible(true);
        }
        // return which button was pressed
        return this.exitButton;
    }

    /**
     * Show or hide this dialog.
     * When the dialog gets hidden, this only sets the <code>visible</code>
     * property, but the dialog might not have been disposed.
     * @param visible  Flag to indicate whether to show or hide the dialog: TRUE for show, FALSE for hide
     */
    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
    }

    /**
     * Return information how the user closed the dialog.
     * @return Return information how the user closed the dialog. (BUTTON_OK or BUTTON_CANCEL)
     */
    public int getExitButton() {
        return this.exitButton;
    }

    /**
     * Collect the table rows for the keys of the given keystore.
     * This method will switch over to Event Dispatching Thread first if necessary.
     * @param keystore  Keystore containing key data, never null
     * @param temp_passphrase  Cached passphrases of the keys
     */
    protected void populateTable(final KeyStore keystore, final SecretProvider temp_passphrase) {
        // Off the EDT the call is re-posted and returns at once. The caller cannot assume the rows
        // exist when this method returns.
        if (!SwingUtilities.isEventDispatchThread()) {
            // if not in the EDT, re-invoke this method on the EDT
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    populateTable(keystore, temp_passphrase);
                }
            });
            return;
        }
        // build one row per key
        try {
            final KeyPairInformation[] k = keystore.getKeys();
            // The row width comes from COLUMN_DEFS, so indexes 0 to 10 below follow that array's
            // order. Adding, removing or reordering a column means changing both places.
            final Object[][] objar = new Object[k.length][COLUMN_DEFS.length];
            for (int row = 0; row < k.length; row++) {
                try {
                    // only get first user id
                    final String rawName = k[row].getUserIDs()[0];
                    final String keyId = PgpHelper.formatKeyId(k[row].getKeyID());
                    final boolean hasPubkey = k[row].getRawPublicKeyRing() != null;
                    final boolean hasSeckey = k[row].getRawPrivateKeyRing() != null;
                    // retrieve cached passphrase for this key
                    final boolean hasPassphrase = temp_passphrase.getSecret(keyId) != null;
                    objar[row][0] = keyId;
                    objar[row][1] = PgpHelper.getNameOnly(rawName);
                    objar[row][2] = PgpHelper.getEmail(rawName);
                    // The encrypt and verify columns both show only whether a public key ring
                    // exists. They always hold the same value.
                    objar[row][3] = hasPubkey ? "Y" : "N";
                    objar[row][4] = hasPubkey ? "Y" : "N";
                    // Likewise, decrypt and sign both show only whether a private key ring exists.
                    objar[row][5] = hasSeckey ? "Y" : "N";
                    objar[row][6] = hasSeckey ? "Y" : "N";
                    objar[row][7] = hasPassphrase ? "Y" : "N";
                    objar[row][8] = k[row].getCreationTime();
                    // The expiry date is the creation time shifted by the key's valid-day count.
                    // For example, a key created on day 0 with 30 valid days expires on day 30.
                    objar[row][9] = PgpHelper.addDays(k[row].getCreationTime(), k[row].getValidDays());
                    // Index 10 is the hidden "KEY" column (not visible in COLUMN_DEFS). It keeps
                    // the KeyPairInformation itself so a selected row can be traced back to its
                    // key.
                    objar[row][10] = k[row];
                } catch (final Exception e) {
                    CommonsCore.logException(e);
                }
            }
        } catch (final Exception e) {
            // The outer catch covers a failing getKeys(). Nothing is built in that case, and the
            // error is only logged.
            CommonsCore.logException(e);
        }
    }

    // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
    private void initComponents() {
        final JPanel dialogPane = new JPanel();
        final JPanel buttonBar = new JPanel();
        this.panel3 = new JPanel();
        final JPanel panel2 = new JPanel();
        this.buttonOK_I18N = new JButton();
        this.buttonCancel_I18N = new JButton();
        final JToolBar toolBar = new JToolBar();
        this.buttonHelp = new JButton();
        this.statusBar = new StatusBar();

        //======== this ========
        setTitle("PGP Key Dialog");
        // Closing the window does nothing until allowEscapeOnKeyStroke installs a closing handler.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("this");
        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        dialogPane.setName("dialogPane");
        // The single column fills the width. Row 0 fills the height and holds no component, and
        // row 1 takes the button bar at its preferred height.
        dialogPane.setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.FILL, TableLayout.PREFERRED } }));

        //======== buttonBar ========
        {
            buttonBar.setBorder(BorderFactory.createEmptyBorder());
            buttonBar.setName("buttonBar");
            // The status bar goes in column 0, which takes the spare width. Column 1 is a fixed
            // 20-pixel gap, and the buttons sit in column 2 at their preferred width.
            buttonBar.setLayout(new TableLayout(new double[][] { { TableLayout.FILL, 20, TableLayout.PREFERRED }, { TableLayout.FILL } }));

            //======== panel3 ========
            {
                this.panel3.setName("panel3");
                this.panel3.setLayout(new FlowLayout());

                //======== panel2 ========
                {
                    panel2.setName("panel2");
                    panel2.setLayout(
                                     new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED },
                                                                     { TableLayout.PREFERRED } }));
                    ((TableLayout) panel2.getLayout()).setHGap(5);

                    //---- buttonOK_I18N ----
                    this.buttonOK_I18N.setText("OK");
                    this.buttonOK_I18N.setName("buttonOK_I18N");
                    // OK, Cancel and the help toolbar take cells 0, 1 and 2 of panel2, with the
                    // 5-pixel gap set above between them.
                    panel2.add(this.buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

                    //---- buttonCancel_I18N ----
                    this.buttonCancel_I18N.setText("Cancel");
                    this.buttonCancel_I18N.setName("buttonCancel_I18N");
                    panel2.add(this.buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.CENTER));

                    //======== toolBar ========
                    {
                        toolBar.setFloatable(false);
                        toolBar.setName("toolBar");

                        //---- buttonHelp ----
                        this.buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                        // The help button stays disabled until setHelpID receives a non-null ID.
                        this.buttonHelp.setEnabled(false);
                        this.buttonHelp.setName("buttonHelp");
                        toolBar.add(this.buttonHelp);
                    }
                    panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.CENTER));
                }
                this.panel3.add(panel2);
            }
            buttonBar.add(this.panel3, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));

            //---- statusBar ----
            this.statusBar.setBorder(new EmptyBorder(0, 5, 0, 0));
            this.statusBar.setTimeVisible(false);
            this.statusBar.setBordersVisible(false);
            this.statusBar.setName("statusBar");
            buttonBar.add(this.statusBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));
        }
        dialogPane.add(buttonBar, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));
        contentPane.add(dialogPane, BorderLayout.CENTER);
        // The size is set before positioning, so the placement relative to the owner uses the
        // final 610 x 480 size.
        setSize(610, 480);
        setLocationRelativeTo(getOwner());
    }

    // JFormDesigner - End of component initialization  //GEN-END:initComponents

    /**
     * Perform actions as requested by the GUI.
     * @param e  Event describing the UI callback
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // handle action events
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Only the escape key stroke and the window-close handler use the root pane as the
                // event source, and both only hide the dialog. exitButton is left as it was, which
                // is BUTTON_CANCEL unless something else set it.
                if (e.getSource() == VFSNetMonitor.this.getRootPane()) {
                    // close dialog
                    VFSNetMonitor.this.setVisible(false);
                    return;
                }
                final String actionId = e.getActionCommand();
                if (actionId == null) {
                    // no actions handled yet
                    String type = ""; //$NON-NLS-1$
                }
            }
        });
    }
}
