package com.lf.commons.wizard.page;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.FileSystemPanel;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class provides a wizard page from which some files or directories can be selected and
 * stored to a configuration.
 * 
 */
public class FileSystemPage extends JPanel implements ConfigurableUnit, WizardPage, DocumentListener {
	
	protected static final URL IMAGE = FileSystemPage.class.getResource("/com/lf/commons/resource/folder_16.png");
	public static final String VARIABLE = "SELECTION";
	
	protected String title = null;
	protected String overviewText = null;
	protected ImageIcon icon = null;
	
	protected WizardDialog parent = null;
	protected WizardPage nextPage = null;
	protected File initialDir = null;
	protected boolean saveMode = false;
	protected boolean initialized = false;
	
	FileSystemPanel fileSystemPanel;
	
	/**
	 * Creates a new instance of file system page.
	 * 
	 */
	@Translations({ @TranslationEntry(key = "TITLE", text = "Please specify the options"),
			@TranslationEntry(key = "OVERVIEW_TEXT", text = "Options"),
			@TranslationEntry(key = "COLUMN_NAME", text = "Name"),
			@TranslationEntry(key = "COLUMN_DRWX", text = "drwx"),
			@TranslationEntry(key = "COLUMN_SIZE", text = "Size"),
			@TranslationEntry(key = "COLUMN_TYPE", text = "Type"),
			@TranslationEntry(key = "COLUMN_MODIFIED", text = "Modified") })
	public FileSystemPage() {
		initComponents();
		// At design time only the layout is built; texts and listeners stay unset so a designer
		// tool can create the page without translations or a wizard.
		if (Beans.isDesignTime())
			return;
		
		title = CommonsCore.getText(FileSystemPage.class, "TITLE");
		overviewText = CommonsCore.getText(FileSystemPage.class, "OVERVIEW_TEXT");
		
		JTable table = fileSystemPanel.getFileTable();
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				if (event.getClickCount() == 2 && table.getSelectedRowCount() == 1) {
					int index = table.getSelectedRow();
					
					// Column 0 of the file table holds a DisplayItem whose userObject is the File;
					// the cast depends on that layout.
					File file = (File) ((DisplayItem) table.getValueAt(index, 0)).userObject;
					
					int selectionMode = fileSystemPanel.getSelectionMode3();
					// A double click only advances on a plain file and in selection modes 0 or 2;
					// in mode 1 (directories) a double click is left to the panel, e.g. to open
					// the folder.
					if (file.isFile() && (selectionMode == 0 || selectionMode == 2)) {
						
						// Button 4 is tried before button 1, so the page finishes when finishing
						// is enabled and otherwise moves on.
						if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
							parent.clickButton(WizardDialog.BUTTON_NEXT);
						else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
							parent.clickButton(WizardDialog.BUTTON_FINISH);
					}
				}
			}
		});
		
		// Typing in the path field changes the selection, so every insert or remove re-evaluates
		// the buttons.
		fileSystemPanel.getPathField().getDocument().addDocumentListener(this);
		
		// Enter in the path field confirms like Enter in the table; the wizard's own button
		// enablement decides whether anything happens.
		fileSystemPanel.getPathField().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
						parent.clickButton(WizardDialog.BUTTON_NEXT);
					else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
						parent.clickButton(WizardDialog.BUTTON_FINISH);
				}
			}
		});
		
		table.registerKeyboardAction(event -> {
			if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
				parent.clickButton(WizardDialog.BUTTON_NEXT);
			else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
				parent.clickButton(WizardDialog.BUTTON_FINISH);
		}, "Enter", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
	}
	
	/**
	 * Gets the title of this page.
	 * 
	 * @return the page title
	 */
	@Override
	public String getTitle() {
		return title;
	}
	
	/**
	 * Gets the overview text of this page.
	 * 
	 * @return the page overview text
	 */
	@Override
	public String getOverviewText() {
		return overviewText;
	}
	
	/**
	 * Gets the icon of this page.
	 * 
	 * @return the page icon
	 */
	@Override
	public ImageIcon getIcon() {
		if (icon != null)
			return icon;
		
		// String.valueOf turns a missing resource into the key "null" rather than throwing as
		// IMAGE.toString() would.
		return (ImageIcon) IconCache.getInstance().request(String.valueOf(IMAGE));
	}
	
	/**
	 * Gets the component that is shown representing this page.
	 * 
	 * @return the component shown
	 */
	@Override
	public Component getComponent() {
		return this;
	}
	
	/**
	 * Invoked when the page is added to a wizard.
	 * 
	 * @param wizard the wizard.
	 */
	@Override
	public void pageAdded(WizardDialog wizard) {
		this.parent = wizard;
	}
	
	/**
	 * Invoked when the page becomes shown.
	 */
	@Override
	public void pageBecomesShown() {
		// Buttons are evaluated on every show, but the panel's asynchronous initialization starts
		// only on the first show, guarded by initialized.
		updateButtons();
		
		if (!initialized) {
			initialized = true;
			fileSystemPanel.initializeAsync();
		}
	}
	
	/**
	 * Invoked when the page becomes hidden.
	 */
	@Override
	public void pageBecomesHidden() {
	}
	
	/**
	 * Invoked when the page is showing, after it becomes shown.
	 */
	@Override
	public void pageIsShowing() {
	}
	
	/**
	 * Invoked when the page is hiding, before it becomes hidden.
	 */
	@Override
	public void pageIsHiding() {
	}
	
	/**
	 * Gets the following wizard page.
	 * 
	 * @return the following page, <i>null</i> will terminate the wizard.
	 */
	@Override
	public WizardPage getNextPage() {
		return nextPage;
	}
	
	/**
	 * Gets all possible following wizard pages.
	 * 
	 * @return the possible following pages, <i>null</i> if there are none.
	 */
	@Override
	public WizardPage[] getPossibleNextPages() {
		return (nextPage != null ? new WizardPage[] { nextPage } : null);
	}
	
	/**
	 * Gets the configuration of this page.
	 * 
	 * @return the page configuration
	 */
	@Override
	public Configuration getConfiguration() {
		Configuration config = new Configuration();
		
		File[] selectedFiles = fileSystemPanel.parseSelectedFiles();
		// A null result from the panel is treated as no selection, so VARIABLE always holds an
		// array, possibly empty.
		if (selectedFiles == null)
			selectedFiles = new File[0];
		
		String[] selectedFileNames = new String[selectedFiles.length];
		for (int i = 0; i < selectedFiles.length; i++)
			selectedFileNames[i] = selectedFiles[i].toString();
		
		config.setObject(VARIABLE, selectedFileNames);
		return config;
	}
	
	/**
	 * Sets the title of this page.
	 * 
	 * @param title the page title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Sets the overview text of this page.
	 * 
	 * @param overviewText the page overview text
	 */
	public void setOverviewText(String overviewText) {
		this.overviewText = overviewText;
	}
	
	/**
	 * Sets the icon of this page.
	 * 
	 * @param icon the page icon
	 */
	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}
	
	/**
	 * Sets the following wizard page.
	 * 
	 * @param nextPage the following page, which may be <i>null</i> to terminate the wizard
	 */
	@Override
	public void setNextPage(WizardPage nextPage) {
		this.nextPage = nextPage;
	}
	
	/**
	 * Configures the unit to all configurable components.
	 * 
	 * @param unitPrefix the unit prefix
	 * @param cfg the configuration
	 */
	@Override
	public void configureUnit(String unitPrefix, Configuration cfg) {
		fileSystemPanel.configureUnit(unitPrefix, cfg);
	}
	
	/**
	 * Stores the unit to all configurable components.
	 * 
	 * @param unitPrefix the unit prefix
	 * @param cfg the configuration
	 */
	@Override
	public void storeUnit(String unitPrefix, Configuration cfg) {
		fileSystemPanel.storeUnit(unitPrefix, cfg);
	}
	
	/**
	 * Invoked when the unit is registered for an existent workspace.
	 * 
	 * @param workspace the workspace
	 * @param unitName the unit name
	 */
	@Override
	public void unitRegistered(Workspace workspace, String unitName) {
	}
	
	/**
	 * Invoked when the unit is unregistered for its workspace.
	 * 
	 * @param workspace the workspace
	 * @param unitName the unit name
	 */
	@Override
	public void unitUnregistered(Workspace workspace, String unitName) {
	}
	
	/**
	 * Gets the file filters.
	 * 
	 * @return the file filters
	 */
	public FileNameFilter[] getChoosableFileFilters() {
		return fileSystemPanel.getFileTypes();
	}
	
	/**
	 * Adds a file filter to the file dialog.
	 * 
	 * @param filter the file filter
	 */
	public void addChoosableFileFilter(FileNameFilter filter) {
		fileSystemPanel.addFileType(filter);
	}
	
	/**
	 * Removes a file filter from the file dialog.
	 * 
	 * @param filter the file filter
	 * @return whether the file filter was removed
	 */
	public boolean removeChoosableFileFilter(FileNameFilter filter) {
		return fileSystemPanel.removeFileType(filter);
	}
	
	/**
	 * Resets the file filters to the default file filters.
	 */
	public void resetChoosableFileFilter() {
		fileSystemPanel.resetFileTypes();
	}
	
	/**
	 * Gets the "all files" file filter.
	 * 
	 * @return the "all files" file filter
	 */
	public FileNameFilter getAcceptAllFileFilter() {
		return fileSystemPanel.getAllFileType();
	}
	
	/**
	 * Returns whether the "all files" file filter is enabled.
	 * 
	 * @return <i>true</i> if the "all files" file filter is enabled
	 *   otherwise <i>false</i>
	 */
	public boolean isAcceptAllFileFilterUsed() {
		return fileSystemPanel.containsAllFileType();
	}
	
	/**
	 * Enables/disables the "all files" file filter.
	 * 
	 * @param acceptAllFileFilterUsed whether the "all files" file filter is enabled
	 */
	public void setAcceptAllFileFilterUsed(boolean acceptAllFileFilterUsed) {
		fileSystemPanel.setAllFileTypeEnabled(acceptAllFileFilterUsed);
	}
	
	/**
	 * Sets the components file filter.
	 * 
	 * @param filter the components file filter
	 */
	public void setFileFilter(FileNameFilter filter) {
		fileSystemPanel.setSelectedFileType(filter);
	}
	
	/**
	 * Gets the file filter that is currently used as the file filter.
	 * 
	 * @return the file filter currently used
	 */
	public FileNameFilter getFileFilter() {
		return fileSystemPanel.getSelectedFileType();
	}
	
	/**
	 * Gets the directory from which this file chooser looks for files to display.
	 * 
	 * @return the current directory
	 */
	public File getCurrentDirectory() {
		return fileSystemPanel.getCurrentFolder();
	}
	
	/**
	 * Sets the directory to which this file chooser looks for files to display.
	 * 
	 * @param currentDirectory the new current directory
	 */
	public void setCurrentDirectory(File currentDirectory) {
		// The folder is handed to the panel as pending, to be applied when the panel shows it;
		// initialDir keeps the same value.
		fileSystemPanel.setPendingFile(currentDirectory);
		this.initialDir = currentDirectory;
	}
	
	/**
	 * Sets whether multi-selection is enabled.
	 * 
	 * @param enabled whether multi-selection is enabled
	 */
	public void setMultiSelectionEnabled(boolean enabled) {
		fileSystemPanel.setMultiSelectionEnabled(enabled);
	}
	
	/**
	 * Gets whether multi-selection is enabled.
	 * 
	 * @return whether multi-selection is enabled
	 */
	public boolean isMultiSelectionEnabled() {
		return fileSystemPanel.isMultiSelectionEnabled();
	}
	
	/**
	 * Gets all selected files.
	 * 
	 * @return the selected files
	 */
	public File[] getSelectedFiles() {
		return fileSystemPanel.parseSelectedFiles();
	}
	
	/**
	 * Gets the selected file.
	 * 
	 * @return the selected file
	 */
	public File getSelectedFile() {
		return fileSystemPanel.getSelectedFile();
	}

	/**
	 * Sets the selected files.
	 * 
	 * @param selectedFiles the selected files
	 */
	public void setSelectedFiles(File[] selectedFiles) {
		fileSystemPanel.setSelectedFiles(selectedFiles);
		
		// Null or empty clears the selection in the panel but leaves initialDir as it was.
		if (selectedFiles == null || selectedFiles.length == 0) {
			return;
		}
		
		File currentDir = getCurrentDirectory();
		// initialDir is updated only when the first selected file lies directly in the folder
		// currently shown.
		File selectedDir = selectedFiles[0].getParentFile();
		if (currentDir != null && currentDir.equals(selectedDir))
			initialDir = currentDir;
	}
	
	/**
	 * Sets the selected file.
	 * 
	 * @param selectedFile the selected file
	 */
	public void setSelectedFile(File selectedFile) {
		fileSystemPanel.setSelectedFile2(selectedFile);
		
		File currentDir = getCurrentDirectory();
		// selectedFile must not be null here, unlike setSelectedFiles.
		File selectedDir = selectedFile.getParentFile();
		if (currentDir != null && currentDir.equals(selectedDir))
			initialDir = currentDir;
	}
	
	/**
	 * Sets the file selection mode.
	 * 
	 * @param selectionMode the file selection mode
	 */
	public void setFileSelectionMode(int selectionMode) {
		fileSystemPanel.setSelectionMode3(selectionMode);
	}
	
	/**
	 * Gets the file selection mode.
	 * 
	 * @return the file selection mode
	 */
	public int getFileSelectionMode() {
		return fileSystemPanel.getSelectionMode3();
	}

	/**
	 * Sets whether the save mode is enabled. In the save mode, entries that do not exist yet
	 * may be selected.
	 * 
	 * @param saveMode the new save mode
	 */
	public void setSaveMode(boolean saveMode) {
		this.saveMode = saveMode;
	}
	
	/**
	 * Gets whether the save mode is enabled.
	 * 
	 * @return whether the save mode is enabled
	 */
	public boolean getSaveMode() {
		return saveMode;
	}
	
	/**
	 * This method gains the file system panel.
	 * 
	 * @return the file system panel associated with the page
	 */
	public FileSystemPanel getFileSystemPanel() {
		return fileSystemPanel;
	}
	
	/**
	 * Updates the buttons enabling and availability.
	 */
	protected void updateButtons() {
		File[] selectedFiles = fileSystemPanel.parseSelectedFiles();
		// selectedFiles is used without a null check, unlike in getConfiguration.
		int selectMode = fileSystemPanel.getSelectionMode3();
		
		// selection mode 0 accepts files, selection mode 1 accepts directories
		boolean enableFurther = selectedFiles.length > 0;
		// In save mode missing entries are allowed; only an existing entry of the wrong kind
		// blocks, e.g. an existing directory when files are wanted (mode 0).
		if (saveMode) { 
			if (selectedFiles.length > 0) {
				if (selectMode == 0) {
					for (File file : selectedFiles) {
						if (file.isDirectory() && file.exists())
							enableFurther = false;
					}
				}
				else if (selectMode == 1) {
					for (File file : selectedFiles) {
						if (file.isFile() && file.exists())
							enableFurther = false;
					}
				}
			}
		}
		else {
			
			// Outside save mode every entry must exist and be of the wanted kind. Other modes,
			// such as 2, are only checked for a non-empty selection.
			if (selectedFiles.length > 0) {
				if (selectMode == 0) {
					for (File file : selectedFiles) {
						if (file.isDirectory() || !file.exists())
							enableFurther = false;
					}
				}
				else if (selectMode == 1) {
					for (File file : selectedFiles) {
						if (file.isFile() || !file.exists())
							enableFurther = false;
					}
				}
			}
		}
			
		// Next and Finish are mutually exclusive: Next when a follower exists, Finish when this is
		// the last page. parent must be set by pageAdded before this runs.
		parent.setEnabledNext(enableFurther && nextPage != null);
		parent.setEnabledFinish(enableFurther && nextPage == null);
	}
	
	/**
	 * Sets the status bar of the file system panel.
	 * 
	 * @param statusBar the new status bar
	 */
	public void setStatusBar(StatusBar statusBar) {
		fileSystemPanel.setProgressHolder(statusBar);
	}
	
	/**
	 * Attribute changes do not alter the path text, so they do not affect the selection.
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
	}
	
	@Override
	public void insertUpdate(DocumentEvent event) {
		updateButtons();
	}
	
	@Override
	public void removeUpdate(DocumentEvent event) {
		updateButtons();
	}
	
    /**
     * This method initializes this.
     */
    private void initComponents() {
        JScrollPane scrollPane = new JScrollPane();
        JPanel panelSurrounder = new JPanel();
        fileSystemPanel = new FileSystemPanel();

        //======== this ========
        setBorder(new EmptyBorder(10, 10, 10, 10));
        setName("this");
        setLayout(new BorderLayout(10, 10));

        //======== scrollPane ========
        {
            scrollPane.setViewportBorder(null);
            scrollPane.setBorder(null);
            scrollPane.setName("scrollPane");

            //======== panelSurrounder ========
            {
                panelSurrounder.setBorder(BorderFactory.createEmptyBorder());
                panelSurrounder.setName("panelSurrounder");
                panelSurrounder.setLayout(new BorderLayout());

                //---- fileSystemPanel ----
                fileSystemPanel.setName("fileSystemPanel");
                panelSurrounder.add(fileSystemPanel, BorderLayout.CENTER);
            }
            scrollPane.setViewportView(panelSurrounder);
        }
        add(scrollPane, BorderLayout.CENTER);
    }
	
}
