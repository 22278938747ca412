/*
 * Presents a wizard page with two tabs for picking entries: tab 0 browses the local file system,
 * tab 1 a network file system. It reports the selected tab's choice as path strings under
 * SELECTION. The constructor wires double-click and Enter on both tables and path fields to press
 * Next, or else Finish, on the owning WizardDialog, so pageAdded must run before the user can act.
 * Path-field edits, tab changes and showing the page call updateButtons, which checks both panels
 * on a background thread and applies Next/Finish on the event thread, dropping stale results by
 * generation. Most setters forward to both panels, while getters read the selected tab or only the
 * local panel.
 */
package com.lf.commons.wizard.page;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.FileSystemPanel;
import com.lf.commons.filesystem.VfsPanel;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;

/**
 * Page that performs a choice of multiple ways how to select files. The user can:
 * <ul>
 * <li>locate file in the file system,</li>
 * <li>locate file(s) in a virtual file system.</li>
 * </ul>
 */
public class ComboChooserPage extends JPanel implements ConfigurableUnit, WizardPage, ChangeListener, DocumentListener {

	/** Variable that will hold the selected files. */
	public static final String VARIABLE = "SELECTION";

	/**
	 * Filled from the translation entries in the constructor unless at design time, where it stays
	 * null; setTitle and setOverviewText replace the values.
	 */
	protected String title = null; // TRANSLATABLE
	protected String overviewText = null; // TRANSLATABLE
	/**
	 * When null, getIcon picks an image from the selected tab instead, which is why tab changes
	 * ask the parent to refresh the page icon.
	 */
	protected ImageIcon icon = null;

	/**
	 * Set by pageAdded; the constructor's Enter and double-click handlers and updateButtons use it
	 * directly, so the page has to be added before those can fire.
	 */
	protected WizardDialog parent = null;
	/**
	 * Decides which button updateButtons enables: Next when set, Finish when null.
	 */
	protected WizardPage nextPage = null;
	/**
	 * Recorded by setCurrentDirectory when a local folder is given.
	 */
	protected File initialDirFile = null;
	/**
	 * Recorded only when the VFS panel reports the given folder back as current, compared as
	 * strings.
	 */
	protected FileObject initialDirVFS = null;

	/**
	 * In save mode updateButtons accepts missing entries and rejects only existing ones of the
	 * wrong kind; in open mode every entry must exist.
	 */
	protected boolean saveMode = false;
	/**
	 * Each updateButtons call on the event thread increments this; a background result is applied
	 * only if the value is unchanged when it reaches the event thread.
	 */
	private final AtomicInteger updateGeneration = new AtomicInteger();

	/**
	 * Guards the one-time initializeAsync of the local panel on first show; configureUnit triggers
	 * its own load separately.
	 */
	protected boolean initialized = false;

	/**
	 * Index 0 holds the local panel and index 1 the VFS panel, and many methods branch on the
	 * selected index.
	 */
	private JTabbedPane tabbedPane;
	FileSystemPanel fileSystemPanel;
	VfsPanel vfsPanel;

