package com.lf.commons.wizard.page;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filesystem.VfsPanel;
import com.lf.commons.renderer.DisplayItem;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.vfs2.FileObject;

/**
 * Wizard page for choosing files or directories through a virtual file system panel, with save and
 * open validation of the selection.
 */
public class VFSPage extends JPanel implements ConfigurableUnit, WizardPage, DocumentListener
{
	protected static final URL	IMAGE	= VFSPage.class.getResource("/com/lf/commons/resource/client_network_16.png");
	public static final String	VARIABLE= "SELECTION";

	protected String				title = null;
	protected String				overviewText = null;
	protected ImageIcon				icon = null;
	protected WizardDialog			parent = null;
	protected WizardPage			nextPage = null;
	protected FileObject initialDir = null;
	protected boolean saveMode = false;
	private final AtomicInteger updateGeneration = new AtomicInteger();
	
	VfsPanel vfsPanel;
	
	@Translations
	(
		entries =
		{
			@TranslationEntry(key = "TITLE", value = "Please specify the options"),
			@TranslationEntry(key = "OVERVIEW_TEXT", value = "Options"),
			@TranslationEntry(key = "COLUMN_NAME", value = "Name"),
			@TranslationEntry(key = "COLUMN_DRWX", value = "drwx"),
			@TranslationEntry(key = "COLUMN_SIZE", value = "Size"),
			@TranslationEntry(key = "COLUMN_TYPE", value = "Type"),
			@TranslationEntry(key = "COLUMN_MODIFIED", value = "Modified"),
		}
	)
	public VFSPage()
	{
		initComponents();

		if (Beans.isDesignTime())
			return;

		this.title = CommonsCore.getText(VFSPage.class,"TITLE");
		this.overviewText = CommonsCore.getText(VFSPage.class,"OVERVIEW_TEXT");

		final JTable table = vfsPanel.getFileTable();
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent evt)
			{
				if (evt.getClickCount() == 2)
				{
					if (table.getSelectedRowCount() == 1)
					{
						// The file test may touch the network, so it runs on its own thread
						// instead of the event thread.
						new Thread(() ->
							{
								// Reads the row that is selected when the thread runs, which can
								// differ from the row that was clicked if the selection changed
								// meanwhile.
								final FileObject file = (FileObject) ((DisplayItem) table.getValueAt(table.getSelectedRow(),0)).userObject;
								final int mode = vfsPanel.getSelectionMode2();
								// Double-clicking a single file in a mode that accepts files
								// presses button 4, else button 1, whichever the dialog has
								// enabled; directories are left to the panel.
								if (VFSUtils.isFile(file, false) && (mode == JFileChooser.FILES_ONLY || mode == JFileChooser.FILES_AND_DIRECTORIES) )
									if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
										parent.clickButton(WizardDialog.BUTTON_NEXT);
									else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
										parent.clickButton(WizardDialog.BUTTON_FINISH);
							},"[commons] VFS Finder").start();
					}
				}
			}
		});
		// Every typed change to the path re-evaluates Next and Finish.
		vfsPanel.getPathField().getDocument().addDocumentListener(this);
		vfsPanel.getPathField().addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
					{
						if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
							parent.clickButton(WizardDialog.BUTTON_NEXT);
						else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
							parent.clickButton(WizardDialog.BUTTON_FINISH);
					}
				}
			});
		// Enter in the table and in the path field acts like the double-click: button 4 when
		// enabled, otherwise button 1.
		table.registerKeyboardAction(e ->
			{
				if (parent.isButtonEnabled(WizardDialog.BUTTON_NEXT))
					parent.clickButton(WizardDialog.BUTTON_NEXT);
				else if (parent.isButtonEnabled(WizardDialog.BUTTON_FINISH))
					parent.clickButton(WizardDialog.BUTTON_FINISH);
			},"Enter",KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),WHEN_FOCUSED);
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public String getOverviewText()
	{
		return overviewText;
	}

	@Override
	public ImageIcon getIcon()
	{
		if (icon != null)
			return icon;
		return (ImageIcon) IconCache.getInstance().request(IMAGE.toString());
	}

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public void pageAdded(WizardDialog parent)
	{
		this.parent = parent;
	}

	@Override
	public void pageBecomesShown()
	{
		updateButtons();
	}

	@Override
	public void pageBecomesHidden()
	{
		final StatusBar reporter = vfsPanel.getStatusReporter();
		// Clears any message this page left in a shared status bar when the wizard moves away.
		if (reporter != null)
			reporter.showMessage((String) null);
	}

	@Override
	public void pageIsShowing()
	{
	}

	@Override
	public void pageIsHiding()
	{
	}

	@Override
	public WizardPage getNextPage()
	{
		return nextPage;
	}

	@Override
	public WizardPage[] getPossibleNextPages()
	{
		// Null, not an empty array, when this page ends the wizard.
		if (nextPage != null)
			return new WizardPage[] { nextPage };
		else
			return null;
	}

	@Override
	public Configuration getConfiguration()
	{
		final Configuration configuration = new Configuration();
		FileObject[] selection = vfsPanel.getSelectedFileObjects2();
		// A null selection becomes an empty array, so VARIABLE always holds a String array,
		// possibly of length zero.
		if (selection == null)
			selection = FileObject.EMPTY_ARRAY;
		
		final String[] result = new String[selection.length];
		for (int i = 0; i < selection.length; i++)
			result[i] = selection[i].toString();
		configuration.setObject(VFSPage.VARIABLE, result);
		return configuration;
	}

	/**
	 * Sets the title of this page.
	 *
	 * @param title the pages title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Sets the overview text of this page.
	 *
	 * @param text the overview text
	 */
	public void setOverviewText(String text)
	{
		this.overviewText = text;
	}

	/**
	 * Sets the icon of this page.
	 *
	 * @param icon the new icon
	 */
	public void setIcon(ImageIcon icon)
	{
		this.icon = icon;
	}

	@Override
	public void setNextPage(WizardPage nextPage)
	{
		this.nextPage = nextPage;
	}

	@Override
	public void configureUnit(String reference, Configuration config)
	{
		vfsPanel.configureUnit(reference, config);
	}

	@Override
	public void storeUnit(String reference, Configuration config)
	{
		vfsPanel.storeUnit(reference, config);
	}

	@Override
	public void unitRegistered(Workspace workspace, String id)
	{
	}

	@Override
	public void unitUnregistered(Workspace workspace, String id)
	{
	}

	
	
	
	/**
	 * Returns the types of files that can be selected with this page.
	 *
	 * @return the file filters
	 */
	public FileNameFilter[] getChoosableFileFilters()
	{
		return vfsPanel.getEntryTypes();
	}

	/**
	 * Adds a new file filter, that will be used to filter the files, that can be selected on this page.
	 *
	 * @param filter the new file filter
	 */
	public void addChoosableFileFilter(FileNameFilter filter)
	{
		vfsPanel.addEntryType(filter);
	}

	/**
	 * Removes the given file filter from the list of filter applied, so that it
	 * isn't used anymore to filter this pages file selections.
	 *
	 * @param filter the filter to remove
	 * @return <i>true</i> if removing the filter was successful
	 */
	public boolean removeChoosableFileFilter(FileNameFilter filter)
	{
		return vfsPanel.removeEntryType(filter);
	}

	/**
	 * Removes all file filters.
	 */
	public void resetChoosableFileFilter()
	{
		vfsPanel.clearEntryTypes();
	}

	/**
	 * Gets the 'All File' filter.
	 *
	 * @return the 'All File' filter
	 */
	public FileNameFilter getAcceptAllFileFilter()
	{
		return vfsPanel.getLocalEntryType();
	}

	/**
	 * Checks, whether the 'All File' filter will be used
	 *
	 * @return <i>true</i> if the 'All File' filter will be used
	 */
	public boolean isAcceptAllFileFilterUsed()
	{
		return vfsPanel.hasLocalEntryType();
	}

	/**
	 * Whether to enable the 'All File' file filter.
	 *
	 * @param b if <i>true</i> the filter is enabled
	 */
	public void setAcceptAllFileFilterUsed(boolean b)
	{
		vfsPanel.setLocalEntryTypeEnabled(b);
	}

	/**
	 * Sets the {@link FileNameFilter} of the underlying {@link VfsPanel}.
	 *
	 * @param filter the file filter to set
	 */
	public void setFileFilter(FileNameFilter filter)
	{
		vfsPanel.setSelectedEntryType(filter);
	}

	/**
	 * Gets the {@link FileNameFilter} of the underlying {@link VfsPanel}.
	 *
	 * @return the currently used file filter
	 */
	public FileNameFilter getFileFilter()
	{
		return vfsPanel.getSelectedEntryType();
	}

	/**
	 * Gets the current directory displayed in the underlying {@link VfsPanel}.
	 *
	 * @return the current directory
	 */
	public FileObject getCurrentDirectory()
	{
		return vfsPanel.getCurrentFolder();
	}

	/**
	 * Sets the current directory, which will be displayed in the underlying {@link VfsPanel}.
	 *
	 * @param file the new directory
	 */
	public void setCurrentDirectory(FileObject file)
	{
		vfsPanel.setCurrentFolder(file);
		// The directory is only remembered as initial when the panel actually switched to it; the
		// comparison is by string form, so null equals null.
		if (String.valueOf(getCurrentDirectory()).equals(String.valueOf(file)))
			initialDir = file;
	}

	public void setMultiSelectionEnabled(boolean b)
	{
		vfsPanel.setMultipleSelection(b);
	}

	public boolean isMultiSelectionEnabled()
	{
		return vfsPanel.isMultipleSelection();
	}

	public FileObject[] getSelectedFiles()
	{
		return vfsPanel.getSelectedFileObjects2();
	}

	public FileObject getSelectedFile()
	{
		return vfsPanel.getSelectedFileObject();
	}

	public void setFileSelectionMode(int mode)
	{
		vfsPanel.setSelectionMode2(mode);
	}

	public int getFileSelectionMode()
	{
		return vfsPanel.getSelectionMode2();
	}

	public void setSaveMode(boolean b)
	{
		saveMode = b;
	}

	public boolean getSaveMode()
	{
		return saveMode;
	}

	public VfsPanel getVFSPanel()
	{
		return vfsPanel;
	}


	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		updateButtons();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		updateButtons();
	}

	protected void updateButtons()
	{
		// the file checks may access the network, so they run off the event thread
		if (SwingUtilities.isEventDispatchThread())
		{
			// Re-enters this method on a new thread; each event-thread call starts one more
			// thread, and only the result of the latest call is applied on the event thread.
			updateGeneration.incrementAndGet();
			new Thread(this::updateButtons,"[commons] VFS Page").start();
			return;
		}

		final int generation = updateGeneration.get();
		final FileObject[] files = vfsPanel.getSelectedFileObjects2();
		final int mode = vfsPanel.getSelectionMode2();
		// Without any selection neither Next nor Finish is enabled, in either mode.
		boolean bFiles = files.length > 0;

		// Save mode accepts names that do not exist yet and rejects only existing entries of the
		// wrong kind; an unknown existence result does not reject.
		if (saveMode)
		{
			if (files.length > 0)
			{
				if (mode == JFileChooser.FILES_ONLY)
				{
					for (FileObject f : files)
						if (VFSUtils.isDirectory(f, false) && Boolean.TRUE.equals(VFSUtils.exists(f)))
						{
							bFiles = false;
							break;
						}
				}
				else if (mode == JFileChooser.DIRECTORIES_ONLY)
					for (FileObject f : files)
						if (VFSUtils.isFile(f, false) && Boolean.TRUE.equals(VFSUtils.exists(f)))
						{
							bFiles = false;
							break;
						}
			}
		}
		else
		{
			if (files.length > 0)
			{
				if (mode == JFileChooser.FILES_ONLY)
				{
					for (FileObject f : files)
						if (VFSUtils.isDirectory(f, false) || Boolean.FALSE.equals(VFSUtils.exists(f)))
						{
							bFiles = false;
							break;
						}
				}
				else if (mode == JFileChooser.DIRECTORIES_ONLY)
				{
					for (FileObject f : files)
						if (VFSUtils.isFile(f, false) || Boolean.FALSE.equals(VFSUtils.exists(f)))
						{
							bFiles = false;
							break;
						}
				}
			}
		}

		// Exactly one of Next and Finish can be enabled, chosen by whether a next page was set;
		// parent must be set by pageAdded before the first document change.
		final boolean enabled = bFiles;
		SwingUtilities.invokeLater(() ->
			{
				if (generation != updateGeneration.get())
					return;
				parent.setEnabledNext(enabled && nextPage != null);
				parent.setEnabledFinish(enabled && nextPage == null);
			});
	}

	public void setConnections(Vector connections)
	{
		vfsPanel.setConnections(connections);
	}

	public Vector getConnections()
	{
		return vfsPanel.getConnections();
	}

	public void setSelectedConnection(VFSConnection connection)
	{
		vfsPanel.selectConnection(connection);
	}

	public VFSConnection getSelectedConnection()
	{
		return vfsPanel.getSelectedConnection();
	}

	public void setDockingManager(DockingManager dm)
	{
		vfsPanel.setDockingManager(dm);
	}

	public void setStatusBar(StatusBar statusBar)
	{
		vfsPanel.setStatusReporter(statusBar);
	}

	/**
	 * Builds the components of this page.
	 */
	private void initComponents()
	{
		JScrollPane scrollPane = new JScrollPane();
		JPanel panelSurrounder = new JPanel();
		vfsPanel = new VfsPanel();

		setBorder(new EmptyBorder(10, 10, 10, 10));
		setName("this");
		setLayout(new BorderLayout(10, 10)

			);

		scrollPane.setViewportBorder(null);
		scrollPane.setBorder(null);
		scrollPane.setName("scrollPane");

		panelSurrounder.setBorder(BorderFactory.createEmptyBorder());
		panelSurrounder.setName("panelSurrounder");
		panelSurrounder.setLayout(new BorderLayout()

			);

		vfsPanel.setName("vfsPanel");
		panelSurrounder.add(vfsPanel, BorderLayout.CENTER);

		scrollPane.setViewportView(panelSurrounder);

		add(scrollPane, BorderLayout.CENTER);

	}

}
