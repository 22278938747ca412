/*
 * Shows the updates offered for the running application in a checkbox table and keeps the hosting
 * dialog's buttons in step with which rows are checked. A call to setDeployProps clears the table,
 * builds the update URL and starts a BackgroundWorker. Its construct step fetches the update list
 * and refills tableData, and its finished step reports the result in the status bar and refreshes
 * the table. The table model reads the tableColumns, tableClasses and tableData fields on every
 * call, so swapping tableData and firing a data change is enough to redraw. Checkbox edits and
 * selection changes call updateButtons, which acts only after setDialog has supplied a dialog.
 */
package com.lf.commons.dialog.custom;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.CustomDialog;
import com.lf.commons.dialog.status.UpdateTab;
import com.lf.commons.i18n.Translations;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.Utils;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.renderer.HyperlinkRenderer;
import com.lf.commons.renderer.LocationEntry;
import com.lf.commons.r.renderer.StringRenderer;
import com.lf.commons.message.MessageLabel;
import com.lf.commons.ui.BackgroundWorker;
import com.lf.commons.web.MessageHandler;
import com.lf.commons.web.WebServiceUtils;
import com.lf.commons.web.WebStartHelper;
import com.lf.commons.message2.ErrorMessage;
import com.lf.commons.message2.UpdateMessage;
import com.lf.commons.util.DateUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.Beans;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * Customizable panel to display information about available updates.
 */
