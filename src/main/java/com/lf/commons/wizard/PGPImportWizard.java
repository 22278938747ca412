package com.lf.commons.wizard;

import com.didisoft.pgp.KeyStore;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.io.FileUtils;
import com.lf.commons.config2.Workspace;
import com.lf.commons.wizard.page.FileSystemPage;
import com.lf.commons.wizard.pgp.PGPKeyChooserPage;

import java.awt.Frame;
import java.beans.Beans;
import java.io.File;
import java.util.UUID;

import javax.swing.JFileChooser;

/**
 * The keystore import wizard.
 *
 */
public class PGPImportWizard extends WizardDialog {
    
    protected FileSystemPage pageFileSystem = null;
    protected PGPKeyChooserPage pageKeys = null;
    
    protected boolean allowMultipleTargets = true;
    protected File[] targets = null;
    protected boolean allowMultipleKeys = true;
    
    protected KeyStore tempKeystore = null;
    
    /**
     * For serializers, IDEs, etc.
     */
    @Translations(
            entries = { @TranslationEntry(
                        key = "TITLE",
                        value = "Key Import Wizard"),
                        @TranslationEntry(
                        key = "TITLE_FILE_PAGE",
                        value = "Please specify keyring files to be imported"),
                        @TranslationEntry(
                        key = "OVERVIEW_FILE_PAGE",
                        value = "Keyring files"),
                        @TranslationEntry(
                        key = "KEYSET_NAME_ALL",
                        value = "All keys")
            })
    public PGPImportWizard() throws InstantiationException {
        // Outside design time this constructor always throws, so the pages are never built; code
        // must use the Frame constructor.
        if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * A constructor for building the object directly.
     *
     * @param parent parent frame
     */
    public PGPImportWizard(Frame parent) {
        // The pages are created after the dialog exists because setMultipleTargets reads statusBar
        // from the dialog and pushes it into pageFileSystem.
        super(parent);
        
        // title
        super.setTitle(CommonsCore.getText(PGPImportWizard.class, "TITLE"));

        // FileSystemPage

        // create page instance
        pageFileSystem = new FileSystemPage();

        // texts
        String tittleFilePage = CommonsCore.getText(PGPImportWizard.class, "TITLE_FILE_PAGE");
        String overviewFilePage = CommonsCore.getText(PGPImportWizard.class, "OVERVIEW_FILE_PAGE");
        pageFileSystem.setTitle(tittleFilePage);
        pageFileSystem.setOverviewText(overviewFilePage);

        // some decorations
        pageFileSystem.setCurrentDirectory(new File(System.getProperty("user.home")));

        // default mode(s)
        pageFileSystem.setFileSelectionMode(JFileChooser.FILES_ONLY);
        pageFileSystem.setSaveMode(false);
        // This must run after pageFileSystem is assigned, since it dereferences the page.
        setMultipleTargets(true);

        
        // PGPKeyChooserPage
        pageKeys = new PGPKeyChooserPage();
        
        // default mode(s)
        setMultipleKeys(true);
        
    }

    /**
     * Finalizes the object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns the selected configuration or <code>null</code> if the user
     * cancels anything.
     *
     * @return selected configuration
     */
    public Configuration getConfiguration() {
    	
        // only if "Finish" was pushed
        if (super.getExitButton() != BUTTON_FINISH) return null;

        // construct the configuration
        Configuration config = new Configuration();
        // When targets were set directly, the file page is never shown, so its settings are left
        // out and only the key page's variables appear, under the "pageKeys." prefix.
        if (targets == null) ConfigUtils.copyVariables(pageFileSystem.getConfiguration(), config, "pageFileSystem"+".");
        ConfigUtils.copyVariables(pageKeys.getConfiguration(), config, "pageKeys"+".");

        return config;
    }

    // Unit ==================================================================
    
    /**
     * Configure the unit.
     *
     * @param uiName name/key to identify the unit
     * @param unitConfigs configurations/properties of this unit
     */
    @Override
    public void configureUnit(String uiName, Configuration unitConfigs) {
        super.configureUnit(uiName, unitConfigs);
        pageFileSystem.configureUnit(uiName, unitConfigs);
        // The key page stores under its own ".keys" suffix so its entries do not clash with the
        // file page, which shares the plain uiName.
        pageKeys.configureUnit(uiName + ".keys", unitConfigs);
    }

    /**
     * Store the unit.
     *
     * @param uiName name/key to identify the unit
     * @param unitConfigs configurations/properties of this unit
     */
    @Override
    public void storeUnit(String uiName, Configuration unitConfigs) {
        super.storeUnit(uiName, unitConfigs);
        pageFileSystem.storeUnit(uiName, unitConfigs);
        pageKeys.storeUnit(uiName + ".keys", unitConfigs);
    }

    /**
     * Unit is registered.
     *
     * @param workspace related workspace
     * @param uiName name/key to identify the unit
     */
    @Override
    public void unitRegistered(Workspace workspace, String uiName) {
        // nothing to do here
    }

    /**
     * Unit is unregistered.
     *
     * @param workspace related workspace
     * @param uiName name/key to identify the unit
     */
    @Override
    public void unitUnregistered(Workspace workspace, String uiName) {
        // nothing to do here
    }
    
    // Getters ===============================================================
    
    /**
     * Returns FileSystemPage instance.<br>
     * <i>Note that the content of the instance can not represent the current wizard settings and
     * content correctly if the wizard is in the running state.</i>
     *
     * @return FileSystemPage
     */
    public FileSystemPage getPageFileSystem() {
        return pageFileSystem;
    }
    
    /**
     * Returns PGPKeyChooserPage instance.
     *
     * @return PGPKeyChooserPage
     */
    public PGPKeyChooserPage getPageKeys() {
        return pageKeys;
    }

    // Settings ==============================================================
    
    /**
     * Toggles multiple targets.
     *
     * @param mult multiple modus on or off?
     */
    public void setMultipleTargets(boolean mult) {
        allowMultipleTargets = mult;
        pageFileSystem.setMultiSelectionEnabled(allowMultipleTargets);
        // Refreshes the status bar reference on every call; setupPages repeats both settings in
        // case they changed after construction.
        pageFileSystem.setStatusBar(statusBar);
    }
    
    /**
     * Set target files (|keyring files|) that can be used directly or clear value by <code>null</code>.
     *
     * @param target target files
     * @throws IllegalArgumentException if files are invalid
     */
    public void setTargets(File[] target) {
        if (target != null) {
        	for (File file : target) {
                // Every file must be an existing, readable regular file; one bad entry rejects the
                // whole array and leaves the previous targets unchanged.
                if (!file.isFile() || !file.exists() || !file.canRead())
                    throw new IllegalArgumentException("Given target files are invalid");
        	}
            // This is checked after the loop, so an empty array also throws; only null clears the
            // targets.
            if (target.length == 0)
                throw new IllegalArgumentException("Given target files are invalid");
        }
        targets = target;
    }
    
    /**
     * Toggles multiple keys.
     *
     * @param mult multiple modus on or off?
     */
    public void setMultipleKeys(boolean mult) {
        allowMultipleKeys = mult;
    }
    
    /**
     * Adds an additional file filter.
     *
     * @param filter additional file filter
     */
    public void addChoosableFileFilter(FileNameFilter filter) {
        pageFileSystem.addChoosableFileFilter(filter);
    }
    
    /**
     * Resets all parameters to default values.
     */
    public void reset() {
        // pageFileSystem is not reset here, so its directory, filters and selection stay as they
        // were.
        allowMultipleTargets = true;
        targets = null;
        allowMultipleKeys = true;
        pageKeys.reset();
    }
    
    /**
     * Prepares wizard directions.
     */
    public void setupPages() {
    	
    	// keyringPage is set only when the file page is in use; it stays null for direct targets,
    	// so no link is made.
    	WizardPage firstPage = null;
    	WizardPage keyringPage = null;
        
        // get management texts
        final String allKeysTxt = CommonsCore.getText(PGPImportWizard.class, "KEYSET_NAME_ALL");

        // target page
        if (targets == null) {
            
            // set some values
            pageFileSystem.setMultiSelectionEnabled(allowMultipleTargets);
            pageFileSystem.setStatusBar(statusBar);

            // set start
            firstPage = pageFileSystem;
            
            // keep reference
            keyringPage = pageFileSystem;

            // register listener
            super.addWizardPageListener(pageKeys, new WizardPageListener() {
                @Override
                public void pageAdded(WizardPage page) {}
                @Override
                public void pageBecomesShown(WizardPage page) {}
                @Override
                public void pageBecomesHidden(WizardPage page) {}
                @Override
                public void pageIsShowing(WizardPage page) {
                	
                	File[] selectedFiles = pageFileSystem.getSelectedFiles();
                	// Clearing first drops the key set from an earlier visit before the "All keys"
                	// set is added again.
                	pageKeys.reset();
                	
                	// loadKeyrings returns null when no key was imported, and the page is then
                	// left empty.
                	tempKeystore = loadKeyrings(selectedFiles);
                	if (tempKeystore != null) {
                        pageKeys.addKeySet(allKeysTxt, allKeysTxt, null, tempKeystore.getKeys());
                        pageKeys.setSelectedKeys(tempKeystore.getKeys());
                	}
                    
                }
                @Override
                public void pageIsHiding(WizardPage page) {}
            });

        }

        // key page
        pageKeys.setMultiSelectionEnabled(allowMultipleKeys);
        
        // set start
        if (firstPage == null) {
            
            firstPage = pageKeys;
            
            // fill page components
        	pageKeys.reset();
        	// With direct targets the keys are loaded once, at setup, and not reloaded later.
        	tempKeystore = loadKeyrings(targets);
            // If targets was never set, loadKeyrings is called with null and fails; a null result
            // leaves the page empty.
            if (tempKeystore != null) {
                pageKeys.addKeySet(allKeysTxt, allKeysTxt, null, tempKeystore.getKeys());
                pageKeys.setSelectedKeys(tempKeystore.getKeys());
            }
        }
        
        // link the pages
        if (keyringPage != null) keyringPage.setNextPage(pageKeys);
        
        // finish wizard
        super.setStartingPage(firstPage);
    }
    
    /**
     * Loads files into temporary KeyStore.
     *
     * @param files keyring files
     * @return KeyStore or <code>null</code> if no keys were loaded
     */
    final KeyStore loadKeyrings(File[] files) {
        KeyStore tempKeystore = null;
        try {
        	// Each call creates a new temporary file and a random UUID password, so keystores from
        	// earlier calls are never reused.
        	File tempFile = FileUtils.createTempFile(new File(System.getProperty("java.io.tmpdir")), null, ".keystore");
            tempKeystore = new KeyStore(tempFile.getAbsolutePath(), UUID.randomUUID().toString());
	        // Auto-save and backups are off, so the imported keys stay in memory unless the caller
	        // saves them.
	        tempKeystore.setAutoSave(false);
	        tempKeystore.setBackupOnSave(false);
	        tempKeystore.setFastElGamalGeneration(true);
	        
	        for (File file : files) {
	        	// A file that cannot be imported is logged and skipped; the others are still
	        	// loaded.
	        	try {
	        		tempKeystore.importKeyRing(file.getAbsolutePath());
	        	} catch (Exception exx) {
                    CommonsCore.logException(exx);
	        	}
	        }
        
        } catch (Exception exx) {
            CommonsCore.logException(exx);
        }
        // An empty keystore is reported as null, as is a failure during setup, so callers cannot
        // tell the two apart.
        if (tempKeystore == null || tempKeystore.getKeys().length < 1) return null;
        return tempKeystore;
    }
    
    /**
     * Returns temporary KeyStore.
     *
     * @return KeyStore
     */
    public KeyStore getKeyStore() {
    	return tempKeystore;
    }
    
}
