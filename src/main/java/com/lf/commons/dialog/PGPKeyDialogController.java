package com.lf.commons.dialog;

import com.didisoft.pgp.KeyPairInformation;
import com.didisoft.pgp.KeyStore;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.license.PgpHelper;
import com.lf.commons.license.PgpKeyManager;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.wizard.PGPExportWizard;
import com.lf.commons.wizard.PGPGenKeyWizard;
import com.lf.commons.wizard.PGPImportWizard;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.page.FileSystemPage;
import com.lf.commons.wizard.pgp.PGPExportPage;
import com.lf.commons.wizard.pgp.PGPGenKeyPage;
import com.lf.commons.wizard.pgp.PGPKeyChooserPage;
import com.lf.commons.wizard.pgp.PGPPassphrasePage;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * <b>NOT PUBLIC API</b>. User controller for a PGP key chooser/manager dialog.<br>
 */
@SuppressWarnings("java:S1659") // Sonarlint multiple declarations in one statement, standard formatting is used
public class PGPKeyDialogController implements ActionListener {

    protected PGPKeyDialog parent = null;

    protected PgpKeyManager cryptoManager = null;
    protected DockingManager dockingManager = null;

    protected JMenuItem menuItemPGPNew = null;
    protected JMenuItem menuItemPGPImport = null;
    protected JMenuItem menuItemPGPExport = null;
    protected JMenuItem menuItemPGPJCEPolicy = null;
    protected JMenuItem menuItemPGPManage = null;
    protected Runnable jcePolicySetter = null;

    /**
     * Do not use this default constructor, except when
     * Beans.isDesignTime returns true.
     *
     * @throws InstantiationException if Beans.isDesignTime returns false
     */
    public PGPKeyDialogController() throws InstantiationException {
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }

    /**
     * Constructs this object.
     */
    public PGPKeyDialogController(final PgpKeyManager crypto) {
        super();
        if (crypto == null) {
            throw new NullPointerException();
        }
        cryptoManager = crypto;
    }

    /**
     * Sets the docking manager to gain access to shared
     * user interface objects (i.e. status bar).
     */
    public void setDockingManager(final DockingManager manager) {
        dockingManager = manager;
    }

    /**
     * Sets the runnable to be executed when requesting a change
     * for the JCE policy.
     */
    public void setJCEPolicySetter(final Runnable setter) {
        jcePolicySetter = setter;
    }

    /**
     * Populates a given menu.
     */
    public void populateMenu(final JMenu menu) {
        final boolean strongCrypto = PgpKeyManager.isStrongCryptoAvailable();

        // "Create new key" menu item
        menuItemPGPNew = new JMenuItem(CommonsCore.getText(PGPKeyDialog.class, "MENU_NEW"));
            // no icons yet
            menuItemPGPNew.setActionCommand("actionPGPNew");
            menuItemPGPNew.addActionListener(this);
            menuItemPGPNew.setSelectedIcon(null);
            menuItemPGPNew.setIcon(null);
            menuItemPGPNew.setEnabled(strongCrypto);
        menu.add(menuItemPGPNew);

        // "Import keys" menu item
        menuItemPGPImport = new JMenuItem(CommonsCore.getText(PGPKeyDialog.class, "MENU_IMPORT"));
            menuItemPGPImport.setActionCommand("actionPGPImport");
            menuItemPGPImport.addActionListener(this);
            menuItemPGPImport.setEnabled(strongCrypto);
        menu.add(menuItemPGPImport);

        // "Export keys" menu item
        menuItemPGPExport = new JMenuItem(CommonsCore.getText(PGPKeyDialog.class, "MENU_EXPORT"));
            menuItemPGPExport.setActionCommand("actionPGPExport");
            menuItemPGPExport.addActionListener(this);
            menuItemPGPExport.setEnabled(strongCrypto);
        menu.add(menuItemPGPExport);

        menu.addSeparator();

        // "Remove JCE restrictions" menu item
        menuItemPGPJCEPolicy = new JMenuItem(CommonsCore.getText(PGPKeyDialog.class, "MENU_JCE_POLICY"));
            menuItemPGPJCEPolicy.setActionCommand("actionPGPJCEPolicy");
            menuItemPGPJCEPolicy.addActionListener(this);
            menuItemPGPJCEPolicy.setEnabled(jcePolicySetter != null);
        menu.add(menuItemPGPJCEPolicy);

        // "Key manager" menu item
        menuItemPGPManage = new JMenuItem(CommonsCore.getText(PGPKeyDialog.class, "MENU_MANAGE"));
            menuItemPGPManage.setIcon(new ImageIcon(Objects.requireNonNull(PGPKeyDialog.class.getResource(
                "/com/lf/commons/resource/key1_16.png"))));
            menuItemPGPManage.setActionCommand("actionPGPManage");
            menuItemPGPManage.setEnabled(strongCrypto);
            menuItemPGPManage.addActionListener(this);
        menu.add(menuItemPGPManage);
    }