	/**
	 * Creates the page.
	 */
	@Translations(entries = {
	@TranslationEntry( key = "TITLE", value = "Please specify the options" ),
	@TranslationEntry( key = "OVERVIEW_TEXT", value = "Options" ),
	@TranslationEntry( key = "COLUMN_NAME", value = "Name" ),
	@TranslationEntry( key = "COLUMN_DRWX", value = "drwx" ),
	@TranslationEntry( key = "COLUMN_SIZE", value = "Size" ),
	@TranslationEntry( key = "COLUMN_TYPE", value = "Type" ),
	@TranslationEntry( key = "COLUMN_MODIFIED", value = "Modified" ),
	@TranslationEntry( key = "TAB_FILES", value = "Dateisystem" ),
	@TranslationEntry( key = "TAB_URLS", value = "Netzdateisystem" ) } )
	public ComboChooserPage() {
		// Runs first because every listener below dereferences the panels it creates.
		initComponents();
		// At design time only the layout is built, with no translations and no listeners.
		if (Beans.isDesignTime())
			return;

		this.title = CommonsCore.getText( ComboChooserPage.class, "TITLE" );
		this.overviewText = CommonsCore.getText( ComboChooserPage.class, "OVERVIEW_TEXT" );
		// Replaces the English placeholder titles set in initComponents; the indexes follow the
		// order of addTab there.
		tabbedPane.setTitleAt( 0, CommonsCore.getText( ComboChooserPage.class, "TAB_FILES" ) );
		tabbedPane.setTitleAt( 1, CommonsCore.getText( ComboChooserPage.class, "TAB_URLS" ) );

		final JTable table = fileSystemPanel.getFileTable();
		table.addMouseListener( new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				// Only a double-click with exactly one selected row advances the wizard.
				if (e.getClickCount() == 2 && table.getSelectedRowCount() == 1) {
					int selectedRow = table.getSelectedRow();
					// Column 0 holds a DisplayItem whose userObject is the row's File.
					File sel = (File) ((DisplayItem) table.getValueAt( selectedRow, 0 )).userObject;
					int selectionMode = fileSystemPanel.getSelectionMode3();
					// Only a regular file advances, and only in mode 0 or 2, which the
					// setFileSelectionMode javadoc lists as files only or files and directories; a
					// double-clicked directory never presses a button here.
					if (sel.isFile() && (selectionMode == 0 || selectionMode == 2)) {
						// Next is preferred over Finish; if neither is enabled, for instance
						// before updateButtons has applied its result, nothing happens.
						if (parent.isButtonEnabled( WizardDialog.BUTTON_NEXT ))
							parent.clickButton( WizardDialog.BUTTON_NEXT );
						else if (parent.isButtonEnabled( WizardDialog.BUTTON_FINISH ))
							parent.clickButton( WizardDialog.BUTTON_FINISH );
					}
				}
			}
		} );
		// Typing into or deleting from the path field reaches insertUpdate or removeUpdate, which
		// recompute the buttons.
		fileSystemPanel.getPathField().getDocument().addDocumentListener( this );
		fileSystemPanel.getPathField().addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent e ) {
				// Enter in the path field is gated only by the button state that updateButtons
				// last applied.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (parent.isButtonEnabled( WizardDialog.BUTTON_NEXT ))
						parent.clickButton( WizardDialog.BUTTON_NEXT );
					else if (parent.isButtonEnabled( WizardDialog.BUTTON_FINISH ))
						parent.clickButton( WizardDialog.BUTTON_FINISH );
				}
			}
		} );
		// Shared with Enter on the local table, so keyboard confirmation behaves like the path
		// field.
		ActionListener entryListener = e -> {
			if (parent.isButtonEnabled( WizardDialog.BUTTON_NEXT ))
				parent.clickButton( WizardDialog.BUTTON_NEXT );
			else if (parent.isButtonEnabled( WizardDialog.BUTTON_FINISH ))
				parent.clickButton( WizardDialog.BUTTON_FINISH );
		};
		KeyStroke enter = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
		// WHEN_FOCUSED makes Enter act only while the table itself has focus.
		table.registerKeyboardAction( entryListener, "Enter", enter, JComponent.WHEN_FOCUSED );

		final JTable table1 = vfsPanel.getFileTable();
		table1.addMouseListener( new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				if (e.getClickCount() == 2 && table1.getSelectedRowCount() == 1) {
					// The file check on a network entry may touch a remote system, so it runs on
					// its own thread; the selected row is read there, after the click.
					new Thread( () -> {
						FileObject sel = (FileObject) ((DisplayItem) table1.getValueAt( table1.getSelectedRow(), 0 )).userObject;
						// Reads the VFS panel's own mode; setFileSelectionMode keeps it equal to
						// the local panel's mode.
						int selectionMode = vfsPanel.getSelectionMode2();
						if (VFSUtils.isFile( sel, false ) && (selectionMode == 0 || selectionMode == 2)) {
							if (parent.isButtonEnabled( WizardDialog.BUTTON_NEXT ))
								parent.clickButton( WizardDialog.BUTTON_NEXT );
							else if (parent.isButtonEnabled( WizardDialog.BUTTON_FINISH ))
								parent.clickButton( WizardDialog.BUTTON_FINISH );
						}
					}, "[commons] Combo Chooser Page" ).start();
				}
			}
		} );
		// The VFS path field feeds the same listener, so edits on either tab recompute the
		// buttons.
		vfsPanel.getPathField().getDocument().addDocumentListener( this );
		vfsPanel.getPathField().addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent e ) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (parent.isButtonEnabled( WizardDialog.BUTTON_NEXT ))
						parent.clickButton( WizardDialog.BUTTON_NEXT );
					else if (parent.isButtonEnabled( WizardDialog.BUTTON_FINISH ))
						parent.clickButton( WizardDialog.BUTTON_FINISH );
				}
			}
		} );
		// Same Enter behaviour for the VFS table as for the local table.
		table1.registerKeyboardAction( e -> {
			if (parent.isButtonEnabled( WizardDialog.BUTTON_NEXT ))
				parent.clickButton( WizardDialog.BUTTON_NEXT );
			else if (parent.isButtonEnabled( WizardDialog.BUTTON_FINISH ))
				parent.clickButton( WizardDialog.BUTTON_FINISH );
		}, "Enter", enter, JComponent.WHEN_FOCUSED );
		// Registered last; stateChanged refreshes the icon and buttons on every tab switch.
		tabbedPane.addChangeListener( this );
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#getTitle()
	 */
	public String getTitle() {
		return this.title;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#getOverviewText()
	 */
	public String getOverviewText() {
		return this.overviewText;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#getIcon()
	 */
	public ImageIcon getIcon() {
		// An icon set through setIcon overrides the tab-based choice.
		if (this.icon != null)
			return this.icon;
		if (tabbedPane.getSelectedIndex() == 0)
			return (ImageIcon) IconCache.getInstance().request( String.valueOf( FileSystemPage.IMAGE ) );
		else
			return (ImageIcon) IconCache.getInstance().request( String.valueOf( VFSPage.IMAGE ) );
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#getComponent()
	 */
	public Component getComponent() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#pageAdded(com.lf.commons.wizard.WizardDialog)
	 */
	public void pageAdded( WizardDialog parent ) {
		this.parent = parent;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#pageBecomesShown()
	 */
	public void pageBecomesShown() {
		// Buttons are recomputed on every show; the local panel's asynchronous load starts only
		// the first time.
		updateButtons();
		if (!initialized) {
			initialized = true;
			fileSystemPanel.initializeAsync();
		}
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#pageBecomesHidden()
	 */
	public void pageBecomesHidden() {
	}

	public void pageIsShowing() {
	}

	public void pageIsHiding() {
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#getNextPage()
	 */
	public WizardPage getNextPage() {
		return this.nextPage;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#getPossibleNextPages()
	 */
	public WizardPage[] getPossibleNextPages() {
		// Returns a one-element array with the next page, or null when there is none.
		return this.nextPage != null ? new WizardPage[]{this.nextPage} : null;
	}

	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#getConfiguration()
	 */
	public Configuration getConfiguration() {
		// Stores the selected tab's choice as a String array under SELECTION; for example two
		// chosen local files give their two File.toString paths, and no selection gives an empty
		// array, never null.
		Configuration updateInfo = new Configuration();
		if (tabbedPane.getSelectedIndex() == 0) {
			File[] sel = fileSystemPanel.parseSelectedFiles();
			if (sel == null)
				sel = new File[0];
			String[] selPaths = new String[sel.length];
			for (int i = 0; i < sel.length; i++)
				selPaths[i] = sel[i].toString();
			updateInfo.setObject( VARIABLE, selPaths );
		} else {
			// Same conversion for the VFS tab, using each FileObject's toString.
			FileObject[] sel = vfsPanel.getSelectedFileObjects2();
			if (sel == null)
				sel = FileObject.EMPTY_ARRAY;
			String[] selPaths = new String[sel.length];
			for (int i = 0; i < sel.length; i++)
				selPaths[i] = sel[i].toString();
			updateInfo.setObject( VARIABLE, selPaths );
		}

		return updateInfo;
	}

	/**
	 * Sets the page title.
	 * 
	 * @param title The page title.
	 */
	public void setTitle( String title ) {
		this.title = title;
	}

	/**
	 * Sets the overview text.
	 * 
	 * @param overviewText The overview text to show under the overview heading.
	 */
	public void setOverviewText( String overviewText ) {
		this.overviewText = overviewText;
	}

	/**
	 * Sets the overview icon.
	 * 
	 * @param icon The icon to show next to the overview text in the page header.
	 */
	public void setIcon( ImageIcon icon ) {
		this.icon = icon;
	}
	/* (non-Javadoc)
	 * @see com.lf.commons.wizard.WizardPage#setNextPage(com.lf.commons.wizard.WizardPage)
	 */

	public void setNextPage( WizardPage nextPage ) {
		this.nextPage = nextPage;
	}

	// ConfigurableUnit

	public void configureUnit( String id, Configuration config ) {
		// Restores the selected tab, then each panel under its own key suffix; an id "open" uses
		// "open.files" and "open.urls".
		ComponentStateUtils.restoreTabbedPane( id, config, tabbedPane, "tabbedPane" );

		fileSystemPanel.configureUnit( id + ".files", config );
		// Starts the local panel's load so its restored state is shown; this can happen in
		// addition to the first-show load.
		fileSystemPanel.initializeAsync();
		vfsPanel.configureUnit( id + ".urls", config );
	}

	public void storeUnit( String id, Configuration config ) {
		// Uses the same keys and suffixes as configureUnit, so the two must change together.
		ComponentStateUtils.saveTabbedPane( id, config, tabbedPane, "tabbedPane" );

		fileSystemPanel.storeUnit( id + ".files", config );
		vfsPanel.storeUnit( id + ".urls", config );
	}

	public void unitRegistered( Workspace arg0, String arg1 ) {
	}

	public void unitUnregistered( Workspace arg0, String arg1 ) {
	}

	//**********************************************************************************************************************

	/**
	 * @see javax.swing.JFileChooser#getChoosableFileFilters()
	 */
	public FileNameFilter[] getChoosableFileFilters() {
		// Reads only the local panel's filters.
		return fileSystemPanel.getFileTypes();
	}

	/**
	 * @see javax.swing.JFileChooser#addChoosableFileFilter(javax.swing.filechooser.FileFilter)
	 */
	public void addChoosableFileFilter( FileNameFilter filter ) {
		// Each filter is added to both panels so switching tabs keeps the same choices.
		fileSystemPanel.addFileType( filter );
		vfsPanel.addEntryType( filter );
	}

	/**
	 * @see javax.swing.JFileChooser#removeChoosableFileFilter(javax.swing.filechooser.FileFilter)
	 */
	public boolean removeChoosableFileFilter( FileNameFilter filter ) {
		// The return value reports only the VFS panel's removal.
		fileSystemPanel.removeFileType( filter );
		return vfsPanel.removeEntryType( filter );
	}

	/**
	 * @see javax.swing.JFileChooser#resetChoosableFileFilters()
	 */
	public void resetChoosableFileFilter() {
		fileSystemPanel.resetFileTypes();
		vfsPanel.clearEntryTypes();
	}

	/**
	 * @see javax.swing.JFileChooser#getAcceptAllFileFilter()
	 */
	public FileNameFilter getAcceptAllFileFilter() {
		return fileSystemPanel.getAllFileType();
	}

	/**
	 * @see javax.swing.JFileChooser#isAcceptAllFileFilterUsed()
	 */
	public boolean isAcceptAllFileFilterUsed() {
		return fileSystemPanel.containsAllFileType();
	}

	/**
	 * @see javax.swing.JFileChooser#setAcceptAllFileFilterUsed(boolean)
	 */
	public void setAcceptAllFileFilterUsed( boolean b )
	{
		// The local panel toggles its all-files type and the VFS panel its local entry type from
		// the same flag.
		fileSystemPanel.setAllFileTypeEnabled( b );
		vfsPanel.setLocalEntryTypeEnabled( b );
	}

	/**
	 * @see javax.swing.JFileChooser#setFileFilter(javax.swing.filechooser.FileFilter)
	 */
	public void setFileFilter( FileNameFilter filter ) {
		fileSystemPanel.setSelectedFileType( filter );
		vfsPanel.setSelectedEntryType( filter );
	}

	/**
	 * @see javax.swing.JFileChooser#getFileFilter()
	 */
	public FileNameFilter getFileFilter() {
		// Answers for the selected tab.
		if (tabbedPane.getSelectedIndex() == 0)
			return fileSystemPanel.getSelectedFileType();
		else
			return vfsPanel.getSelectedEntryType();
	}

	/**
	 * @see javax.swing.JFileChooser#getCurrentDirectory()
	 */
	public Object getCurrentDirectory() {
		if (tabbedPane.getSelectedIndex() == 0)
			return fileSystemPanel.getCurrentFolder();
		else
			return vfsPanel.getCurrentFolder();
	}

	/**
	 * Sets the current directory: a {@link File} goes to the file system panel, a {@link FileObject} to the virtual
	 * file system panel.
	 */
	public void setCurrentDirectory( Object dir ) {
		// A File becomes the local panel's pending file; values of any other type than File or
		// FileObject are ignored.
		if (dir instanceof File) {
			fileSystemPanel.setPendingFile( (File) dir );
			initialDirFile = (File) dir;
		} else if (dir instanceof FileObject) {
			vfsPanel.setCurrentFolder( (FileObject) dir );
			// getCurrentDirectory answers for the selected tab, so this comparison sees the VFS
			// folder only while tab 1 is selected.
			if (String.valueOf( getCurrentDirectory() ).equals( String.valueOf( dir ) ))
				initialDirVFS = (FileObject) dir;
		}
	}

	/**
	 * Sets whether the multi-select feature would be available.
	 */
	public void setMultiSelectionEnabled( boolean flag ) {
		fileSystemPanel.setMultiSelectionEnabled( flag );
		// Both panels get the same multi-selection flag.
		vfsPanel.setMultipleSelection( flag );
	}

	/**
	 * @see javax.swing.JFileChooser#isMultiSelectionEnabled()
	 */
	public boolean isMultiSelectionEnabled() {
		// Reads only the local panel.
		return fileSystemPanel.isMultiSelectionEnabled();
	}

	/**
	 * @see javax.swing.JFileChooser#getSelectedFiles()
	 */
	public Object[] getSelectedFiles() {
		// Returns File objects for tab 0 and FileObject instances for tab 1, so callers must check
		// the element type.
		if (tabbedPane.getSelectedIndex() == 0)
			return fileSystemPanel.parseSelectedFiles();
		else
			return vfsPanel.getSelectedFileObjects2();
	}

	/**
	 * @see javax.swing.JFileChooser#getSelectedFile()
	 */
	public Object getSelectedFile() {
		if (tabbedPane.getSelectedIndex() == 0)
			return fileSystemPanel.getSelectedFile();
		else
			return vfsPanel.getSelectedFileObject();
	}

	/**
	 * Sets the file selection mode.
	 * 
	 * @param mode JFileChooser.FILES_ONLY, JFileChooser.DIRECTORIES_ONLY or JFileChooser.FILES_AND_DIRECTORIES.
	 */
	public void setFileSelectionMode( int mode ) {
		// Both panels receive the same mode, and updateButtons reads the local panel's copy for
		// both tabs.
		fileSystemPanel.setSelectionMode3( mode );
		vfsPanel.setSelectionMode2( mode );
	}

	/**
	 * Returns file selection mode.
	 * 
	 * @return JFileChooser.FILES_ONLY, JFileChooser.DIRECTORIES_ONLY or JFileChooser.FILES_AND_DIRECTORIES.
	 */
	public int getFileSelectionMode() {
		return fileSystemPanel.getSelectionMode3();
	}

	/**
	 * Sets whether the file selector operates in the save mode. In the save mode, a selected directory does not complete the dialog. Also,
	 * it's allowed to select not existing files.
	 * 
	 * @param saveMode Turns the save mode on or off.
	 */
	public void setSaveMode( boolean saveMode ) {
		// Takes effect at the next updateButtons call; setting it does not recompute the buttons.
		this.saveMode = saveMode;
	}

	/**
	 * Returns whether the file selector operates in the save mode. In the save mode, a selected directory does not complete the dialog. Also,
	 * it's allowed to select not existing files.
	 * 
	 * @return <code>true</code> when the file selector runs in the save mode, <code>false</code> otherwise.
	 */
	public boolean getSaveMode() {
		return this.saveMode;
	}

	/**
	 * Returns the child panel representing the file system.
	 * 
	 * @return The panel.
	 */
	public FileSystemPanel getFileSystemPanel() {
		return fileSystemPanel;
	}

	/**
	 * Returns the child panel representing the virtual file system.
	 * 
	 * @return The panel.
	 */
	public VfsPanel getVFSPanel() {
		return vfsPanel;
	}

	/**
	 * Recomputes Next/Finish from the selections of both panels. Off the event thread it runs
	 * directly; on the event thread it restarts itself on a new thread, because the checks below
	 * can touch the disk or a remote file system and would otherwise freeze the UI. Only the result
	 * of the latest call is applied, on the event thread.
	 */
	protected void updateButtons() {
		// On the event thread the generation is bumped before the worker starts, so any result
		// still in flight from an earlier call is discarded.
		if (SwingUtilities.isEventDispatchThread()) {
			updateGeneration.incrementAndGet();
			// The worker re-enters this method, and off the event thread it takes the checking
			// branch.
			new Thread( this::updateButtons, "[commons] Combo Chooser Updater" ).start();
		}
		else {
			// Captured before the checks; if another event-thread call happens meanwhile, this
			// run's result is dropped.
			final int generation = updateGeneration.get();
			File[] selFile = fileSystemPanel.parseSelectedFiles();
			// the file system panel's mode is used for both panels
			int selectionMode = fileSystemPanel.getSelectionMode3();
			// An empty selection never enables a button; mode 2 skips the loops below, so any
			// non-empty selection passes.
			boolean selFileOk = selFile.length > 0;
			// Save mode: mode 0 rejects an existing directory and mode 1 an existing file, while a
			// missing name passes; for example an absent "new.txt" in mode 0 is accepted.
			if (this.saveMode) {
				if (selFile.length > 0)
					if (selectionMode == 0) {
						for (File sf : selFile)
							if (sf.isDirectory() && sf.exists()) {
								selFileOk = false;
								break;
							}
					}
					else
						if (selectionMode == 1)
							for (File sf : selFile)
								if (sf.isFile() && sf.exists()) {
									selFileOk = false;
									break;
								}
			} else {
				// Open mode: every entry must exist and be of the right kind; selecting an
				// existing "a.txt" plus a directory in mode 0 fails on the directory.
				if (selFile.length > 0)
					if (selectionMode == 0) {
						for (File sf : selFile)
							if (sf.isDirectory() || !sf.exists()) {
								selFileOk = false;
								break;
							}
					}
					else
						if (selectionMode == 1)
							for (File sf : selFile)
								if (sf.isFile() || !sf.exists()) {
									selFileOk = false;
									break;
								}
			}

			// Both panels are checked on every call, whichever tab is shown; a tab switch calls this
			// again through stateChanged.
			FileObject[] selVFS = vfsPanel.getSelectedFileObjects2();
			// Same rules applied to the VFS selection.
			boolean selVFSOk = selVFS.length > 0;
			if (this.saveMode) {
				if (selVFS.length > 0)
					if (selectionMode == 0) {
						for (FileObject sf : selVFS)
							if (VFSUtils.isDirectory( sf, false ) && Boolean.TRUE.equals( VFSUtils.exists( sf ) )) {
								selVFSOk = false;
								break;
							}
					}
					else
						if (selectionMode == 1)
							for (FileObject sf : selVFS)
								if (VFSUtils.isFile( sf, false ) && Boolean.TRUE.equals( VFSUtils.exists( sf ) )) {
									selVFSOk = false;
									break;
								}
			} else {
				if (selVFS.length > 0)
					if (selectionMode == 0) {
						for (FileObject sf : selVFS)
							if (VFSUtils.isDirectory( sf, false ) || Boolean.FALSE.equals( VFSUtils.exists( sf ) )) {
								selVFSOk = false;
								break;
							}
					}
					else
						if (selectionMode == 1)
							for (FileObject sf : selVFS)
								if (VFSUtils.isFile( sf, false ) || Boolean.FALSE.equals( VFSUtils.exists( sf ) )) {
									selVFSOk = false;
									break;
								}
			}
			// Final copies so the event-thread lambda can read the results.
			final boolean fileOk = selFileOk;
			final boolean vfsOk = selVFSOk;
			SwingUtilities.invokeLater( () -> {
				// A newer updateButtons call started after this one, so its result is applied
				// instead.
				if (generation != updateGeneration.get())
					return;
				// Only the selected tab's result counts, and nextPage decides between Next and
				// Finish, so at most one of the two is enabled.
				parent.setEnabledNext( ((tabbedPane.getSelectedIndex() == 0 && fileOk) || (tabbedPane.getSelectedIndex() == 1 && vfsOk)) && nextPage != null );
				parent.setEnabledFinish( ((tabbedPane.getSelectedIndex() == 0 && fileOk) || (tabbedPane.getSelectedIndex() == 1 && vfsOk)) && nextPage == null );
			} );
		}
	}

	//***************************************************************************************************************************

	public void setConnections( Vector connections ) {
		vfsPanel.setConnections( connections );
	}

	public Vector getConnections() {
		return vfsPanel.getConnections();
	}

	public void setSelectedConnection( VFSConnection sel ) {
		vfsPanel.selectConnection( sel );
	}

	public VFSConnection getSelectedConnection() {
		return vfsPanel.getSelectedConnection();
	}

	public void setDockingManager( DockingManager dockingManager ) {
		vfsPanel.setDockingManager( dockingManager );
	}

	public void setStatusBar( StatusBar statusBar ) {
		// The same status bar goes to both panels, as progress holder and status reporter.
		fileSystemPanel.setProgressHolder( statusBar );
		vfsPanel.setStatusReporter( statusBar );
	}

	// ChangeListener

	public void stateChanged( ChangeEvent evt ) {
		// Tab changes can fire before pageAdded sets the parent, and then nothing is refreshed.
		if (parent != null) {
			parent.updatePageIcon();
			updateButtons();
		}
	}

	/**
	 * Builds tab 0 with the local panel and tab 1 with the VFS panel, each padded inside a
	 * borderless scroll pane.
	 */
	private void initComponents() {
		tabbedPane = new JTabbedPane();
		JScrollPane scrollPaneFile = new JScrollPane();
		JPanel panelFile = new JPanel();
		fileSystemPanel = new FileSystemPanel();
		JScrollPane scrollPaneVFS = new JScrollPane();
		JPanel panelVFS = new JPanel();
		vfsPanel = new VfsPanel();

		//======== this ========
		setBorder(new EmptyBorder(10, 0, 0, 0));
		setName("this");
		setLayout(new BorderLayout(10, 10));

		//======== tabbedPane ========
		{
			tabbedPane.setName("tabbedPane");
		}

		//======== scrollPaneFile ========
		{
			scrollPaneFile.setViewportBorder(null);
			scrollPaneFile.setBorder(null);
			scrollPaneFile.setName("scrollPaneFile");

			//======== panelFile ========
			{
				panelFile.setBorder(new EmptyBorder(10, 10, 10, 10));
				panelFile.setName("panelFile");
				panelFile.setLayout(new BorderLayout());

				//---- fileSystemPanel ----
				fileSystemPanel.setName("fileSystemPanel");
				panelFile.add(fileSystemPanel, BorderLayout.CENTER);
			}
			scrollPaneFile.setViewportView(panelFile);
		}
		tabbedPane.addTab("File System", scrollPaneFile);

		//======== scrollPaneVFS ========
		{
			scrollPaneVFS.setViewportBorder(null);
			scrollPaneVFS.setBorder(null);
			scrollPaneVFS.setName("scrollPaneVFS");

			//======== panelVFS ========
			{
				panelVFS.setBorder(new EmptyBorder(10, 10, 10, 10));
				panelVFS.setName("panelVFS");
				panelVFS.setLayout(new BorderLayout());

				//---- vfsPanel ----
				vfsPanel.setName("vfsPanel");
				panelVFS.add(vfsPanel, BorderLayout.CENTER);
			}
			scrollPaneVFS.setViewportView(panelVFS);
		}
		tabbedPane.addTab("Network Files", scrollPaneVFS);
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Attribute changes do not alter the path text, so the buttons stay as they are.
	 */
	public void changedUpdate( DocumentEvent e ) {
	}

	public void insertUpdate( DocumentEvent e ) {
		// Each keystroke starts a new background check; the generation counter keeps only the
		// latest result.
		updateButtons();
	}

	public void removeUpdate( DocumentEvent e ) {
		updateButtons();
	}
}
