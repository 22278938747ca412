/*
 * Builds a two-column table of setting names and values for a status dialog, and can save and
 * restore that table. getDefaultProperties gathers host, network, user, printing, processor,
 * key-strength and deploy facts into a Properties whose keys are translated labels. update() takes
 * the properties from setPropertyProvider or setProperties, turns them into key-sorted rows
 * through createDataStatic and tells the model to refresh. getStatus and setStatus carry the rows
 * through a Configuration, while configureUnit and storeUnit persist the table's own state. Every
 * path that changes rows assigns a new tableData array and then fires a data-changed event,
 * because the model reads that field live.
 */
package com.lf.commons.dialog.status;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileUtils;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.mail.NetUtils;
import com.lf.commons.printing.PrintingManager;
import com.lf.commons.renderer.TooltipCellRenderer;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.ThreadUtils;
import com.lf.commons.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.print.PrinterJob;
import java.beans.Beans;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class ApplicationTab
  extends JPanel
  implements StatusTab, ConfigurableUnit
{
  /**
   * Reported by isUpdatable; the constructor leaves it false, so the tab only reports itself
   * updatable after setUpdatable(true).
   */
  private boolean          updatable;
  /**
   * Properties shown by the last update; a set provider replaces them on every update, and null
   * becomes an empty set there, giving zero rows.
   */
  private Properties       props;
  private PropertyProvider provider;

  /**
   * Rows read by the table model, each holding a key and its value; it starts with zero rows, so
   * the table stays empty until update or setStatus assigns a new array.
   */
  Object[][] tableData = new Object[0][2];
  /**
   * Column types reported by the model and passed to ConfigUtils.getTableData on restore; both
   * columns report String, so both use the tooltip renderer registered for String.class.
   */
  Class[]    columnClasses =
    new Class[] {String.class, String.class};

  @Translations(entries =
  {
    @TranslationEntry(
      key = "TITLE",
      value = "Application"),
    @TranslationEntry(
      key = "INTERNET",
      value = "Internet Connection"),
    @TranslationEntry(
      key = "NO",
      value = "No"),
    @TranslationEntry(
      key = "OK",
      value = "OK"),
    @TranslationEntry(
      key = "PCNAME",
      value = "Computer Name"),
    @TranslationEntry(
      key = "IPADDRESS",
      value = "IP Address"),
    @TranslationEntry(
      key = "NOT_READY",
      value = "(not ready)"),
    @TranslationEntry(
      key = "READY",
      value = "(ready)"),
    @TranslationEntry(
      key = "PRINTER_NO",
      value = "Printer No."),
    @TranslationEntry(
      key = "PRINTERS",
      value = "Printers"),
    @TranslationEntry(
      key = "PROCESSORS",
      value = "Processors"),
    @TranslationEntry(
      key = "SETTING",
      value = "Setting"),
    @TranslationEntry(
      key = "VALUE",
      value = "Value"),
    @TranslationEntry(
      key = "KEY_STRENGTH",
      value = "Crypographic Key Strength"),
    @TranslationEntry(
      key = "KEY_STRENGTH_UNLIMITED",
      value = "Unlimited"),
    @TranslationEntry(
      key = "KEY_STRENGTH_STRONG",
      value = "<= 128 bits (strong encryption only)"),
    @TranslationEntry(
      key = "PRINTING_ENGINE",
      value = "Printing Engine"),
    @TranslationEntry(
      key = "PDF_ENGINE",
      value = "PDF Engine"),
    @TranslationEntry(
      key = "USERNAME",
      value = "User Name"),
  })

  public ApplicationTab()
  {
    // Must run first because it creates tableSettings, which everything below uses.
    initComponents();

    // In a GUI builder only the designed table is kept; the translated model and renderer need the
    // running core.
    if (Beans.isDesignTime()) {
      return;
    }

    updatable = false;

    final String[] columnNames =
      {
        CommonsCore.getText(ApplicationTab.class, "SETTING"),
        CommonsCore.getText(ApplicationTab.class, "VALUE")
      };
    // The model does not copy tableData or columnClasses but reads the fields on each call, so
    // assigning a new array and firing fireTableDataChanged is enough to change what the table
    // shows.
    final AbstractTableModel Model = new AbstractTableModel()
    {
      public int getColumnCount()
      {
        return(columnNames.length);
      }

      public Class getColumnClass(int index)
      {
        return(columnClasses[index]);
      }

      public String getColumnName(int index)
      {
        return(columnNames[index]);
      }

      public int getRowCount()
      {
        return(tableData.length);
      }

      public Object getValueAt(int row, int column)
      {
        return(tableData[row][column]);
      }
    };

    // Assign model
    try
    {
      Runnable updateData = () -> {
        tableSettings.setModel(Model);

        // Disable the capability to move columns.
        JTableHeader header = tableSettings.getTableHeader();
        // Column order is fixed, so column 0 always shows the setting and column 1 its value.
        header.setReorderingAllowed(false);
      };
      // The model is set on the event dispatch thread; from any other thread invokeAndWait blocks
      // until it is done, so the widths below are set on the columns the new model creates.
      if (SwingUtilities.isEventDispatchThread())
      {
        updateData.run();
      }
      else
      {
        SwingUtilities.invokeAndWait(updateData);
      }
    } catch (Exception ex) {
      // ignore
    }

    // Set column widths
    tableSettings.getColumnModel().getColumn(0).setPreferredWidth(250);
    tableSettings.getColumnModel().getColumn(1).setPreferredWidth(380);

    // Assign a renderer which shows the tool tip
    tableSettings.setDefaultRenderer(String.class, new TooltipCellRenderer());
  }

  /**
   * Returns the properties for this tab.
   * @param info the application information
   * @return Properties
   */
  public static Properties getDefaultProperties(final ApplicationInfo info)
  {
    // Keys are translated labels, so they differ by locale; a later setProperty with the same key
    // replaces the earlier value.
    final Properties properties = new Properties();

    final String threadName = ("[commons] ");
    final String internetKey =
      CommonsCore.getText(ApplicationTab.class, "INTERNET");

    // Set default value = "No"
    properties.setProperty(internetKey,
      CommonsCore.getText(ApplicationTab.class, "NO"));

    // Start thread which tries to connect to the internet
    Thread thread = new Thread(threadName + "Internet Connection Test")
    {
      public void run()
      {
        try
        {
          // The internet entry starts as No and this thread switches it to OK only when at least
          // one byte is read; any exception leaves No.
          URL source = new URL("http://www.google.de");
          byte[] data = FileUtils.readBytes(source, 10);
          String value =
            CommonsCore.getText(ApplicationTab.class, "OK");
          if (data.length > 0) {
            properties.setProperty(internetKey, value);
          }
        } catch (Exception ex) {
          // ignore
        }
      }
    };
    // The check runs in the background while the rest is gathered, so the returned Properties can
    // still show No and change to OK later, since the thread writes into the same object.
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
    ThreadUtils.interruptAfterTimeout(10000, thread, 1);

    // A missing host name, IP address or user name is shown as "?".
    String pcName = NetUtils.getLocalHostName();
    if (pcName == null) {
      pcName = "?";
    }
    String pcAddress = NetUtils.getLocalIp();
    if (pcAddress == null) {
      pcAddress = "?";
    }
    properties.setProperty(CommonsCore.getText(ApplicationTab.class, "PCNAME"),
      pcName);
    properties.setProperty(CommonsCore.getText(ApplicationTab.class, "IPADDRESS"),
      pcAddress);
    
    String userName = Utils.getUserName();
    if (userName == null) {
      userName = "?";
    }
    properties.setProperty(CommonsCore.getText(ApplicationTab.class, "USERNAME"),
      userName);

    // Printing support
    final PrintingManager manager =
      (PrintingManager)CommonsCore.getEventValue("PrintingManager", null);
    // Without a registered PrintingManager both the printing and the PDF engine are reported as
    // No.
    boolean printingSupported = (manager != null && manager.isPrintingSupported());
    String key = CommonsCore.getText(ApplicationTab.class, "PRINTING_ENGINE");
    if (printingSupported) {
      properties.setProperty(key,
        CommonsCore.getText(ApplicationTab.class, "OK"));
    } else {
      properties.setProperty(key,
        CommonsCore.getText(ApplicationTab.class, "NO"));
    }

    // PDF support?
    boolean pdfSupported = (manager != null && manager.isPDFSupported());
    key = CommonsCore.getText(ApplicationTab.class, "PDF_ENGINE");
    if (pdfSupported) {
      properties.setProperty(key,
        CommonsCore.getText(ApplicationTab.class, "OK"));
    } else {
      properties.setProperty(key,
        CommonsCore.getText(ApplicationTab.class, "NO"));
    }

    // Set default value = 0
    String number = "0";
    try
    {
      // If the lookup throws, the count stays "0"; if a later printer fails, the count already
      // holds the lookup length and the remaining printers are skipped.
      PrintService[] printers = PrinterJob.lookupPrintServices();
      number = String.valueOf(printers.length);
      for(int i = 0; i < printers.length; i++) {
        String name = printers[i].getName();
        Object[] attributes = printers[i].getAttributes().toArray();
        String ready = " " +
          CommonsCore.getText(ApplicationTab.class, "NOT_READY");
        for(int x = 0; x < attributes.length; x++)
        {
          Attribute entity = (Attribute)attributes[x];
          String flag = entity.getName();
          // A printer is marked ready only if its printer-is-accepting-jobs attribute reads
          // accepting-jobs. For example, with two printers of which only the second accepts jobs,
          // the keys are "Printer No. 1 (not ready)" and "Printer No. 2 (ready)", each holding the
          // printer name, and Printers is "2".
          if (flag.equals("printer-is-accepting-jobs"))
          {
            String value = entity.toString();
            if (value.equals("accepting-jobs")) {
              ready = " " +
                CommonsCore.getText(ApplicationTab.class, "READY");
            }
          }
        }
        properties.setProperty(CommonsCore.getText(ApplicationTab.class,
          "PRINTER_NO") + " " + String.valueOf(i + 1) + ready, name);
      }
    } catch (Exception ex) {
      // ignore
    }
    properties.setProperty(CommonsCore.getText(ApplicationTab.class, "PRINTERS"),
      number);
    String processors = String.valueOf(Runtime.getRuntime().availableProcessors());

    properties.setProperty(CommonsCore.getText(ApplicationTab.class, "PROCESSORS"),
      processors);

    String hintkey = CommonsCore.getText(ApplicationTab.class, "KEY_STRENGTH");
    String hint = "";
    // The entry shows Unlimited or the strong-only text, depending on what PgpKeyManager reports.
    if (com.lf.commons.license.PgpKeyManager.isStrongCryptoAvailable()) {
      hint = CommonsCore.getText(ApplicationTab.class, "KEY_STRENGTH_UNLIMITED");
    } else {
      hint = CommonsCore.getText(ApplicationTab.class, "KEY_STRENGTH_STRONG");
    }
    properties.setProperty(hintkey, hint);

    // Try to fetch information from deploy
    if (info != null) {
      // Each raw deploy property is copied with a "(Deploy) " prefix, which keeps it apart from
      // the translated labels above.
      Properties deployProperties = info.getRawProperties();
      Enumeration enumeration = deployProperties.keys();
      while (enumeration.hasMoreElements()) {
        key = (String)enumeration.nextElement();
        String value = deployProperties.getProperty(key);
        properties.setProperty("(Deploy) " + key, value);
      }
    }

    return(properties);
  }

  /**
   * Assigns the properties to be displayed by this tab.
   * @param properties - a Properties
   */
  public void setProperties(Properties properties)
  {
    props = properties;
  }

  /**
   * Assigns the property provider used to retrieve the properties.
   * @param provider - a PropertyProvider
   */
  public void setPropertyProvider(PropertyProvider provider)
  {
    this.provider = provider;
  }

  //******************************************************************
  // Methods of interface StatusTab
  //******************************************************************

  @Override
  public String getTitle()
  {
    return(CommonsCore.getText(ApplicationTab.class, "TITLE"));
  }

  @Override
  public Component getComponent()
  {
    return(this);
  }

  @Override
  public boolean isUpdatable()
  {
    return(updatable);
  }

  public void setUpdatable(boolean flag)
  {
    updatable = flag;
  }

  @Override
  public void update()
  {
    // A provider wins over setProperties: its result replaces props on every update.
    if (provider != null) {
      props = provider.getProperties();
    }
    if (props == null) {
      props = new Properties();
    }
    Object[][] data = createDataStatic(props);
    tableData = data;
    ((AbstractTableModel)tableSettings.getModel()).fireTableDataChanged();

    tableSettings.invalidate();
    tableSettings.repaint();
  }

  /**
   * Builds rows sorted by key in natural String order, which is case-sensitive and puts "(" before
   * letters. For example, keys Processors, (Deploy) version and IP Address give rows in the order
   * (Deploy) version, IP Address, Processors. Every key must be a String, or the cast throws.
   */
  protected static Object[][] createDataStatic(Properties properties)
  {
    // Sort vector
    java.util.Vector vectorSorted =
      new java.util.Vector(properties.size());
    Enumeration enumeration = properties.keys();
    while (enumeration.hasMoreElements()) {
      vectorSorted.addElement((String)enumeration.nextElement());
    }
    java.util.Collections.sort(vectorSorted);

    Object[][] data = new Object[properties.size()][2];
    int maxIndex = vectorSorted.size();
    for(int i = 0; i < maxIndex; i++)
    {
      String key = (String)vectorSorted.elementAt(i);
      data[i][0] = key;
      // getProperty returns null for a value that is not a String, so such a row shows an empty
      // value.
      data[i][1] = properties.getProperty(key);
    }

    vectorSorted.removeAllElements();

    return(data);
  }

  @Override
  public void reset()
  {
    // ignore
  }

  // ************************************************************************
  // Status Handling
  // ************************************************************************

  @Override
  public ActionDataSource getStatus()
  {
    // Saves props, not tableData, so rows restored by setStatus are not what this returns; it
    // returns the properties from the last update or setProperties.
    return(getStatusStatic(props));
  }

  /**
   * Returns the status of this tab, restorable afterwards.
   * @param properties - a Properties
   * @return - an ActionDataSource
   */
  public static ActionDataSource getStatusStatic(Properties properties)
  {
    try
    {
      // The default text is used for the name instead of the translated title, so the name stays
      // the same in every language.
      String   name   = CommonsCore.getDefaultText(ApplicationTab.class, "TITLE");
      Configuration configuration = new Configuration();
      configuration.setComment(CommonsCore.getText(Workspace.class,
        "CONFIG_COMMENT"));
      configuration.setCompression("UNCOMPRESSED");
      configuration.setEncoding(String.valueOf(StandardCharsets.UTF_8));
      configuration.setSorting(true);
      // Rows are stored in the same sorted form update shows, and setStatus reads them back with
      // columnClasses.
      ConfigUtils.setTableData(configuration,
        createDataStatic(properties));

      return(new ConfigurationDataSource(
        name, null, new Date(), null, configuration, ActionDataSource.ACTION_UNKNOWN));
    } catch (Exception ex) {
      CommonsCore.logException(ex);
      // Failures are logged and yield null instead of an exception, so callers must check for
      // null.
      return(null);
    }
  }

  /**
   * Sets this status from a data source.
   * @param status - an ActionDataSource
   * @throws NullPointerException     - if status is null
   * @throws IllegalArgumentException - if source is invalid
   * @see com.lf.commons.dialog.StatusTab#getStatus()
   */
  @Override
  public void setStatus(ActionDataSource status)
    throws NullPointerException, IllegalArgumentException
  {
    // A null source throws NullPointerException; a source that is not a ConfigurationDataSource
    // fails the cast below and is reported as IllegalArgumentException after logging.
    if (status == null) {
      throw(new NullPointerException());
    }

    try
    {
      ConfigurationDataSource dataSource =
        (ConfigurationDataSource)status;
      Configuration configuration = dataSource.getConfiguration();
      // Only the shown rows are replaced; props and provider stay as they were, so the next
      // update() rebuilds the rows from them and drops the restored ones.
      tableData = ConfigUtils.getTableData(configuration,
        columnClasses);
      ((AbstractTableModel)tableSettings.getModel()).fireTableDataChanged();

      tableSettings.invalidate();
      tableSettings.repaint();
    } catch (Exception ex) {
      CommonsCore.logException(ex);
      throw(new IllegalArgumentException("Data source is invalid"));
    }
  }

  @Override
  public void setDialog(StatusDialog d)
  {
    //ignore
  }

  //******************************************************************
  // Methods of interface ConfigurableUnit
  //******************************************************************

  @Override
  public void configureUnit(String id, Configuration config)
  {
    // Restores the table's saved state kept under the unit id and the name "tableSettings", the
    // same name storeUnit writes.
    ComponentStateUtils.restoreTable(id, config, tableSettings,
      "tableSettings");
  }

  @Override
  public void storeUnit(String id, Configuration config)
  {
    ComponentStateUtils.saveTable(id, config, tableSettings, "tableSettings");
  }

  @Override
  public void unitRegistered(Workspace workspace, String id)
  {
  }

  @Override
  public void unitUnregistered(Workspace workspace, String id)
  {
  }

  private void initComponents()
    {
        JPanel jPanel1 = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        tableSettings = new JTable();

        setName("this"); // NOI18N
        setLayout(new BorderLayout());

        jPanel1.setName("panel1"); // NOI18N
        jPanel1.setLayout(new BorderLayout());

        jScrollPane1.setName("scrollPane"); // NOI18N

        tableSettings.setRowSelectionAllowed(false);
        // Placeholder model for the designer; outside design time the constructor replaces it, so
        // its "Parameter" and "Value" headers are only seen in a GUI builder.
        tableSettings.setModel(new DefaultTableModel(
            new Object [][] {
        
            },
            new String [] {
                "Parameter", "Value"
            }
                    ) {
            boolean[] columnEditable = new boolean[] {
                false, false
            };

            // Both flags are false, so no cell of this placeholder model can be edited.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return this.columnEditable[columnIndex];
            }
        });
        tableSettings.setName("tableSettings"); // NOI18N
        jScrollPane1.setViewportView(tableSettings);

        jPanel1.add(jScrollPane1, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.CENTER);
    }


    // Variables declaration - do not modify
    private JTable tableSettings;
    // End of variables declaration
}
