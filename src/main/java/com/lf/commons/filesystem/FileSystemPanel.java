/*
 * A Swing file-chooser panel with three areas: a navigation combo and toolbar on top, a
 * five-column file table in the middle, and a selection text field, file-type combo and optional
 * custom component at the bottom. The constructor builds the components and installs a table model
 * that reads this panel's rows array. It routes table selection, buttons, keys and the popup menu
 * to a FileSystemController2, whose listDirectory starts a folder listing and returns a
 * BackgroundWorker for the panel to join. Files queued with setSelectedFile2, setSelectedFiles or
 * showFile2 are matched by name against the rows once a listing finishes, and selected on the
 * event thread. initializeAsync performs the first listing after waiting for the navigation box,
 * trying the configured last folder and then pendingFile. parseSelectedFiles turns the path field
 * text back into files.
 */
package com.lf.commons.filesystem;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.filesys.FileSystemController;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.MemoryMonitorPanel;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.combo.NavigationComboBox;
import com.lf.commons.renderer.DateTableCellRenderer;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.util.StringUtils2;
import com.lf.commons.util.Utils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;

public class FileSystemPanel extends JPanel implements ConfigurableUnit {
	public static final String LAST_PATH_KEY = "lastPath";
	public static final String FILTER_KEY = "filter";
	/**
	 * The catch-all filter instance; the combo is searched for it by identity, so only this exact
	 * object counts as the all-files entry.
	 */
	protected FileNameFilter allFileType = null;
	protected String[] columnNames = null;
	/**
	 * Column value types in display order; FileSystemTableModel returns them by index and the
	 * constructor picks renderers from them.
	 */
	protected Class[] columnClasses = new Class[] { DisplayItem.class, String.class, Long.class, String.class,
			Date.class };
	/**
	 * Current listing, one row per entry, with a DisplayItem in column 0 whose userObject is the
	 * File; the name lookups and the table model read this array directly.
	 */
	protected Object[][] rows = null;
	protected DefaultTreeModel treeModel;
	protected FileSystemController2 handler = null;
	protected JPopupMenu popupMenu;
	/**
	 * One of the three JFileChooser modes accepted by setSelectionMode3; showFile2 preselects a
	 * file only in FILES_ONLY or FILES_AND_DIRECTORIES.
	 */
	protected int selectionMode = JFileChooser.FILES_ONLY;
	protected Component customComponent = null;
	protected StatusBar progressHolder = null;
	protected BackgroundWorker scanThread = null;
	/**
	 * Folder that initializeAsync selects when there is no restored folder or the box did not end
	 * up on it.
	 */
	protected File pendingFile = null;
	/**
	 * Folder restored by configureUnit and selected first by initializeAsync.
	 */
	protected File lastFile = null;
	/**
	 * Files to select after the next listing finishes; they are matched by file name against rows,
	 * not by full path.
	 */
	protected File[] pendingSelection = null;
	/**
	 * Set in the finally block of initializeAsync, so it becomes true even when initialization
	 * threw.
	 */
	protected boolean initialized = false;
	protected NavigationComboBox navigationBox;
	protected JButton buttonUp_I18N;
	protected JButton buttonHome_I18N;
	protected JButton buttonNew_I18N;
	protected JButton buttonDelete_I18N;
	protected JButton buttonRename_I18N;
	protected JTable fileTable;
	private JPanel bottomPanel;
	protected JLabel labelPath_I18N;
	protected JTextField pathField;
	protected JLabel labelType_I18N;
	protected JComboBox typeCombo;
	private JPanel customPanel;