    /**
     * Returns the menu item for creating a new PGP key.<br>
     * This is available after calling <code>populateMenu</code>.
     */
    public JMenuItem getMenuItemPGPNew() {
        return menuItemPGPNew;
    }

    /**
     * Returns the menu item for importing PGP keys.<br>
     * This is available after calling <code>populateMenu</code>.
     */
    public JMenuItem getMenuItemPGPImport() {
        return menuItemPGPImport;
    }

    /**
     * Returns the menu item for exporting PGP keys.<br>
     * This is available after calling <code>populateMenu</code>.
     */
    public JMenuItem getMenuItemPGPExport() {
        return menuItemPGPExport;
    }

    /**
     * Returns the menu item for managing PGP keys.<br>
     * This is available after calling <code>populateMenu</code>.
     */
    public JMenuItem getMenuItemPGPManage() {
        return menuItemPGPManage;
    }

    /**
     * ActionListener.
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {
        // GUI Actions
        SwingUtilities.invokeLater(() -> {
            // All handling is deferred via invokeLater, so the work runs after the current event
            // completes; this is why parent may have changed between the event and the dispatch
            // here.
            final Object source    = evt.getSource();
            String     commandID   = evt.getActionCommand();

            // Action commands may be null; normalizing to an empty string lets the equals checks
            // below run without null guards and match nothing.
            if (commandID == null) {
                commandID = "";
            }

            // Menu items are only created by populateMenu, so each comparison is guarded; the
            // literal commands "Add", "Load File" and "Save File" let the dialog's own buttons
            // reach the same handlers without those menu items.
            if ((menuItemPGPManage != null)
                && commandID.equals(menuItemPGPManage.getActionCommand())) {
                editKeys();
                return;
            } else if (((menuItemPGPNew != null)
                        && commandID.equals(menuItemPGPNew.getActionCommand()))
                       || commandID.equals("Add")) {
                generateKeys();
                return;
            } else if (((menuItemPGPImport != null)
                        && commandID.equals(menuItemPGPImport.getActionCommand()))
                       || commandID.equals("Load File")) {
                importKeys();
                return;
            } else if (((menuItemPGPExport != null)
                        && commandID.equals(menuItemPGPExport.getActionCommand()))
                       || commandID.equals("Save File")) {
                exportKeys();
                return;
            } else if ((menuItemPGPJCEPolicy != null)
                       && commandID.equals(menuItemPGPJCEPolicy.getActionCommand())) {
                // When strong crypto is already available there is nothing to change, so only an
                // information message is shown; this path assumes dockingManager is set.
                if (PgpKeyManager.isStrongCryptoAvailable()) {
                    final String infoMessage = CommonsCore.getText(PGPKeyDialog.class, "JCE_POLICY");
                    dockingManager.getStatusBar().showMessage(infoMessage,
                                                              MessageLabel.informationIcon, 5000);
                } else if (jcePolicySetter != null) {
                    jcePolicySetter.run();
                }
                return;
            } else if (commandID.equals("Delete")) {
                deleteSelection();
            } else if (commandID.equals("Edit")) {
                changePassphrase();
            }

            // pgp key manager dialog actions
            if (parent == null) {
                return;
            }

            if (source == parent.getRootPane()) {
                parent.setVisible(false);
            } else if (source == parent.buttonOK_I18N) {
                // Exit code 1 marks OK; editKeys treats 2 as "unchanged", matching Cancel below.
                parent.exitButton = PGPKeyDialog.BUTTON_OK;
                parent.setVisible(false);

                // commit changes
                cryptoManager.restoreFromKeyStore(parent.tempKeystore);
                cryptoManager.setPassphraseProvider(parent.tempPassphrases);
            } else if (source == parent.buttonCancel_I18N) {
                parent.exitButton = PGPKeyDialog.BUTTON_CANCEL;
                parent.setVisible(false);
            } else if (source == parent.buttonHelp) {
                CommonsCore.clearCacheValue(parent.helpID);
            }
        });
    }

    /**
     * Starts the PGP key manager dialog.
     */
    public void editKeys() {
        final String objectName = "Commons_PGPKeyDialog";

        // parent doubles as the "dialog is open" flag; it is cleared at the end of this method, so
        // a second call while the dialog is showing reuses it instead of opening another window.
        if (parent == null) { // only open one window
            Window wndParent = null;
            // parent window
            if (dockingManager != null) {
                wndParent = DialogUtils.getWindowParent(dockingManager);
            }

            if (wndParent instanceof Frame) {
                parent = new PGPKeyDialog((Frame) wndParent, PGPKeyDialogController.this);
            } else if (wndParent instanceof Dialog) {
                parent = new PGPKeyDialog((Dialog) wndParent, PGPKeyDialogController.this);
            } else {
                // Without a Frame or Dialog owner the dialog is created unowned and a warning is
                // logged.
                parent = new PGPKeyDialog(JOptionPane.getRootFrame(), PGPKeyDialogController.this);
                CommonsCore.logMessageCode("COMMONS-0006", Level.WARNING);
            }

            // find optimum size
            final Dimension dimension = new Dimension(700, 520);
            parent.setSize(dimension);

            // find optimum position
            parent.setLocation(DialogUtils.centerForWindow(wndParent,
                                                           dimension.width, dimension.height));

            // size+position may be overwritten by an event value
            CommonsCore.getEventValue(objectName, parent);

            // last because it may be overwritten by an event value
            String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_PGP_KEY_DIALOG");
            parent.setHelpID(helpID);

            // user should be able to close the dialog using ESCAPE key
            parent.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);

            // user should be able to browse the online help
            CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) parent);
        }

        // execute is expected to block until the dialog closes and return the exit code set in
        // actionPerformed.
        final int result = parent.execute();
        CommonsCore.notifyEvent(objectName);

        // status of keyring unmodified ?
        if ((result == PGPKeyDialog.BUTTON_CANCEL) && (dockingManager != null)) {
            // yes -> convenient user information
            final String infoMessage = CommonsCore.getText(PGPKeyDialog.class, "PGP_KEYS_UNCHANGED");
            dockingManager.getStatusBar().showMessage(infoMessage,
                                                      MessageLabel.informationIcon, 5000);
        }

        // Cleared so that later wizard calls work directly on cryptoManager and the next editKeys
        // builds a fresh dialog.
        parent = null;
    }

    /**
     * Deletes all selected keys from the temporary keyring
     * and reloads the table.
     *
     * <i>Necessary changes do not have to be made to the
     * regular keyring (cryptoManager), because the regular
     * keyring will be left untouched after <code>editKeys()
     * </code> returns. The method also refreshes the status
     * bar message.</i>
     */
    protected void deleteSelection() {
        // Only called from the open dialog; a null parent throws here and is caught below,
        // reported as a delete failure.
        Object[][] selectedKeys = null;
        boolean    success      = true; // hope for the best...

        try {
            // recall selected keys
            selectedKeys = parent.tablePanel.getSelectedRows();

            // anything to do ?
            if (selectedKeys.length == 0) {
                return;
            }

            long timestampKeyID = 0;
            for (Object[] obj : selectedKeys) {
                // Column 0 of each row holds the key ID as formatted text; it is parsed back to
                // the numeric ID the keystore expects.
                timestampKeyID = PgpHelper.parseKeyId((String) obj[0]);
                // Deletion stops at the first failing key; keys already deleted stay deleted in
                // the temporary store, yet the whole operation is reported as failed.
                parent.tempKeystore.deleteKeyPair(timestampKeyID);
            }
        } catch (Exception ex) {
            CommonsCore.logException(ex);
            success = false;
        }

        final StatusBar statusBar = getStatusBar();
        // The table is reloaded only when a status bar is present; getStatusBar returns the
        // dialog's own bar whenever parent is set.
        if (success) {
            if (statusBar != null) {
                if (parent != null) { // redundant but shouldn't hurt
                    // keyring is modified now -> reload table
                    parent.populateTable(parent.tempKeystore, parent.tempPassphrases);
                }

                // inform user
                statusBar.showMessage(CommonsCore.getDefaultTextWithArgs(PGPKeyDialog.class,
                                                                         "SUCCESS_DELETE",
                                                                         new String[] {"(%count%)"},
                                                                         new String[] {String.valueOf(selectedKeys.length)}),
                                      MessageLabel.informationIcon, 5000);
            }
        } else {
            if (statusBar != null) {
                // inform user
                statusBar.showMessage(CommonsCore.getText(PGPKeyDialog.class, "ERROR_DELETE"),
                                      MessageLabel.warningIcon, 15000);
            }
        }
    }

    /**
     * Generates new PGP keys.<br>
     */
    public void generateKeys() {
        // The wizards need an owner frame from the docking manager; without one nothing is shown.
        if (dockingManager == null) {
            return;
        }
        final Frame frameParent = DialogUtils.getFrameParent(dockingManager);
        if (frameParent == null) {
            return;
        }
        final String objectName = "Commons_PGPGenKeyWizard";

        final PGPGenKeyWizard wizard = new PGPGenKeyWizard(frameParent);
        final PGPGenKeyPage keyPage = wizard.getPageKey();
        final PGPPassphrasePage pgpPassphrasePage = wizard.getPagePassphrase();

        final String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_PGP_GENKEY_WIZARD");
        wizard.setHelpID(helpID);

        final Dimension dimension = new Dimension(800, 510);
        wizard.setSize(dimension);
        final Point point    = DialogUtils.centerForWindow(frameParent, dimension.width, dimension.height);
        wizard.setLocation(point);
        wizard.setDividerLocation(170);

        // size+position may be overwritten by an event value
        CommonsCore.getEventValue(objectName, wizard);

        final ImageIcon iconKey = (ImageIcon) IconCache.getInstance().request(
            PGPKeyDialog.ICON_KEY.toString());
        wizard.setIconImage(iconKey.getImage());

        // user should be able to close the dialog using ESCAPE key
        wizard.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        wizard.allowConfirmOnKeyStroke(KeyEvent.VK_ENTER);

        // user should be able to browse the online help
        CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) wizard);

        wizard.setVisible(true);
        CommonsCore.notifyEvent(objectName);
        // Exit button 2 means the wizard was cancelled, so no key is generated.
        if (wizard.getExitButton() == WizardDialog.BUTTON_CANCEL) {
            return;
        }

        // process the wizard's "results"
        final Configuration keyConf           = keyPage.getConfiguration();
        final Configuration passwordConf      = pgpPassphrasePage.getConfiguration();
        final StatusBar     statusBar         = getStatusBar();
        // The lambdas below cannot assign a local variable, so this vector carries the generated
        // key from the worker to the completion step; it stays empty on failure.
        final Vector<Object> altSafeTempVector = new Vector<>(0); // only to access key ID :(

        // used for the actual digging
        Runnable worker = () -> {
            try {
                // update GUI
                if (parent != null) {
                    parent.tablePanel.setEnabled(false);
                    parent.buttonOK_I18N.setEnabled(false);
                }
                if ((parent != null) && (statusBar != null)) {
                    statusBar.getMemoryController()
                             .getProgressBar().setIndeterminate(true);
                    statusBar.showMessage(CommonsCore.getText(PGPKeyDialog.class, "GENERATING_KEY"),
                                          MessageLabel.gearIcon);
                }

                final String realName   = keyConf.getObject("textFieldRealName", String.class);
                final String comment    = keyConf.getObject("textFieldComment", String.class, "");
                final String eMailStr   = keyConf.getObject("textFieldEmail", String.class);
                final String typeString = keyConf.getObject("comboBoxKeyType", String.class);
                final int     length     = keyConf.getInt("comboBoxKeySize");
                final String expirDate = keyConf.getObject("dateFieldExpireDate", String.class, "");

                // calculate (more or less) valid days
                long validDays = 0;
                final SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Days from now until the chosen date, rounded up, e.g. a date 36 hours ahead
                    // gives ceil(1.5) = 2 days.
                    validDays = (long) Math.ceil((formatter.parse(expirDate)
                                                           .getTime() - new Date().getTime())    // in msec
                                                 / (1000.0d * 60 * 60 * 24)); // days
                    // A past date is clamped to 0, which is the same value used for an unparsable
                    // or empty date.
                    if (validDays < 0) {
                        validDays = 0;
                    }
                } catch (Exception ex) {
                    // ignore, the key then does not expire
                    validDays = 0;
                }

                final String password   = passwordConf.getObject("passwordField", String.class);

                // handle 'real name', 'comment' and e-mail representation
                final String userIDBuffer = PgpHelper.formatUserId(realName, comment, eMailStr);

                // TODO precalculate/configure
                final String[] hashAlgorithms        = PgpHelper.getHashAlgorithms();
                final String[] compressionAlgorithms = PgpHelper.getCompressionAlgorithms();
                final String[] cipherAlgorithms      = PgpHelper.getCipherAlgorithms();

                if (parent != null) {
                    // Only the temporary keystore is set for fast ElGamal generation; the
                    // cryptoManager path does not set it.
                    parent.tempKeystore.setFastElGamalGeneration(true);

                    // generate a new pair of keys
                    final KeyPairInformation generated = parent.tempKeystore.generateKeyPair(length, userIDBuffer,
                                                                                             typeString, password,
                                                                                             compressionAlgorithms,
                                                                                             hashAlgorithms,
                                                                                             cipherAlgorithms,
                                                                                             validDays);
                    if (generated != null) {
                        altSafeTempVector.addElement(generated);
                    }
                } else {
                    final KeyPairInformation generated = cryptoManager.generateKeyPair(length, userIDBuffer,
                                                                                       typeString, password,
                                                                                       compressionAlgorithms,
                                                                                       hashAlgorithms,
                                                                                       cipherAlgorithms,
                                                                                       validDays);
                    if (generated != null) {
                        altSafeTempVector.addElement(generated);
                    }
                }
            } catch (Exception ex) {
                CommonsCore.logException(ex);
            }
        };

        // run after the key generation finished
        Runnable longRunner = () -> {
            try {
                // update GUI
                if ((parent != null) && (statusBar != null)) {
                    statusBar.getMemoryController()
                             .getProgressBar().setIndeterminate(false);
                }

                if (!altSafeTempVector.isEmpty()) {
                    if ((parent != null) && (statusBar != null)) {
                        statusBar.showMessage(CommonsCore.getText(PGPKeyDialog.class, "GENERATED_KEY"),
                                              MessageLabel.informationIcon, 5000);
                    }

                    // the user can decide not to save the passphrase right now
                    final String passwordBuffer = pgpPassphrasePage.getPassphrase();
                    // The passphrase is stored only when the user asked for it and one was
                    // entered.
                    final boolean saveIt        =
                        (passwordConf.getBoolean("checkBoxSave", false) && (passwordBuffer != null));

                    // get the entity we need to store the passphrase
                    final KeyPairInformation generated = (KeyPairInformation) (altSafeTempVector.elementAt(0));
                    final String keyIDString = PgpHelper.formatKeyId(generated.getKeyID());

                    // With the dialog open the passphrase goes into the temporary store and, like
                    // the key, is committed only on OK.
                    if (parent != null) {
                        if (saveIt) {
                            parent.tempPassphrases.setSecret(keyIDString, passwordBuffer);
                        }

                        // display the new key in the parent dialog
                        parent.populateTable(parent.tempKeystore, parent.tempPassphrases);
                    } else {
                        if (saveIt) {
                            cryptoManager.storePassphrase(keyIDString, passwordBuffer);
                        }
                    }

                } else {
                    if ((parent != null) && (statusBar != null)) {
                        statusBar.showMessage(CommonsCore.getText(PGPKeyDialog.class, "ERROR_GENERATE_KEY"),
                                              MessageLabel.warningIcon, 15000);
                    }
                }

                // update GUI
                if (parent != null) {
                    parent.tablePanel.setEnabled(true);
                    parent.buttonOK_I18N.setEnabled(true);
                }
            } catch (Exception ex) {
                CommonsCore.logException(ex);
            }
        };

        // generate new key
        if (parent != null) {
            // with standard background worker
            BackgroundWorker.createWorker(1,
                                          null, worker, longRunner)
                            .start();
        } else {
            // with smart background task
            final int    prio  = 1;
            final String title = CommonsCore.getText(PGPKeyDialog.class, "KEYGEN_TASK");
            final BackgroundTask keyGenTask =
                new BackgroundTask(() -> { worker.run(); longRunner.run(); }, title,
                                   title, "[commons] PGP Key Generator",
                                   prio, false, false,
                                   0, true, iconKey,
                                   false, false, true, false,
                                   helpID, false);
            // the task dialog ends with the outcome, as the key dialog's status bar shows it
            keyGenTask.addListener(task -> task.reportStatus(altSafeTempVector.isEmpty() ? BackgroundTask.FAILED : BackgroundTask.COMPLETED,
                CommonsCore.getText(PGPKeyDialog.class, altSafeTempVector.isEmpty() ? "ERROR_GENERATE_KEY" : "GENERATED_KEY")));

            CommonsCore.getEventValue("Commons_KeyGenTask",
                                      keyGenTask);
            dockingManager.startBackgroundTask(keyGenTask,
                                               iconKey, null, null);
        }
    }

    /**
     * Imports PGP keys.<br>
     */
    public void importKeys() {
        // Same owner-frame requirement as generateKeys.
        if (dockingManager == null) {
            return;
        }
        final Frame frameParent = DialogUtils.getFrameParent(dockingManager);
        if (frameParent == null) {
            return;
        }
        final String objectName = "Commons_PGPImportWizard";

        final PGPImportWizard wizard = new PGPImportWizard(frameParent);
        // configures all the sub-pages
        wizard.setupPages();

        final String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_PGP_IMPORT_WIZARD");
        wizard.setHelpID(helpID);

        final Dimension dimension = new Dimension(800, 510);
        wizard.setSize(dimension);
        final Point point    = DialogUtils.centerForWindow(frameParent, dimension.width, dimension.height);
        wizard.setLocation(point);
        wizard.setDividerLocation(170);

        // size+position may be overwritten by an event value
        CommonsCore.getEventValue(objectName, wizard);

        // setup icons
        final ImageIcon iconKey = (ImageIcon) IconCache.getInstance().request(
            PGPKeyDialog.ICON_KEY.toString());
        wizard.setIconImage(iconKey.getImage());

        // set only key ring compatible file filters
        try {
            final String description     = CommonsCore.getText(PGPKeyDialog.class,
                                                              "KEYRING_SUFFIX");
            final FileNameFilter pgpFilter = (FileNameFilter) CommonsCore.getEventValue(
                "FilterPGPKeyring",
                new FileNameFilter(
                    new String[] {
                        "asc",
                        "txt",
                        "pgp",
                        "gpg"
                    }, description, true, "asc"));

            wizard.addChoosableFileFilter(pgpFilter);
            wizard.getPageFileSystem().setFileFilter(pgpFilter);
        } catch (Exception ex) {
            // ignore
        }

        // user should be able to close the dialog using ESCAPE key
        wizard.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        wizard.allowConfirmOnKeyStroke(KeyEvent.VK_ENTER);

        // user should be able to browse the online help
        CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) wizard);

        wizard.setVisible(true);
        CommonsCore.notifyEvent(objectName);
        if (wizard.getExitButton() == WizardDialog.BUTTON_CANCEL) {
            return;
        }

        // import selected keys
        final KeyPairInformation[] selectedKeys = wizard.getPageKeys()
                                                        .getSelectedKeys();
        final KeyStore filterResults         = wizard.getKeyStore();
        // With the dialog open, imports go straight into its temporary keystore; otherwise into a
        // copy that replaces the manager's keystore at the end.
        final KeyStore copyKeyStore          = ((parent != null) ? parent.tempKeystore
                                                                 : cryptoManager.copyKeyStore());
        byte[]         bin                   = null;
        int            importedSuccessfully  = 0;

        // Each selected key is exported from the wizard's keystore and re-imported on its own, so
        // one failing key does not stop the rest.
        for (int i = 0; i < selectedKeys.length; i++) {
            try {
                bin = PgpKeyManager.exportKeysBytesFrom(filterResults,
                                                        new String[] {
                                                            PgpHelper.formatKeyId(selectedKeys[i].getKeyID())
                                                        },
                                                        false, true, true);
                // importKeyRing returns the imported keys; their count is added, so the total may
                // differ from the number of selected keys.
                importedSuccessfully += copyKeyStore.importKeyRing(new ByteArrayInputStream(bin)).length;
            } catch (Exception ex) {
                // ignore
            }
        }

        // show result
        final StatusBar statusBar = getStatusBar();
        if (statusBar != null) {
            // "%winners% imported."
            final String infoMessage = CommonsCore.getDefaultTextWithArgs(PGPKeyDialog.class,
                                                                          "IMPORT_TOTALS",
                                                                          new String[] {"(%winners%)"},
                                                                          new String[] {String.valueOf(importedSuccessfully)});
            // Fewer imports than selected keys shows both counts with a warning, e.g. 5 selected
            // and 3 imported gives "3 imported, 2 failed".
            if (importedSuccessfully < selectedKeys.length) {
                // "%losers% failed."
                final String warningMessage = CommonsCore.getDefaultTextWithArgs(PGPKeyDialog.class,
                                                                                 "IMPORT_LOSERS",
                                                                                 new String[] {"(%losers%)"},
                                                                                 new String[] {String.valueOf((selectedKeys.length - importedSuccessfully))});
                statusBar.showMessage(infoMessage + ", " + warningMessage,
                                      MessageLabel.warningIcon, 15000);
            } else {
                statusBar.showMessage(infoMessage,
                                      MessageLabel.informationIcon, 5000);
            }
        }

        // keyring is modified now -> reload table
        if (parent != null) {
            parent.populateTable(copyKeyStore, parent.tempPassphrases);
        } else {
            cryptoManager.restoreFromKeyStore(copyKeyStore);
        }
    }

    /**
     * Exports PGP keys.<br>
     */
    public void exportKeys() {
        if (dockingManager == null) {
            return;
        }
        final Frame frameParent = DialogUtils.getFrameParent(dockingManager);
        if (frameParent == null) {
            return;
        }
        final String objectName = "Commons_PGPExportWizard";

        final PGPExportWizard wizard          = new PGPExportWizard(frameParent);
        final PGPKeyChooserPage  pageKeys       = wizard.getPageKeys();
        final PGPExportPage      pageExport     = wizard.getPageExport();
        final FileSystemPage     pageFileSystem = wizard.getPageFileSystem();
        final StatusBar          statusBar      = getStatusBar();
        KeyPairInformation[]   selectedKeys   = null;

        // Inside the dialog the table selection is used; an empty selection counts as none, so
        // the keys are chosen in the wizard from the full keyring below.
        if (parent != null) {
            selectedKeys = getSelectedKeys();
            if (selectedKeys.length >= 1) {
                // preselect the keys chosen in the table
                wizard.setSelectedKeys(selectedKeys);
            } else {
                selectedKeys = null;
            }
        }

        // selectedKeys is null when no dialog is open or no row is selected; then all keys of the
        // regular keyring are offered.
        if (selectedKeys == null) {
            // use the regular keyring
            final KeyPairInformation[] keys = cryptoManager.copyKeyStore()
                                                           .getKeys();

            // nothing to export?
            if ((keys == null) || (keys.length == 0)) {
                if (statusBar != null) {
                    // "Keyring is empty."
                    statusBar.showMessage(CommonsCore.getText(PGPKeyDialog.class, "EXPORT_NO_DATA"),
                                          MessageLabel.informationIcon, 5000);
                }
                return;
            }

            // offer all keys of the regular keyring
            wizard.setKeys(keys);
        }

        wizard.setupPages();

        final String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_PGP_EXPORT_WIZARD");
        wizard.setHelpID(helpID);

        final Dimension dimension = new Dimension(800, 510);
        wizard.setSize(dimension);
        final Point point    = DialogUtils.centerForWindow(frameParent, dimension.width, dimension.height);
        wizard.setLocation(point);
        wizard.setDividerLocation(170);

        // size+position may be overwritten by an event value
        CommonsCore.getEventValue(objectName, wizard);

        // setup icons
        final ImageIcon iconKey = (ImageIcon) IconCache.getInstance().request(
            PGPKeyDialog.ICON_KEY.toString());
        wizard.setIconImage(iconKey.getImage());

        // set only key ring compatible file filters
        try {
            final String description     = CommonsCore.getText(PGPKeyDialog.class,
                                                              "KEYRING_SUFFIX");
            final FileNameFilter pgpFilter = (FileNameFilter) CommonsCore.getEventValue(
                "FilterPGPKeyring",
                new FileNameFilter(
                    new String[] {
                        "asc",
                        "txt",
                        "pgp",
                        "gpg"
                    }, description, true, "asc"));

            wizard.addChoosableFileFilter(pgpFilter);
            wizard.getPageFileSystem().setFileFilter(pgpFilter);
        } catch (Exception ex) {
            // ignore
        }

        // user should be able to close the dialog using ESCAPE key
        wizard.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);
        wizard.allowConfirmOnKeyStroke(KeyEvent.VK_ENTER);

        // user should be able to browse the online help
        CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) wizard);

        wizard.setVisible(true);
        CommonsCore.notifyEvent(objectName);
        if (wizard.getExitButton() == WizardDialog.BUTTON_CANCEL) {
            return;
        }

        // compute results
        final KeyPairInformation[] exportedKeys = ((selectedKeys != null) ? selectedKeys
                                                                           : pageKeys.getSelectedKeys());
        final boolean    exportPublicKeys    = pageExport.getPublicKeys();
        final boolean    exportSecretKeys    = pageExport.getSecretKeys();
        final boolean    exportArmored       = pageExport.getASCIIFormat();
        File             selectedFile        = pageFileSystem.getSelectedFile();

        // the user may want to overwrite it
        if (selectedFile.isFile() && selectedFile.exists()) {
            // ask -> may be improved in future:
            // allow multiple selected files (+dirs) to be overwriten, -> YesToAll
            final int result = showFileOverwriteDialog(wizard, selectedFile);

            if ((result == 1) || (result == 2)) {
                // don't overwrite
                selectedFile = null;
            }
        }

        if (selectedFile == null) {
            return;
        }

        final String[] keyIDStrings = new String[exportedKeys.length];
        for (int i = 0; i < keyIDStrings.length; i++) {
            keyIDStrings[i] = PgpHelper.formatKeyId(exportedKeys[i].getKeyID());
        }

        byte[] bin;
        try {
            // Keys are always read from cryptoManager, so keys existing only in the dialog's
            // temporary keystore are not exported.
            bin = cryptoManager.exportKeysToBytes(keyIDStrings, exportArmored,
                                                  exportSecretKeys,
                                                  exportPublicKeys);

            if (bin == null) {
                statusBar.showMessage(CommonsCore.getText(PGPKeyDialog.class, "EXPORT_NO_DATA"),
                                      MessageLabel.warningIcon, 15000);
                return;
            }

            // A write failure shows no success message.
            if (!FileUtils.writeBytes(selectedFile.toString(), bin)) {
                return;
            }
        } catch (Exception ex) {
            CommonsCore.logException(ex);
            return;
        }

        // show result
        if (statusBar != null) {
            // "%winners% exported to %file%."
            final int    runningCount = exportedKeys.length;
            final String infoMessage = CommonsCore.getDefaultTextWithArgs(PGPKeyDialog.class,
                                                                          "EXPORT_TOTALS",
                                                                          new String[] {
                                                                              "(%winners%)",
                                                                              "(%file%)"
                                                                          },
                                                                          new String[] {
                                                                              String.valueOf(runningCount),
                                                                              FileUtils.getDisplayPath(selectedFile.getAbsolutePath())
                                                                          });
            statusBar.showMessage(infoMessage, MessageLabel.informationIcon,
                                  5000);
        }
    }

    /**
     * Changes the passphrase for a PGP key.<br><i>
     * This method can only be used when working from inside
     * the PGP key dialog (and the dialog was created).</i>
     *
     * @throws NullPointerException if the dialog is not instantiated
     */
    @SuppressWarnings(
        {"squid:S3776"
        }) // complexity allowed
    protected void changePassphrase() {
        if (dockingManager == null) {
            return;
        }
        final Frame frameParent = DialogUtils.getFrameParent(dockingManager);
        if (frameParent == null) {
            return;
        }
        final String objectName = "Commons_PGPChangePassphraseDialog";

        // Documented to require the dialog; parent is dereferenced here without a null check.
        if (parent.tempPassphrases == null) {
            return;
        }

        Object[][] selectedKeys = null;

        try {
            // recall selected keys
            selectedKeys = parent.tablePanel.getSelectedRows();

            // with more than one selected key, the PANEL_PREFERENCES button should be disabled (?)
            if (selectedKeys.length != 1) {
                return;
            }

            // FIXME this should be done for all selected keys
            final String title = CommonsCore.getText(PGPKeyDialog.class, "PASSWORD_TITLE");
            final PasswordDialog pwDialog =
                PasswordDialog.createSetPasswordDialog(frameParent,
                                                       CommonsCore.getText(PGPKeyDialog.class, "PASSWORD_SUBTITLE"),
                                                       CommonsCore.getText(PGPKeyDialog.class, "PASSWORD_HINT"));
            pwDialog.setTitle(title);
            pwDialog.setLabelNewPassword(CommonsCore.getText(PGPKeyDialog.class, "PASSWORD_PASSPHRASE"));

            final ImageIcon iconKey = (ImageIcon) IconCache.getInstance().request(
                PGPKeyDialog.ICON_KEY.toString());
            pwDialog.setIconImage(iconKey.getImage());
            final String helpID = CommonsCore.getCacheValue("COMMONS_HELP_ID_PASSWORD_DIALOG_CHANGE_PASSPHRASE");
            pwDialog.setHelpID(helpID);

            // forget old ;-)
            pwDialog.hideLogin();
            pwDialog.hideConfirm();

            // user should be able to close the dialog using ESCAPE key
            pwDialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);

            // user should be able to browse the online help
            CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) pwDialog);

            pwDialog.setEmptyAllowed(true);

            // enter current passphrase, if known
            // TODO this is a security whole (??)
            final String  keyIDString      = String.valueOf(selectedKeys[0][0]);
            final String  currentPassphrase = parent.tempPassphrases.getSecret(keyIDString);
            // The cleartext option stays visible only when no passphrase is stored.
            final boolean showClear         = ((currentPassphrase == null) || currentPassphrase.isEmpty());

            // bring in the stored passphrase
            pwDialog.getFieldNewPassword()
                    .setText(currentPassphrase);

            if (!showClear) {
                pwDialog.hideCleartext();
            }

            GuiUtils.addClearOnFocusListener(pwDialog.getFieldNewPassword());

            CommonsCore.getEventValue(objectName, pwDialog);

            // now let the user set the password
            final int    status    = pwDialog.execute();
            CommonsCore.notifyEvent(objectName);
            final String password = pwDialog.getNewPassword();
            // Any status other than 1 means the dialog was not confirmed, so nothing changes.
            if (status != PasswordDialog.BUTTON_OK) {
                return;
            }

            // set password or remove from passwords store
            if ((password == null) || password.isEmpty()) {
                parent.tempPassphrases.removeSecret(keyIDString);
            } else {
                parent.tempPassphrases.setSecret(keyIDString, password);
            }

            // populate table again
            parent.populateTable(parent.tempKeystore, parent.tempPassphrases);
        } catch (Exception ex) {
            CommonsCore.logException(ex);
        }
    }

    /**
     * Returns the status bar from the parent dialog or from
     * the docking manager.
     */
    protected StatusBar getStatusBar() {
        StatusBar statusBar = null;
        // The open dialog's status bar takes precedence over the docking manager's.
        if (parent != null) {
            statusBar = parent.statusBar;
        } else if (dockingManager != null) {
            statusBar = dockingManager.getStatusBar();
        }

        return statusBar;
    }

    /**
     * Returns the information data for the currently
     * selected keys from the table.
     */
    protected KeyPairInformation[] getSelectedKeys() {
        try {
            final Object[][] selectedKeyRows = parent.tablePanel.getSelectedRows();

            if (selectedKeyRows.length == 0) {
                return new KeyPairInformation[0];
            }

            final KeyPairInformation[] selected = new KeyPairInformation[selectedKeyRows.length];
            for (int i = 0; i < selectedKeyRows.length; i++) {
                // Column 10 of each row holds the KeyPairInformation object itself; this layout
                // must match populateTable.
                selected[i] = (KeyPairInformation) (selectedKeyRows[i][10]);
            }

            return selected;
        } catch (Exception ex) {
            CommonsCore.logException(ex);
        }

        return new KeyPairInformation[0];
    }

    /**
     * Asks the user to allow overwriting a file.
     */
    private int showFileOverwriteDialog(final Component component, final File file) {
        // Returns the index of the pressed button; exportKeys relies on this order.
        final ChoiceDialog dialog = ChoiceDialog.createDefaultDialog(
            component, String.valueOf(
                ChoiceDialog.ICON_ASKING),
            CommonsCore.getText(ChoiceDialog.class, "OVERWRITING"));

        dialog.setHelpID(CommonsCore.getCacheValue("COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE"));
        dialog.setMessageText(CommonsCore.getText(ChoiceDialog.class, "ASK_OVERWRITING").replaceAll("(%file%)", FileUtils.getDisplayPath(file.getAbsolutePath())));

        // user should be able to close the dialog using ESCAPE key
        dialog.allowEscapeOnKeyStroke(KeyEvent.VK_ESCAPE);

        // user should be able to browse the online help
        CommonsCore.getInstance().applyMenuItemsToDialog((JDialog) dialog);

        final Dimension dimension = new Dimension(550, 220);
        dialog.setSize(dimension);

        // Button order defines the return values used by exportKeys: Overwrite, Keep, Cancel.
        dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
        dialog.addButton(CommonsCore.getText(ChoiceDialog.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
        dialog.addButton(ChoiceDialog.BUTTON_CANCEL).setName("BUTTON_CANCEL");

        // Button 1 is the default, and exportKeys reads result 1 as "don't overwrite", so the
        // default choice keeps the file.
        dialog.setDefaultButton(1);
        // in case of rethink: ensure consistency with invokers

        final String objectName = "Commons_CopierFileOverwrite";
        CommonsCore.getEventValue(objectName, dialog);
        final int result = dialog.execute();
        CommonsCore.notifyEvent(objectName);

        return result;
    }
} // end class PGPKeyDialogController