public class JWSUpdateCustom extends JPanel implements ConfigurableUnit, ListSelectionListener
{
	/** the framework's deployment properties. */
	protected ApplicationInfo deployProps = null;
	/** the dialog this panel is currently added to. */
	protected CustomDialog dialog = null;
	/**
	 * Header texts. The length of this array (7) sets the column count, so the eighth tableClasses
	 * entry is stored in every row but never shown as a column.
	 */
	String[] tableColumns = null;
	/**
	 * Index 0 is the checkbox column, 4 to 6 are the hyperlink cells, and 7 holds the raw update
	 * Properties that getSelectedApplications returns.
	 */
	protected Class[] tableClasses = new Class[] { Boolean.class, String.class, String.class, String.class, LocationEntry.class, LocationEntry.class, LocationEntry.class, Properties.class };
	/**
	 * Rows of tableClasses.length (8) cells each; the array is replaced as a whole on each reload
	 * rather than edited in place.
	 */
	Object[][] tableData = null;
	protected DefaultTreeModel model = null;
	private JPanel panel1;
	JTable tableReleasesApp;

	
	/** Creates new form */
	@Translations(entries =
		{
			@TranslationEntry(key = "SCANNING", value = "Checking for updates..."),
			@TranslationEntry(key = "FOUND_UPDATES", value = "Found %count% updates"),
			@TranslationEntry(key = "NO_UPDATES", value = "No updates available")
		}
	)
	public JWSUpdateCustom()
	{
		// Runs before the design-time check so a GUI builder still gets the table to show.
		this.initComponents();
		// At design time nothing is registered and no texts are looked up.
		if (Beans.isDesignTime() == true)
		{
			return;
		}
		
		CommonsCore.registerObject(this, this.getClass());
		this.tableColumns = new String[] { "", CommonsCore.getText(UpdateTab.class, "RELEASE"), CommonsCore.getText(UpdateTab.class, "DATE"), CommonsCore.getText(UpdateTab.class, "UPDATE"), "", "", "" };
		// Starts with zero rows so the model reports an empty table until updates arrive.
		this.tableData = new Object[0][this.tableClasses.length];
		
		// Each method reads the outer fields on every call, so assigning a new tableData array
		// takes effect once fireTableDataChanged is called.
		final AbstractTableModel tableModel = new AbstractTableModel()
		{
			@Override
			public int getColumnCount()
			{
				return JWSUpdateCustom.this.tableColumns.length;
			}
			
			@Override
			public Class getColumnClass(int c)
			{
				return JWSUpdateCustom.this.tableClasses[c];
			}
			
			@Override
			public String getColumnName(int c)
			{
				return JWSUpdateCustom.this.tableColumns[c];
			}
			
			@Override
			public int getRowCount()
			{
				return JWSUpdateCustom.this.tableData.length;
			}
			
			@Override
			public Object getValueAt(int r, int c)
			{
				return JWSUpdateCustom.this.tableData[r][c];
			}
			
			@Override
			public void setValueAt(Object v, int r, int c)
			{
				JWSUpdateCustom.this.tableData[r][c] = v;
			}
			
			@Override
			public boolean isCellEditable(int r, int c)
			{
				// Only the checkbox column is editable; a toggle is written through setValueAt
				// straight into tableData.
				return c == 0;
			}
		};
		
		try
		{
			Runnable r = () ->
			{
				this.tableReleasesApp.setModel(tableModel);
				this.tableReleasesApp.getTableHeader().setReorderingAllowed(false);
			};
			
			// The model is installed on the event dispatch thread, waiting when called from
			// another thread, so it is in place before the column widths below are set. The
			// initial model from initComponents has only 3 columns, so getColumn(6) needs this
			// model.
			if (SwingUtilities.isEventDispatchThread() == true)
			{
				r.run();
			}
			else
			{
				SwingUtilities.invokeAndWait(r);
			}
		}
		catch (Exception e)
		{
		}
		
		// Indices 0 to 6 match the seven visible columns.
		this.tableReleasesApp.getColumnModel().getColumn(0).setPreferredWidth(20);
		this.tableReleasesApp.getColumnModel().getColumn(1).setPreferredWidth(230);
		this.tableReleasesApp.getColumnModel().getColumn(2).setPreferredWidth(80);
		this.tableReleasesApp.getColumnModel().getColumn(3).setPreferredWidth(80);
		this.tableReleasesApp.getColumnModel().getColumn(4).setPreferredWidth(80);
		this.tableReleasesApp.getColumnModel().getColumn(5).setPreferredWidth(80);
		this.tableReleasesApp.getColumnModel().getColumn(6).setPreferredWidth(80);
		// Renderers are chosen by getColumnClass, so columns 1 to 3 use StringRenderer and columns
		// 4 to 6 use the hyperlink renderer.
		this.tableReleasesApp.setDefaultRenderer(String.class, new StringRenderer());
		HyperlinkRenderer locLinkRenderer = new HyperlinkRenderer();
		this.tableReleasesApp.setDefaultRenderer(LocationEntry.class, locLinkRenderer);
		this.tableReleasesApp.setShowGrid(false);
		this.tableReleasesApp.setIntercellSpacing(new Dimension(0, 0));
		this.tableReleasesApp.getTableHeader().setReorderingAllowed(false);
		// Toggling a checkbox changes the set of selected updates, so the buttons are recomputed
		// once an edit ends or is cancelled.
		this.tableReleasesApp.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener()
		{
			@Override
			public void editingStopped(ChangeEvent evt)
			{
				JWSUpdateCustom.this.updateButtons();
			}
			
			@Override
			public void editingCanceled(ChangeEvent evt)
			{
				JWSUpdateCustom.this.updateButtons();
			}
		});
		this.tableReleasesApp.getSelectionModel().addListSelectionListener(this);
	}

	
	/**
	 * The dialog supplies the status bar and buttons; while it is null, loading runs without
	 * status messages and no buttons are touched.
	 */
	public void setDialog(CustomDialog dialog)
	{
		this.dialog = dialog;
		this.updateButtons();
	}

	
	/**
	 * Null is rejected; every valid call reloads the table from the update service.
	 */
	public void setDeployProps(ApplicationInfo deployProps)
	{
		if (deployProps == null)
		{
			throw new NullPointerException();
		}
		this.deployProps = deployProps;
		this.updateTable();
		this.updateButtons();
	}

	
	private void updateTable()
	{
		// Clearing first means stale rows vanish even when the URL or the request fails later.
		this.tableData = new Object[0][this.tableClasses.length];
		((AbstractTableModel) this.tableReleasesApp.getModel()).fireTableDataChanged();
		this.tableReleasesApp.invalidate();
		this.tableReleasesApp.repaint();
		if (this.deployProps == null)
		{
			return;
		}
		
		URL url = null;
		
		try
		{
			// The request URL is the update URL with the application id as query, e.g. base B and
			// id 7 give "B?id=7". A null update URL throws here; the exception is logged and url
			// stays null, which ends the method.
			url = new URL(Objects.requireNonNull(this.deployProps.getUpdateUrl()) + "?id=" + this.deployProps.getId());
		}
		catch (Exception e)
		{
			CommonsCore.logException(e);
		}
		
		if (url == null)
		{
			return;
		}
		
		final URL finalUrl = url;
		
		// construct fetches the list and fills tableData; finished then reports the count and
		// refreshes the table and buttons.
		new BackgroundWorker(1)
		{
			private MessageHandler response = null;
			
			@Override
			public Object construct()
			{
				try
				{
					if (JWSUpdateCustom.this.dialog != null)
					{
						String h = CommonsCore.getText(JWSUpdateCustom.class, "SCANNING");
						JWSUpdateCustom.this.dialog.getStatusBar().showMessage(h, MessageLabel.gearIcon);
						JWSUpdateCustom.this.dialog.getStatusBar().getProgressPanel().getProgressBar().setIndeterminate(true);
					}
					// The request runs on its own low-priority thread, so join(30000) bounds the
					// wait to 30 seconds; if no answer comes in time, response is still null and
					// the table stays empty.
					Thread t = new Thread(() ->
					{
						try
						{
							this.response = WebServiceUtils.requestGetMessage(finalUrl, new String[] { UpdateMessage.class.getName(), ErrorMessage.class.getName() });
						}
						catch (Exception e3)
						{
						}
					}, "[commons] JWS Update");
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
					t.join(30000);
					// No answer or an ErrorMessage leaves tableData empty, which finished reports
					// as no updates.
					if ((this.response == null) || ((this.response instanceof UpdateMessage) == false))
					{
						return null;
					}
					
					Vector u = ((UpdateMessage) this.response).getUpdates();
					int size = u.size();
					// A fresh array with one row per update replaces the empty one.
					JWSUpdateCustom.this.tableData = new Object[size][JWSUpdateCustom.this.tableClasses.length];
					String homepage = CommonsCore.getText(UpdateTab.class, "HOMEPAGE");
					String download = CommonsCore.getText(UpdateTab.class, "DOWNLOAD");
					String buy = CommonsCore.getText(UpdateTab.class, "BUY");
					
					for (int i = 0; i < size; i++)
					{
						Properties props = (Properties) u.elementAt(i);
						String app = props.getProperty("APPLICATION", "?");
						String version = props.getProperty("VERSION", "?");
						String build = props.getProperty("BUILD", "?");
						
						Date date = DateUtils.parseDateFromProperties(props);

						// The date is shown as yyyy-MM-dd, or "?" when it cannot be parsed from
						// the properties.
						String dateS = (date == null) ? "?" : new SimpleDateFormat("yyyy-MM-dd").format(date);
						String id = props.getProperty("ID", "");
						// The update type comes from comparing the installed id with the offered
						// id; a value matching none of the four constants keeps "?".
						int updateType = ApplicationInfo.getUpdateType2(JWSUpdateCustom.this.deployProps.getId(), id);
						String updateTypeS = "?";
						
						if (updateType == ApplicationInfo.UPDATE_MAJOR)
						{
							updateTypeS = "Major";
						}
						else if (updateType == ApplicationInfo.UPDATE_MINOR)
						{
							updateTypeS = "Java";
						}
						else if (updateType == ApplicationInfo.UPDATE_PATCH)
						{
							updateTypeS = "Minor";
						}
						else if (updateType == ApplicationInfo.UPDATE_BUILD)
						{
							updateTypeS = "Build";
						}
						
						String homepageS = props.getProperty("HOMEPAGE");
						String downloadS = props.getProperty("DOWNLOAD_URL");
						
						// When isRestartable is true, DOWNLOAD_URL_JNLP is preferred, and
						// DOWNLOAD_URL remains the fallback.
						if (WebStartHelper.isRestartable() == true)
						{
							downloadS = props.getProperty("DOWNLOAD_URL_JNLP", downloadS /*in case a framework application doesn't have an jnlp download url entry */);
						}
						
						String shopS = props.getProperty("SHOP_URL");
						LocationEntry homepageLoc = new LocationEntry(homepage, homepageS, homepageS);
						LocationEntry downloadLoc = new LocationEntry(download, downloadS, downloadS);
						LocationEntry shopLoc = new LocationEntry(buy, shopS, shopS);
						// Only the first row starts checked, so any non-empty result enables the
						// OK button right away.
						JWSUpdateCustom.this.tableData[i][0] = ((i == 0) ? Boolean.TRUE : Boolean.FALSE);
						// APPLICATION "App", VERSION "2.1", BUILD "5" give "App 2.1 Build 5"; each
						// missing key shows as "?".
						JWSUpdateCustom.this.tableData[i][1] = app + " " + version + " Build " + build;
						JWSUpdateCustom.this.tableData[i][2] = dateS;
						JWSUpdateCustom.this.tableData[i][3] = updateTypeS;
						JWSUpdateCustom.this.tableData[i][4] = homepageLoc;
						JWSUpdateCustom.this.tableData[i][5] = downloadLoc;
						JWSUpdateCustom.this.tableData[i][6] = shopLoc;
						// The full properties go into the hidden column 7 for later retrieval.
						JWSUpdateCustom.this.tableData[i][7] = props;
					}
				}
				catch (Exception e)
				{
					CommonsCore.logException(e);
				}
				return null;
			}
			
			@Override
			public void finished()
			{
				if (JWSUpdateCustom.this.dialog != null)
				{
					JWSUpdateCustom.this.dialog.getStatusBar().getProgressPanel().getProgressBar().setIndeterminate(false);
					// An empty result shows "no updates" for 10000 ms; otherwise the count message
					// shows for 5000 ms.
					if (JWSUpdateCustom.this.tableData.length == 0)
					{
						String h = CommonsCore.getText(JWSUpdateCustom.class, "NO_UPDATES");
						JWSUpdateCustom.this.dialog.getStatusBar().showMessage(h, MessageLabel.informationIcon, 10000);
					}
					else
					{
						// The count placeholder in the text is filled with the row count, so 3
						// updates give "Found 3 updates".
						String h = CommonsCore.getDefaultTextWithArgs(JWSUpdateCustom.class, "FOUND_UPDATES", new String[]
							{ "(%count%)" }, new String[]
							{ String.valueOf(JWSUpdateCustom.this.tableData.length) });
						JWSUpdateCustom.this.dialog.getStatusBar().showMessage(h, MessageLabel.informationIcon, 5000);
					}
				}
				((AbstractTableModel) JWSUpdateCustom.this.tableReleasesApp.getModel()).fireTableDataChanged();
				JWSUpdateCustom.this.tableReleasesApp.invalidate();
				JWSUpdateCustom.this.tableReleasesApp.repaint();
				// Buttons are refreshed after the reload because the first row is now checked by
				// default.
				JWSUpdateCustom.this.updateButtons();
			}
		}
		.start();
	}

	
	/**
	 * OK and custom button 3 are enabled only while at least one row is checked; Cancel stays
	 * enabled in all cases.
	 */
	final void updateButtons()
	{
		if (this.dialog != null)
		{
			Properties[] selApps = this.getSelectedApplications();
			this.dialog.getButtonOK().setEnabled(selApps.length >= 1);
			this.dialog.getCustomButton(3).setEnabled(selApps.length >= 1);
			this.dialog.getButtonCancel().setEnabled(true);
		}
	}

	
	/**
	 * Returns column 7 of each checked row in table order, or an empty array when none is checked
	 * or the table is empty.
	 */
	public Properties[] getSelectedApplications()
	{
		Properties[] props = new Properties[0];
		
		for (Object[] tableDatum : this.tableData)
		{
			if (((Boolean) tableDatum[0]).booleanValue() == true)
			{
				props = (Properties[]) Utils.appendElement(props, tableDatum[7]);
			}
		}
		return props;
	}
	

	@Override
	public void configureUnit(String name, Configuration config)
	{
		// Column layout is restored under the key "tableReleasesApp", the same key storeUnit
		// writes.
		ComponentStateUtils.restoreTable(name, config, this.tableReleasesApp, "tableReleasesApp");
	}
	

	@Override
	public void storeUnit(String name, Configuration config)
	{
		ComponentStateUtils.saveTable(name, config, this.tableReleasesApp, "tableReleasesApp");
	}
	
	
	@Override
	public void unitRegistered(Workspace workspace, String name)
	{
	}
	
	
	@Override
	public void unitUnregistered(Workspace workspace, String name)
	{
	}

	
	private void initComponents()
	{
		this.panel1 = new JPanel();
		JScrollPane scrollPane = new JScrollPane();
		this.tableReleasesApp = new JTable();

		//======== this ========
		this.setBorder(BorderFactory.createEmptyBorder());
		this.setName("this");
		this.setLayout(new BorderLayout());

		//======== panel1 ========
		this.panel1.setName("panel1");
		this.panel1.setLayout(new TableLayout(new double[][]{
			{TableLayout.FILL},
			{TableLayout.FILL}}));
		((TableLayout) this.panel1.getLayout()).setHGap(5);

		//======== scrollPane ========
		scrollPane.setName("scrollPane");

		//---- tableReleasesApp ----
		this.tableReleasesApp.setModel(new DefaultTableModel(
			new Object[0][],
			new String[]
			{
				"Release", "Date", "Update"
			}
		));
		// With auto-resize off, the preferred widths set in the constructor hold, and the scroll
		// pane scrolls horizontally when the columns are wider than the view.
		this.tableReleasesApp.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		this.tableReleasesApp.setName("tableReleasesApp");
		scrollPane.setViewportView(this.tableReleasesApp);
		// The scroll pane fills the single FILL cell of the layout.
		this.panel1.add(scrollPane, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		this.add(this.panel1, BorderLayout.CENTER);
	}


	@Override
	public void valueChanged(ListSelectionEvent arg0)
	{
		if (arg0.getSource() == this.tableReleasesApp)
		{
			if (arg0.getValueIsAdjusting() == true)
			{
				// Events fired while the selection is still changing are skipped, so buttons
				// update once per finished change.
				return;
			}
			this.updateButtons();
		}
	}

}