	@Translations(entries = { @TranslationEntry(key = "COLUMN_NAME", value = "Name"),
			@TranslationEntry(key = "COLUMN_DRWX", value = "drwx"),
			@TranslationEntry(key = "COLUMN_SIZE", value = "Size"),
			@TranslationEntry(key = "COLUMN_TYPE", value = "Type"),
			@TranslationEntry(key = "COLUMN_MODIFIED", value = "Modified") })
	public FileSystemPanel() {
		// initComponents runs even at design time so a GUI builder gets the full layout;
		// everything after the check wires runtime behaviour only.
		initComponents();

		if (Beans.isDesignTime())
			return;

		CommonsCore.registerObject(this, FileSystemPanel.class);

		allFileType = FileNameFilter.createAllFilesFilter(true);
		resetFileTypes();

		handler = new FileSystemController2(this);

		columnNames = new String[] { CommonsCore.getText(FileSystemPanel.class, "COLUMN_NAME"), //$NON-NLS-1$
				CommonsCore.getText(FileSystemPanel.class, "COLUMN_DRWX"), //$NON-NLS-1$
				CommonsCore.getText(FileSystemPanel.class, "COLUMN_SIZE"), //$NON-NLS-1$
				CommonsCore.getText(FileSystemPanel.class, "COLUMN_TYPE"), //$NON-NLS-1$
				CommonsCore.getText(FileSystemPanel.class, "COLUMN_MODIFIED") }; //$NON-NLS-1$
		// Zero rows but the full column count, so the table stays empty until a listing replaces
		// this array.
		rows = new Object[0][columnNames.length];

		FileSystemTableModel tableModel = new FileSystemTableModel(this);
		try {
			// setModel rebuilds the column model from the new model, which is why the preferred
			// widths are set again below, after this call.
			Runnable runnable = () -> fileTable.setModel(tableModel);
			if (SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			} else {
				// invokeAndWait makes sure the model is installed before the column setup below
				// runs when the panel is built off the event thread.
				SwingUtilities.invokeAndWait(runnable);
			}
		} catch (Exception ex) {
			// nop
		}

		fileTable.getColumnModel().getColumn(0).setPreferredWidth(185);
		fileTable.getColumnModel().getColumn(1).setPreferredWidth(45);
		fileTable.getColumnModel().getColumn(2).setPreferredWidth(65);
		fileTable.getColumnModel().getColumn(3).setPreferredWidth(120);
		fileTable.getColumnModel().getColumn(4).setPreferredWidth(120);

		FileTableCellRenderer2 renderer = new FileTableCellRenderer2();
		// Registers the file renderer for every column class except Date, here DisplayItem, String
		// and Long; Date gets the date renderer below.
		for (int i = 0; i < fileTable.getColumnCount(); ++i) {
			if (fileTable.getColumnClass(i) != Date.class) {
				fileTable.setDefaultRenderer(fileTable.getColumnClass(i), renderer);
			}
		}
		// The locale name comes from a StatusBar translation, so the full date-time format follows
		// the translated text rather than the JVM default.
		Locale locale = new Locale(CommonsCore.getText(StatusBar.class, "DATE_TIME_LOCALE")); //$NON-NLS-1$
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm"); //$NON-NLS-1$
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
		DateTableCellRenderer dateRenderer = new DateTableCellRenderer(simpleFormat, format);
		fileTable.setDefaultRenderer(Date.class, dateRenderer);

		fileTable.setShowGrid(false);
		fileTable.setIntercellSpacing(new Dimension(0, 0));

		fileTable.getSelectionModel().addListSelectionListener(handler);

		// Reordering stays off so view column 0 is always the DisplayItem column that
		// getSelectedFiles2 reads.
		fileTable.getTableHeader().setReorderingAllowed(false);

		FileTableMouseAdapter mouseAdapter = new FileTableMouseAdapter(this);
		fileTable.addMouseListener(mouseAdapter);

		buttonUp_I18N.addActionListener(handler);
		buttonHome_I18N.addActionListener(handler);
		buttonNew_I18N.addActionListener(handler);
		buttonDelete_I18N.addActionListener(handler);
		buttonRename_I18N.addActionListener(handler);

		KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		// Delete reuses the delete button's action command, so the handler receives the same
		// command as a click; WHEN_IN_FOCUSED_WINDOW fires it while the window has focus, not only
		// the table.
		fileTable.registerKeyboardAction(handler, buttonDelete_I18N.getActionCommand(), deleteKey,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke rescanKey = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
		// F5 sends the plain "rescan" command to the same handler.
		fileTable.registerKeyboardAction(handler, "rescan", rescanKey, JComponent.WHEN_IN_FOCUSED_WINDOW); //$NON-NLS-1$

		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(handler);
		GuiUtils.attachPopupMenu(fileTable, popupMenu);
	}

	public FileNameFilter[] getFileTypes() {
		// Every combo item is cast, so only FileNameFilter instances may be added; the array keeps
		// the combo order.
		int count = typeCombo.getItemCount();
		FileNameFilter[] os = new FileNameFilter[count];
		for (int i = 0; i < count; ++i) {
			os[i] = (FileNameFilter) typeCombo.getItemAt(i);
		}
		return os;
	}

	public void addFileType(FileNameFilter filter) {
		typeCombo.addItem(filter);
	}

	public boolean removeFileType(FileNameFilter filter) {
		// Compares item counts because removeItem returns nothing; true only when an item was
		// actually removed.
		int before = typeCombo.getItemCount();
		typeCombo.removeItem(filter);
		return before > typeCombo.getItemCount();
	}

	public void resetFileTypes() {
		// Leaves exactly one entry, the all-files filter, at index 0.
		typeCombo.removeAllItems();
		setAllFileTypeEnabled(true);
	}

	public FileNameFilter getAllFileType() {
		return allFileType;
	}

	public boolean containsAllFileType() {
		int count = typeCombo.getItemCount();
		for (int i = 0; i < count; ++i) {
			// Identity check: an equal but distinct filter does not count.
			if (typeCombo.getItemAt(i) == allFileType)
				return true;
		}
		return false;
	}

	public void setAllFileTypeEnabled(boolean enabled)
	{
		boolean has = containsAllFileType();
		// Does nothing when the entry is already in the wanted state; adding appends it to the end
		// of the combo.
		if (enabled && !has) {
			typeCombo.addItem(allFileType);
		} else if (!enabled && has) {
			typeCombo.removeItem(allFileType);
		}
	}

	public void setSelectedFileType(FileNameFilter filter) {
		// Skips the combo call when the same instance is already selected.
		if (filter == getSelectedFileType())
			return;
		typeCombo.setSelectedItem(filter);
	}

	public FileNameFilter getSelectedFileType() {
		return (FileNameFilter) typeCombo.getSelectedItem();
	}

	public File getCurrentFolder() {
		return navigationBox.getSelectedFolder();
	}

	public void setPendingFile(File file) {
		pendingFile = file;
	}

	public void setMultiSelectionEnabled(boolean b) {
		// Cleared first so switching to single mode cannot leave several rows selected.
		fileTable.clearSelection();
		int mode = ListSelectionModel.SINGLE_SELECTION;
		if (b) {
			mode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
		}
		fileTable.getSelectionModel().setSelectionMode(mode);
	}

	public boolean isMultiSelectionEnabled() {
		return (fileTable.getSelectionModel().getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	protected File[] getSelectedFiles2() {
		int[] selRows = fileTable.getSelectedRows();
		File[] files = new File[selRows.length];
		for (int i = 0; i < selRows.length; ++i) {
			// getSelectedRows and getValueAt both use view row indexes, so they match; column 0
			// holds the DisplayItem wrapping the File.
			files[i] = (File) ((DisplayItem) fileTable.getValueAt(selRows[i], 0)).userObject;
		}
		return files;
	}

	/**
	 * since {@link #setSelectedFiles(File[])} the user can set the selection
	 * explicitly via the {@link #pathField}. Therefore, this method has to
	 * consider both cases - if the panel is in multi selection mode and if not.
	 * 
	 * @return an array of the selected files - empty array if no files are
	 *         selected
	 */
	public File[] parseSelectedFiles() {
		String tmp = pathField.getText().trim();
		// Whitespace-only text gives an empty array; so does a missing current folder below, even
		// when the text is an absolute path.
		if (tmp.isEmpty())
			return new File[0];
		File f = new File(tmp);
		File current = getCurrentFolder();
		if (current == null)
			return new File[0];

		if (!isMultiSelectionEnabled()) {
			// An absolute path is used as is, whether it exists or not; other text is resolved
			// against the current folder, so "a.txt" in /home/u becomes /home/u/a.txt.
			if (f.isAbsolute()) {
				return new File[] { f };
			} else {
				return new File[] { new File(current + File.separator + tmp) };
			}
		} else {
			// In multi mode, text that does not start with a quote is taken as one path and
			// resolved as in single mode.
			if (!tmp.startsWith("\"")) { //$NON-NLS-1$
				if (f.isAbsolute()) {
					return new File[] { f };
				} else {
					return new File[] { new File(current + File.separator + tmp) };
				}
			} else {
				// split at the quoted parts and generate files from that
				Vector<String> parts = StringUtils2.findAll(tmp, "(\"[^\"]+\")"); //$NON-NLS-1$
				int size = parts.size();
				File[] files = new File[size];
				for (int i = 0; i < size; ++i) {
					String ts = parts.elementAt(i).replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
					File file = new File(ts);
					if (file.isAbsolute()) {
						files[i] = file;
					} else {
						files[i] = new File(current + File.separator + ts);
					}
				}
				return files;
			}
		}
	}

	public File getSelectedFile() {
		// In multi mode this logs a warning and returns null rather than picking one of the files.
		if (isMultiSelectionEnabled()) {
			CommonsCore.logMessage(Level.WARNING, "Multiple selection is enabled, so use getSelectedFiles() instead!"); //$NON-NLS-1$
			return null;
		}
		File[] files = parseSelectedFiles();
		// Single-mode parsing yields zero or one file, so null here means empty text or no current
		// folder.
		if (files.length == 1) {
			return files[0];
		}
		return null;
	}

	/**
	 * remembers the given files to be selected once the folder listing is loaded
	 */
	public void setSelectedFiles(File[] files) {
		if (!isMultiSelectionEnabled()) {
			CommonsCore.logMessage(Level.WARNING, "Multiple selection is disabled, so use setSelectedFile() instead!"); //$NON-NLS-1$
			return;
		}
		// Null or empty input changes nothing, not even the current table selection.
		if (files == null || files.length == 0)
			return;
		// The current selection is dropped now; the new files are applied only after the next
		// listing.
		fileTable.getSelectionModel().clearSelection();
		// Only the first file's parent is checked; all files are later matched by name in
		// whichever folder gets listed.
		File folder = files[0].getParentFile();
		if (folder == null)
			return;

		pendingSelection = files;
	}

	/**
	 * remembers the given file to be selected once the folder listing is loaded
	 */
	public void setSelectedFile2(File file) {
		// Works in either selection mode; a file without a parent, such as a root, is ignored.
		// Nothing is selected until showFolder2 or initializeAsync lists a folder.
		File folder = file.getParentFile();
		if (folder == null)
			return;
		pendingSelection = new File[] { file };
	}

	private int indexOfFile(File file) {
		for (int i = 0; i < rows.length; ++i) {
			if (((DisplayItem) rows[i][0]).userObject.equals(file)) {
				return i;
			}
		}
		return -1;
	}

	private int indexOfName(String name) {
		for (int i = 0; i < rows.length; ++i) {
			// Returns the first row whose file name equals name, or -1; folders are not compared,
			// so a same-named file in the listed folder matches.
			if (((File) ((DisplayItem) rows[i][0]).userObject).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public void setSelectionMode3(int mode) {
		// Any value other than the three JFileChooser modes throws IllegalArgumentException and
		// leaves the mode unchanged.
		if (mode != JFileChooser.FILES_ONLY && mode != JFileChooser.FILES_AND_DIRECTORIES
				&& mode != JFileChooser.DIRECTORIES_ONLY)
			throw new IllegalArgumentException();
		selectionMode = mode;
	}

	public int getSelectionMode3() {
		return selectionMode;
	}

	public JTable getFileTable() {
		return fileTable;
	}

	public JTextField getPathField() {
		return pathField;
	}

	@Override
	public void configureUnit(String name, Configuration config) {
		// The key strings equal the component names given to the table and combo in
		// initComponents.
		ComponentStateUtils.restoreTable(name, config, fileTable, "tableFiles"); //$NON-NLS-1$
		ComponentStateUtils.restoreComboBoxIndex(name, config, typeCombo, "comboBoxType"); //$NON-NLS-1$
		try {
			// The key is the unit name plus ":lastPath", e.g. "open:lastPath"; a missing or
			// unreadable value leaves lastFile as it was. Only initializeAsync reads lastFile, so
			// this has to run before that read.
			lastFile = new File((String) config.getObject(name + ":" + LAST_PATH_KEY, String.class)); //$NON-NLS-1$
		} catch (Exception ex) {
			// nop
		}
	}

	@Override
	public void storeUnit(String name, Configuration config) {
		ComponentStateUtils.saveTable(name, config, fileTable, "tableFiles"); //$NON-NLS-1$
		try {
			// With no folder selected this throws and is swallowed, so no path is stored; the
			// combo index below is still saved.
			config.setObject(name + ":" + LAST_PATH_KEY, navigationBox.getSelectedFolder().getAbsolutePath()); //$NON-NLS-1$
		} catch (Exception ex) {
			// nop
		}
		ComponentStateUtils.saveComboBoxIndex(name, config, typeCombo, "comboBoxType"); //$NON-NLS-1$
	}

	@Override
	public void unitRegistered(Workspace controller, String name) {
		// nop
	}

	@Override
	public void unitUnregistered(Workspace controller, String name) {
		// nop
	}

	public JTable getTable() {
		return fileTable;
	}

	public int getMode() {
		return selectionMode;
	}

	/**
	 * adds the given component to the extra panel maybe on the right side every
	 * time.
	 * 
	 * @param beside
	 *            indicates, if it should be placed beside the file-type-combobox
	 */
	public void setCustomComponent(Component comp, boolean beside) {
		customComponent = comp;
		// The old component goes even when comp is null; the emptied panel then stays where it
		// was.
		customPanel.removeAll();
		if (customComponent != null) {
			// Removed and added again so the new TableLayout constraints take effect.
			bottomPanel.remove(customPanel);
			if (beside) {
				// beside puts it in column 1 of row 2, under the type combo; otherwise it spans
				// both columns of row 2, label column included.
				bottomPanel.add(customPanel, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL,
						TableLayoutConstraints.FULL));
			} else {
				bottomPanel.add(customPanel, new TableLayoutConstraints(0, 2, 1, 2, TableLayoutConstraints.FULL,
						TableLayoutConstraints.FULL));
			}

			customPanel.add(customComponent, BorderLayout.CENTER);
		}
		doLayout();
	}

	public Component getCustomComponent() {
		return customComponent;
	}

	/**
	 * Adds a panel above the chooser, or beneath it when <code>below</code> is set.
	 */
	public void addPanel(JPanel panel, boolean below) {
		TableLayout layout = (TableLayout) getLayout();
		// Row 0 pushes the existing rows down; below uses the current row count, e.g. 3 for the
		// initial layout, which appends a new last row.
		int row = below ? layout.getNumRow() : 0;
		layout.insertRow(row, TableLayout.PREFERRED);
		// Column 0 is the layout's only column, so the panel gets the full width.
		add(panel, new TableLayoutConstraints(0, row, 0, row, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		revalidate();
	}

	public void setProgressHolder(StatusBar comp) {
		progressHolder = comp;
		if (progressHolder != null) {
			MemoryMonitorPanel memoryController = progressHolder.getMemoryController();
			// Sets the memory monitor's cancel threshold to 100 and takes its GC button out of its
			// parent; a null holder only clears the reference.
			memoryController.setCancelThreshold(100);
			Container p = memoryController.getGcButton().getParent();
			if (p != null) {
				p.remove(memoryController.getGcButton());
			}
		}
	}

	public StatusBar getProgressHolder() {
		return progressHolder;
	}

	public void showFile2(File file, boolean select) {
		// check sanity
		if (file == null || !file.exists() || !file.isFile())
			return;
		CommonsCore.logWithPrefix(Level.CONFIG, "showFile() " + file); //$NON-NLS-1$
		if (select) {
			// In DIRECTORIES_ONLY the parent folder is still shown but no file is queued for
			// selection.
			if (selectionMode == JFileChooser.FILES_ONLY || selectionMode == JFileChooser.FILES_AND_DIRECTORIES) {
				pendingSelection = new File[] { file };
			}
		}
		showFolder2(file.getParentFile());
	}

	public void showFolder2(File file) {
		// check sanity
		if (!file.exists() || !file.isDirectory())
			return;
		CommonsCore.logWithPrefix(Level.CONFIG, "showFolder() " + file); //$NON-NLS-1$
		// All navigation work runs on the event thread, at once when already there, otherwise
		// queued without waiting.
		Runnable runnable = () -> {
			try {
				// The handler is detached while the folder is set programmatically so it does not
				// react to this change; the finally block reattaches it even after an exception.
				navigationBox.removeItemListener(handler);
				navigationBox.setSelectedFolder(file, null);

				// The listing is started explicitly because the handler was not listening when the
				// box changed.
				BackgroundWorker worker = handler.listDirectory(true);
				// Joining the worker happens on a separate thread so the event thread is not
				// blocked while the listing runs.
				new Thread(() -> {
					if (worker != null) {
						worker.join();
					}
					// The selection is shown on the event thread, whose listeners update the dialog.
					if (pendingSelection != null && pendingSelection.length >= 1) SwingUtilities.invokeLater(() -> {
						// A single queued file that is not in the listing has its name put into
						// the path field instead; with several files each match is selected,
						// misses are skipped, and the view ends scrolled to the last match.
						if (pendingSelection.length == 1) {
							int idx = indexOfName(pendingSelection[0].getName());
							if (idx == -1) {
								pathField.setText(pendingSelection[0].getName());
								return;
							}
							fileTable.getSelectionModel().setSelectionInterval(idx, idx);
							GuiUtils.scrollRowToVisible(fileTable, idx);
						} else {
							for (File f : pendingSelection) {
								int idx = indexOfName(f.getName());
								if (idx == -1)
									continue;
								fileTable.getSelectionModel().addSelectionInterval(idx, idx);
								GuiUtils.scrollRowToVisible(fileTable, idx);
							}
						}
					});
				}, "[commons] File System Panel Configurator").start(); //$NON-NLS-1$

			} catch (Exception ex) {
				// nop
			} finally {
				navigationBox.addItemListener(handler);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void initializeAsync() {
		// Runs entirely on a new thread, so the sleeps and joins below do not block the event
		// thread.
		Runnable runnable = () -> {
			try {
				try {
					// Disables every child recursively, then re-enables the panel itself; the
					// children stay disabled here.
					GuiUtils.setEnabledRecursive(FileSystemPanel.this, false);
					setEnabled(true);
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					MemoryMonitorPanel memoryController = (progressHolder != null)
							? progressHolder.getMemoryController()
							: null;

					if (memoryController != null) {
						memoryController.resetCancel();
						memoryController.getMemoryBar().setIndeterminate(true);
						// The (%dir%) placeholder is replaced by an empty string, so the message
						// names no folder.
						String msg = CommonsCore.getDefaultTextWithArgs(FileSystemController.class,
								"MSG_READING_FILE_SYSTEM", new String[] { "(%dir%)" }, new String[] { "" }); //$NON-NLS-1$ //$NON-NLS-2$
						progressHolder.showMessage(msg);
					}
				} catch (Exception ex) {
					CommonsCore.logException(ex);
				}
				try {
					// wait until the navigation box is ready
					while (!navigationBox.isLoaded()) {
						Thread.sleep(10);
					}
				} catch (Exception ex) {
					// nop
				}
				// The restored folder is tried first; failures are ignored so a stale path does
				// not stop initialization.
				if (lastFile != null) {
					try {
						navigationBox.setSelectedFolder(lastFile, null);
					} catch (Exception ex) {
						// nop
					}
				}
				GuiUtils.waitForEvents(5000);
				File current = navigationBox.getSelectedFolder();
				// pendingFile is used when nothing was restored or the box did not end on
				// lastFile, e.g. because selecting it failed; if the box shows lastFile,
				// pendingFile is ignored.
				if (pendingFile != null && (lastFile == null || !Utils.nullSafeEquals(current, lastFile))) {
					try {
						navigationBox.setSelectedFolder(pendingFile, null);
					} catch (Exception ex) {
						// nop
					}
				}
				// Listeners are attached only now, so the programmatic selections above do not
				// trigger the handler.
				navigationBox.addItemListener(handler);
				typeCombo.addItemListener(handler);
				// This thread joins the first listing itself, then applies the pending selection
				// with invokeAndWait, using the same rules as showFolder2.
				BackgroundWorker worker = handler.listDirectory(true);
				if (worker != null) {
					worker.join();
				}
				// The selection is shown on the event thread, whose listeners update the dialog.
				if (pendingSelection != null && pendingSelection.length >= 1) SwingUtilities.invokeAndWait(() -> {
					if (pendingSelection.length == 1) {
						int idx = indexOfName(pendingSelection[0].getName());
						if (idx == -1) {
							pathField.setText(pendingSelection[0].getName());
							return;
						}
						fileTable.getSelectionModel().setSelectionInterval(idx, idx);
						GuiUtils.scrollRowToVisible(fileTable, idx);
					} else {
						for (File f : pendingSelection) {
							int idx = indexOfName(f.getName());
							if (idx == -1)
								continue;
							fileTable.getSelectionModel().addSelectionInterval(idx, idx);
							GuiUtils.scrollRowToVisible(fileTable, idx);
						}
					}
				});
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			} finally {
				// Set in finally, so isInitialized turns true even after an exception.
				initialized = true;
			}
		};
		new Thread(runnable, "[commons] File System Panel Initializer").start(); //$NON-NLS-1$
	}

	private void initComponents() {
		JPanel panel2 = new JPanel();
		navigationBox = new NavigationComboBox();
		JToolBar toolBar = new JToolBar();
		buttonUp_I18N = new JButton();
		buttonHome_I18N = new JButton();
		buttonNew_I18N = new JButton();
		buttonDelete_I18N = new JButton();
		buttonRename_I18N = new JButton();
		JScrollPane scrollPane2 = new JScrollPane();
		fileTable = new JTable();
		bottomPanel = new JPanel();
		labelPath_I18N = new JLabel();
		pathField = new JTextField();
		labelType_I18N = new JLabel();
		typeCombo = new JComboBox();
		customPanel = new JPanel();

		// ======== this ========
		setBorder(BorderFactory.createEmptyBorder());
		setName("this"); //$NON-NLS-1$
		// One column, three rows: the navigation bar, the table filling the remaining height, and
		// the bottom panel.
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED }, }));
		((TableLayout) getLayout()).setHGap(10);

		// ======== panel2 ========
		{
			panel2.setBorder(new EmptyBorder(0, 0, 7, 0));
			panel2.setName("panel2"); //$NON-NLS-1$
			panel2.setLayout(new TableLayout(new double[][] { { TableLayout.FILL, TableLayout.PREFERRED }, { TableLayout.PREFERRED }, }));
			((TableLayout) panel2.getLayout()).setHGap(5);
			((TableLayout) panel2.getLayout()).setVGap(5);

			// ---- navigationBox ----
			navigationBox.setName("comboBoxNavi"); //$NON-NLS-1$
			panel2.add(navigationBox, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
					TableLayoutConstraints.CENTER));

			// ======== toolBar ========
			{
				toolBar.setFloatable(false);
				toolBar.setName("toolBar"); //$NON-NLS-1$

				// ---- buttonUp_I18N ----
				buttonUp_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/nav_up_blue_16.png"))); //$NON-NLS-1$
				buttonUp_I18N.setToolTipText("Go one directory level up"); //$NON-NLS-1$
				buttonUp_I18N.setActionCommand("up"); //$NON-NLS-1$
				buttonUp_I18N.setName("buttonUp_I18N"); //$NON-NLS-1$
				toolBar.add(buttonUp_I18N);

				// ---- buttonHome_I18N ----
				buttonHome_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/home_16.png"))); //$NON-NLS-1$
				buttonHome_I18N.setToolTipText("Go to the user's home directory"); //$NON-NLS-1$
				buttonHome_I18N.setActionCommand("home"); //$NON-NLS-1$
				buttonHome_I18N.setName("buttonHome_I18N"); //$NON-NLS-1$
				toolBar.add(buttonHome_I18N);

				// ---- buttonNew_I18N ----
				buttonNew_I18N.setToolTipText("Create new directory"); //$NON-NLS-1$
				buttonNew_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_add_16.png"))); //$NON-NLS-1$
				buttonNew_I18N.setName("buttonNew_I18N"); //$NON-NLS-1$
				toolBar.add(buttonNew_I18N);

				// ---- buttonDelete_I18N ----
				buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png"))); //$NON-NLS-1$
				buttonDelete_I18N.setToolTipText("Delete the selected entries"); //$NON-NLS-1$
				buttonDelete_I18N.setActionCommand("delete"); //$NON-NLS-1$
				buttonDelete_I18N.setName("buttonDelete_I18N"); //$NON-NLS-1$
				toolBar.add(buttonDelete_I18N);

				// ---- buttonRename_I18N ----
				buttonRename_I18N.setToolTipText("Renames the selected entry"); //$NON-NLS-1$
				buttonRename_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_edit_16.png"))); //$NON-NLS-1$
				buttonRename_I18N.setActionCommand("rename"); //$NON-NLS-1$
				buttonRename_I18N.setName("buttonRename_I18N"); //$NON-NLS-1$
				toolBar.add(buttonRename_I18N);
			}
			panel2.add(toolBar, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
		}
		add(panel2, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// ======== scrollPane2 ========
		{
			scrollPane2.setName("scrollPane2"); //$NON-NLS-1$

			// ---- fileTable ----
			fileTable.setModel(new FileTableModel2(this, new Object[][] {}, new String[] { "Name", "drwx", "Size", "Type", "Modified" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			TableColumnModel columnModel2 = fileTable.getColumnModel();
			columnModel2.getColumn(0).setPreferredWidth(100);
			columnModel2.getColumn(1).setPreferredWidth(30);
			columnModel2.getColumn(2).setPreferredWidth(65);
			columnModel2.getColumn(3).setPreferredWidth(80);
			columnModel2.getColumn(4).setPreferredWidth(80);
			// With auto-resize off, columns keep their widths and the scroll pane scrolls
			// horizontally when they are wider than the view.
			fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// A zero preferred viewport lets the FILL row alone set the table's height instead of
			// the table's own preferred size.
			fileTable.setPreferredScrollableViewportSize(new Dimension(0, 0));
			fileTable.setName("tableFiles"); //$NON-NLS-1$
			scrollPane2.setViewportView(fileTable);
		}
		add(scrollPane2, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

		// ======== bottomPanel ========
		{
			bottomPanel.setBorder(new EmptyBorder(7, 0, 0, 0));
			bottomPanel.setName("panelBottom"); //$NON-NLS-1$
			// Two columns (labels, fields) and three rows; row 2 is the slot setCustomComponent
			// moves customPanel within.
			bottomPanel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.FILL },
					{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED }, }));
			((TableLayout) bottomPanel.getLayout()).setHGap(5);
			((TableLayout) bottomPanel.getLayout()).setVGap(4);

			// ---- labelPath_I18N ----
			labelPath_I18N.setText("Selection:"); //$NON-NLS-1$
			labelPath_I18N.setName("labelPath_I18N"); //$NON-NLS-1$
			bottomPanel.add(labelPath_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL,
					TableLayoutConstraints.CENTER));

			// ---- pathField ----
			pathField.setName("textFieldPath"); //$NON-NLS-1$
			bottomPanel.add(pathField, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

			// ---- labelType_I18N ----
			labelType_I18N.setText("File type:"); //$NON-NLS-1$
			labelType_I18N.setName("labelType_I18N"); //$NON-NLS-1$
			bottomPanel.add(labelType_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL,
					TableLayoutConstraints.FULL));

			// ---- typeCombo ----
			typeCombo.setName("comboBoxType"); //$NON-NLS-1$
			bottomPanel.add(typeCombo, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			// ======== customPanel ========
			{
				customPanel.setName("panelCustom"); //$NON-NLS-1$
				// BorderLayout because setCustomComponent adds the component at CENTER.
				customPanel.setLayout(new BorderLayout());
			}
			// The default slot matches the beside case of setCustomComponent.
			bottomPanel.add(customPanel, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(bottomPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	}
}
