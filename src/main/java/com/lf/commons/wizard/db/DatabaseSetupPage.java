/*
 * A wizard page that configures one database connection and shows the outcome in a log text area
 * and a hint panel. The connection is either passed in through setDatabaseConnection or, when the
 * page follows a FileSystemPage, imported from that file's XML in pageAdded. Each time the page is
 * showing, pageIsShowing runs a background worker that either makes sure the embedded Derby
 * database is running or runs a connection check task. The worker sets the shared success flag,
 * which drives the Finish button, getSuccess and getConfiguration. setDatabaseManager must be
 * called before pageAdded and pageIsShowing, because both use dbManager.
 */
package com.lf.commons.wizard.db;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.DatabaseConnection;
import com.lf.commons.db.DatabaseManager;
import com.lf.commons.db.derby.DerbyEmbeddedConnector;
import com.lf.commons.dialog.DatabaseConnectionDialog;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileUtils;
import com.lf.commons.tasks.BackgroundTask;
import com.lf.commons.tasks.ConnectionCheckTasks;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.ui.IconCache;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.util.Utils;
import com.lf.commons.wizard.DatabaseWizard;
import com.lf.commons.wizard.WizardDialog;
import com.lf.commons.wizard.WizardPage;
import com.lf.commons.wizard.page.FileSystemPage;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.io.File;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class DatabaseSetupPage extends JPanel implements ConfigurableUnit, WizardPage
{
	/**
	 * Icon resource that getIcon looks up in IconCache, using the URL's string form as the key.
	 */
	private static final URL IMAGE = DatabaseSetupPage.class.getResource("/com/lf/commons/resource/magic-wand_16.png");
	
	/**
	 * Set by pageAdded; while it is null, updateDialogButtons and pageIsShowing return at once.
	 */
	WizardDialog parent = null;
	/**
	 * Set only through setNextPage; null marks this as the last page, which disables Next and lets
	 * Finish depend on success alone.
	 */
	private WizardPage nextPage = null;
	
	DatabaseManager dbManager = null;
	/**
	 * Written by reset and by the worker thread, and read by updateDialogButtons, getConfiguration
	 * and getSuccess.
	 */
	boolean success = false;
	/**
	 * Holds the worker started by pageIsShowing; its finally block and reset set it back to null.
	 */
	BackgroundWorker worker = null;
	/**
	 * Null means there is nothing to check: reset, a failed import or a duplicate connection name
	 * all leave it null, and pageIsShowing then does nothing.
	 */
	DatabaseConnection dbConn = null;

	@Translations(entries =
	{
		@TranslationEntry(key = "TITLE",							value = "The chosen database is being configured here"),
		@TranslationEntry(key = "OVERVIEW_TEXT",					value = "Configuring database"),
		@TranslationEntry(key = "HINT_CONFIGURING",					value = "Please wait while the database is being configured..."),
		@TranslationEntry(key = "HINT_SUCCESS",						value = "The database has been configured successfully. Click \"Finish\" now to close this dialog and let the application create a new session for you (optional)."),
		@TranslationEntry(key = "HINT_ERROR",						value = "Error: the database could not be configured due to errors.\nPlease go back and try again with modified settings."),
		@TranslationEntry(key = "MSG_START_EMBEDDED",				value = "Starting embedded database..."),
		@TranslationEntry(key = "MSG_START_EMBEDDED_OK",			value = "OK"),
		@TranslationEntry(key = "MSG_START_EMBEDDED_ERROR",			value = "failed!"),
		@TranslationEntry(key = "MSG_IMPORT_DEF",					value = "Loading connection file %file%..."),
		@TranslationEntry(key = "MSG_IMPORT_DEF_OK",				value = "OK"),
		@TranslationEntry(key = "MSG_IMPORT_DEF_ERROR",				value = "failed!"),
		@TranslationEntry(key = "MSG_IMPORT_DEF_EXISTS",			value = "Sorry, a connection %name% does already exist"),
		@TranslationEntry(key = "MSG_EMBEDDED_RUNNING",				value = "Embedded database is already running, good")
	} )
	public DatabaseSetupPage()
	{
		// Components are built before the design-time return, so the panel can still be laid out
		// inside the IDE.
		initComponents();
		
		// Check to see whether we are being initialized in the IDE
		if (Beans.isDesignTime()) return;
		
		// Get any text
		CommonsCore.registerObject(this, DatabaseSetupPage.class);
		
		// Dialog buttons
		updateDialogButtons();
	}

	/**
	 * Needed before an import in pageAdded and before the worker runs, since both call methods on
	 * it without a null check.
	 */
	public void setDatabaseManager(DatabaseManager dbManager)
	{
		this.dbManager = dbManager;
	}
	
	public void setDatabaseConnection(DatabaseConnection dbConn)
	{
		// Null is refused here because null is kept as the "nothing to check" state used by reset
		// and failed imports.
		if (dbConn == null) throw new NullPointerException();
		this.dbConn = dbConn;
	}
	
	public DatabaseConnection getDatabaseConnection()
	{
		return dbConn;
	}
	
	@Override
	public String getTitle()
	{
		return CommonsCore.getText(DatabaseSetupPage.class, "TITLE");
	}
	
	@Override
	public String getOverviewText()
	{
		return CommonsCore.getText(DatabaseSetupPage.class, "OVERVIEW_TEXT");
	}
	
	@Override
	public ImageIcon getIcon()
	{
		return (ImageIcon)IconCache.getInstance().request( IMAGE.toString() );
	}
	
	@Override
	public Component getComponent()
	{
		return this;
	}
	
	/**
	 * Stores the dialog and, when the previous page is a FileSystemPage, imports the chosen file
	 * at once. The parent is cast to DatabaseWizard to reach its import page. The file's XML is
	 * read into a fresh Configuration, and a DatabaseConnection is built with an ID taken from
	 * dbManager. On any exception, or when the file's connection name equals an existing
	 * connection's name, dbConn becomes null and the error hint is shown.
	 */
	@Override
	public void pageAdded(WizardDialog parent)
	{
		// Store the wizard dialog
		this.parent = parent;
		
		// We should have selected a file
		if (this.parent.getPreviousPage() instanceof FileSystemPage)
		{
			File selectedFile = ((DatabaseWizard)parent).getImportPage().getSelectedFile();
			
			// Reset
			reset();
			
			// We update the status (and the log locally)
			CommonsCore.logWithPrefix(Level.INFO, "Loading new database connection from file " + selectedFile);
			// Written as a part with no line separator, so the OK or failed text that follows ends
			// the same log line, e.g. "Loading connection file x.xml...OK".
			setMessagePart( CommonsCore.getDefaultTextWithArgs(DatabaseSetupPage.class, "MSG_IMPORT_DEF", new String [] {"(%file%)"}, new String [] {FileUtils.getDisplayName(selectedFile)}) );
			
			// Load it
			Configuration configuration = new Configuration();
			String uniqueDatabaseConnectionID = dbManager.getUniqueDatabaseConnectionID();
			boolean importOk = true;
			try
			{
				configuration.readXML(selectedFile);
				dbConn = new DatabaseConnection(uniqueDatabaseConnectionID, configuration, dbManager);
				// The imported connection is made writable.
				dbConn.setReadOnly(false);
			}
			catch (Exception e)
			{
				CommonsCore.logException(e);
				importOk = false;
				dbConn = null;
			}
			
			// Import okay?
			if (importOk)
			{
				setMessageLine(CommonsCore.getText(DatabaseSetupPage.class, "MSG_IMPORT_DEF_OK"));
				
				// Check the connection name
				String connectionName = configuration.getObject("VAR_CONNECTION_NAME", String.class, "");
				// A file without VAR_CONNECTION_NAME yields the empty string, and that is compared
				// like any other name.
				DatabaseConnection [] allDatabaseConnection = dbManager.getAllDatabaseConnection();
				for (DatabaseConnection connection : allDatabaseConnection)
				{
					// The match is exact and case-sensitive; the first match ends the import.
					if (connection.getName(" ").equals(connectionName))
					{
						setMessageLine(CommonsCore.getDefaultTextWithArgs(DatabaseSetupPage.class, "MSG_IMPORT_DEF_EXISTS", new String [] {"(%name%)"}, new String [] {connectionName}));
						labelIcon.setIcon( new ImageIcon(getClass().getResource("/com/lf/commons/resource/warning_32.png")) );
						textPaneHint_I18N.setText(CommonsCore.getText(DatabaseSetupPage.class, "HINT_ERROR"));
						// Dropping the connection here makes pageIsShowing skip the check; success
						// is still false from reset.
						dbConn = null;
						return;
					}
				}
				
				// This icon and hint reflect only the import; the worker in pageIsShowing replaces
				// them with the result of the real check.
				labelIcon.setIcon( new ImageIcon(getClass().getResource("/com/lf/commons/resource/check2_32.png")) );
				textPaneHint_I18N.setText(CommonsCore.getText(DatabaseSetupPage.class, "HINT_SUCCESS"));
			}
			else
			{
				setMessageLine(CommonsCore.getText(DatabaseSetupPage.class, "MSG_IMPORT_DEF_ERROR"));
				labelIcon.setIcon( new ImageIcon(getClass().getResource("/com/lf/commons/resource/warning_32.png")) );
				textPaneHint_I18N.setText(CommonsCore.getText(DatabaseSetupPage.class, "HINT_ERROR"));
			}
		}
	}
	
	@Override
	public void pageBecomesShown()
	{
		updateDialogButtons();
	}
	
	/**
	 * Called from the constructor, pageBecomesShown and the worker's finally block. Finish needs
	 * both no next page and success, e.g. a last page whose check failed offers only Back.
	 */
	final void updateDialogButtons()
	{
		// Only if we are in a dialog
		if (parent == null) return;

		// Back is always possible
		parent.setEnabledBack(true);
		
		// Is there some page following?
		parent.setEnabledNext(nextPage != null);

		// Update the finish button
		parent.setEnabledFinish(nextPage == null && success);
	}
	
	@Override
	public void pageBecomesHidden()
	{}
	
	/**
	 * Whenever the page is showing with both a dialog and a connection, starts a worker that
	 * disables Back, Next and Finish and makes the status bar progress indeterminate while it
	 * runs. The finally block restores the buttons and progress bar and sets the hint to success
	 * or error, whatever happened.
	 */
	@Override
	public void pageIsShowing()
	{
		// Okay?
		if (parent == null || dbConn == null) return;
		
		// Start the background thread that performs this nice task
		worker = BackgroundWorker.createWorker(1, null, new Runnable() {
			@Override
			public void run()
			{
				// What is the current status bar?
				StatusBar statusBar = null;
				// Cleared at the start so that a rerun cannot keep the result of an earlier run.
				success = false;
				try
				{
					statusBar = parent.getStatusBar();
					parent.setEnabledBack(false);
					parent.setEnabledNext(false);
					parent.setEnabledFinish(false);
					if (statusBar != null) statusBar.getMemoryController().getProgressBar().setIndeterminate( true );

					// Do we need an embedded database?
					String connectorType = dbConn.getConnectorType("");
					// The check is by class name; an unset connector type gives "" and goes to the
					// connection check branch.
					if (connectorType.equals(DerbyEmbeddedConnector.class.getName()))
					{
						// Check that it is running
						boolean embeddedRunning = dbManager.isEmbeddedRunning(connectorType);
						if (!embeddedRunning)
						{
							// Try to start it
							setMessagePart( CommonsCore.getText(DatabaseSetupPage.class, "MSG_START_EMBEDDED") );
							// flushEmbedded is called only right after a successful start, not
							// when the server was already running.
							embeddedRunning = dbManager.startEmbedded(connectorType);
							if (embeddedRunning)
							{
								dbManager.flushEmbedded(connectorType);
								setMessageLine( CommonsCore.getText(DatabaseSetupPage.class, "MSG_START_EMBEDDED_OK") );
							}
							else
							{
								setMessageLine( CommonsCore.getText(DatabaseSetupPage.class, "MSG_START_EMBEDDED_ERROR") );
							}
						}
						else
						{
							setMessageLine( CommonsCore.getText(DatabaseSetupPage.class, "MSG_EMBEDDED_RUNNING") );
						}
						// For the embedded connector, success only means the server is running; no
						// connection check runs in this branch.
						success = embeddedRunning;
					}
					else
					{
						// Okay, check connection
						success = checkConnection();
					}
				}
				catch (Throwable t)
				{
					// Any throwable is logged and swallowed, so success keeps the false set at the
					// start of run.
					CommonsCore.logException(t);
				}
				finally
				{
					// Update controls
					worker = null;
					if (statusBar != null) statusBar.getMemoryController().getProgressBar().setIndeterminate( false );
					updateDialogButtons();
					
					if (success)
					{
						labelIcon.setIcon( new ImageIcon(getClass().getResource("/com/lf/commons/resource/check2_32.png")) );
						textPaneHint_I18N.setText(CommonsCore.getText(DatabaseSetupPage.class, "HINT_SUCCESS"));
					}
					else
					{
						labelIcon.setIcon( new ImageIcon(getClass().getResource("/com/lf/commons/resource/warning_32.png")) );
						textPaneHint_I18N.setText(CommonsCore.getText(DatabaseSetupPage.class, "HINT_ERROR"));
					}
				}
			}
		}, null);
		
		// Start the thread
		worker.start();
	}
	
	@Override
	public void pageIsHiding()
	{}
	
	@Override
	public WizardPage getNextPage()
	{
		return nextPage;
	}
	
	@Override
	public WizardPage[] getPossibleNextPages()
	{
		// Returns a one-element array when a next page is set, otherwise null.
		if (nextPage != null) return new WizardPage [] {nextPage};
		return null;
	}
	
	@Override
	public Configuration getConfiguration()
	{
		Configuration configuration = new Configuration();
		// Snapshot of the outcome and the session checkbox under the keys "success" and
		// "checkBoxSession".
		configuration.setBoolean("success", success);
		configuration.setBoolean("checkBoxSession", checkBoxSession_I18N.isSelected());
		
		return configuration;
	}
	
	public void setEmptyBorder(EmptyBorder border)
	{
		panelSurrounder.setBorder(border);
	}
	
	/**
	 * The cast relies on the BorderLayout that initComponents gives panelSurrounder.
	 */
	public void setVerticalGap(int gap)
	{
		((BorderLayout)panelSurrounder.getLayout()).setVgap(gap);
	}
	
	@Override
	public void configureUnit(String unitId, Configuration configuration)
	{
		// Uses the same key, "checkBoxSession", as storeUnit, so a stored choice is restored into
		// the checkbox.
		ComponentStateUtils.restoreCheckBox(unitId, configuration, checkBoxSession_I18N, "checkBoxSession");
	}
	
	@Override
	public void storeUnit(String unitId, Configuration configuration)
	{
		ComponentStateUtils.saveCheckBox(unitId, configuration, checkBoxSession_I18N, "checkBoxSession");
	}
	
	@Override
	public void unitRegistered(Workspace workspace, String unitId)
	{}
	
	@Override
	public void unitUnregistered(Workspace workspace, String unitId)
	{}

	@Override
	public void setNextPage(WizardPage nextPage)
	{
		this.nextPage = nextPage;
	}
	
	/**
	 * Clears success, dbConn and the log, and restores the gear icon and configuring hint. A
	 * running worker is not stopped; only its reference is dropped.
	 */
	public void reset()
	{
		success = false;
		worker = null;
		dbConn = null;
		
		textArea.setText(null);
		
		labelIcon.setIcon( new ImageIcon(getClass().getResource("/com/lf/commons/resource/gear_32.png")) );
		textPaneHint_I18N.setText(CommonsCore.getText(DatabaseSetupPage.class, "HINT_CONFIGURING"));
	}
	
	final void setMessageLine(String line)
	{
		textArea.append( line + Utils.LINE_SEPARATOR );
	}
	
	final void setMessagePart(String text)
	{
		textArea.append( text );
	}
	
	public boolean getSuccess()
	{
		return success;
	}
	
	public boolean getCreateSession()
	{
		return checkBoxSession_I18N.isSelected();
	}
	
	/**
	 * Runs the connection check task's runnable on the calling thread (the worker), then appends
	 * the first column of each output row to the log. It returns true only for COMPLETED. A null
	 * connection or a task without a runnable gives false without logging. CANCELLED logs the
	 * cancelled message, and any other status logs the failed one.
	 */
	final boolean checkConnection()
	{
		if (dbConn == null) return false;
		
		// Prepare the check task
		BackgroundTask task = ConnectionCheckTasks.createDialog(	null,
																	CommonsCore.getCacheValue("COMMONS_HELP_ID_TASK_DIALOG_CONNECTION_CHECK"),
                                                                    dbConn,
																	30,
																	false,
																	-1,
																	true	);
		
		// Perform the tests
		if (task.getRunnable() == null) return false;

		task.getRunnable().run();
		
		// Result
		Vector output = task.getOutput();
		if (output != null)
		{
			// Rows are appended without separators, so each row's first element carries its own
			// line endings, if any.
			for (String [] row : (Vector<String []>)output)
			{
				setMessagePart( row[0] );
			}
		}
		
		int status = task.getStatus();
		if (status == BackgroundTask.COMPLETED)
		{
			// The result messages come from DatabaseConnectionDialog's translations, not this
			// class's.
			setMessageLine( CommonsCore.getDefaultTextWithArgs(DatabaseConnectionDialog.class, "MESSAGE_CHECK_OK", new String [] {"(%name%)"}, new String [] {dbConn.getName("")}) );
			return true;
		}
		
		if (status == BackgroundTask.CANCELLED) setMessageLine( CommonsCore.getText(DatabaseConnectionDialog.class, "MESSAGE_CHECK_CANCELLED") );
		else setMessageLine( CommonsCore.getText(DatabaseConnectionDialog.class, "MESSAGE_CHECK_FAILED") );
		return false;
	}
	
	/**
	 * The log scroll pane fills the centre, with the session checkbox under it; the hint panel
	 * along the bottom holds the status icon and the hint text.
	 */
	private void initComponents()
	{
		panelSurrounder = new JPanel();
		scrollPane = new JScrollPane();
		textArea = new JTextArea();
		checkBoxSession_I18N = new JCheckBox();
		panelHint = new JPanel();
		labelIcon = new JLabel();
		textPaneHint_I18N = new JTextPane();

		//======== this ========
		setBorder(null);
		setName("this");
		setLayout(new BorderLayout());

		//======== panelSurrounder ========
		{
			panelSurrounder.setBorder(new EmptyBorder(15, 15, 15, 15));
			panelSurrounder.setName("panelSurrounder");
			panelSurrounder.setLayout(new BorderLayout(0, 10));

			//======== scrollPane ========
			{
				scrollPane.setName("scrollPane");

				//---- textArea ----
				textArea.setName("textArea");
				scrollPane.setViewportView(textArea);
			}
			panelSurrounder.add(scrollPane, BorderLayout.CENTER);

			//---- checkBoxSession_I18N ----
			checkBoxSession_I18N.setText("Create new session");
			checkBoxSession_I18N.setToolTipText("Shall a new session be created automatically if the database has been configured successfully? ");
			// Starts selected; configureUnit may overwrite it from stored state, and
			// getCreateSession reads it.
			checkBoxSession_I18N.setSelected(true);
			checkBoxSession_I18N.setName("checkBoxSession_I18N");
			panelSurrounder.add(checkBoxSession_I18N, BorderLayout.SOUTH);
		}
		add(panelSurrounder, BorderLayout.CENTER);

		//======== panelHint ========
		{
			panelHint.setBackground(Color.white);
			panelHint.setBorder(new MatteBorder(1, 0, 0, 0, Color.gray));
			panelHint.setName("panelHint");
			// Columns are a 5 px margin, the icon at preferred width, a 15 px gap and the hint
			// filling the rest; rows are a 5 px margin and a 70 px content row. The icon therefore
			// sits in cell (1,1) and the text in cell (3,1).
			panelHint.setLayout(new TableLayout(new double[][] {
				//Columns
				{5, TableLayout.PREFERRED, 15, TableLayout.FILL},
				//Rows
				{5, 70}}));

			//---- labelIcon ----
			labelIcon.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/gear_32.png")));
			labelIcon.setVerticalAlignment(SwingConstants.TOP);
			labelIcon.setBorder(new EmptyBorder(5, 0, 0, 0));
			labelIcon.setName("labelIcon");
			panelHint.add(labelIcon, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

			//---- textPaneHint_I18N ----
			textPaneHint_I18N.setText("Please wait while the database is being configured...");
			textPaneHint_I18N.setEditable(false);
			textPaneHint_I18N.setName("textPaneHint_I18N");
			panelHint.add(textPaneHint_I18N, new TableLayoutConstraints(3, 1, 3, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		}
		add(panelHint, BorderLayout.SOUTH);
	}
	private JPanel panelSurrounder;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JCheckBox checkBoxSession_I18N;
	private JPanel panelHint;
	/**
	 * Package-visible; pageAdded, reset and the worker all swap its icon.
	 */
	JLabel labelIcon;
	JTextPane textPaneHint_I18N;

}
