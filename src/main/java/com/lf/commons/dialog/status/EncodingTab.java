package com.lf.commons.dialog.status;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.renderer.TooltipCellRenderer;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;

import java.awt.BorderLayout;
import java.beans.Beans;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.SortedMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
<p>Overview: 
This class displays all encodings.</p>

<p>Detailed Description: 
This class displays all encoding supported by the current Java virtual
machine.</p>
*/
public class EncodingTab extends JPanel implements StatusTab, ConfigurableUnit
{
  /**
   * Creates a new EncodingTab object.
   */
  @Translations (
    entries =
      {
        @TranslationEntry (
          key = "TITLE", 
          value = "Encodings"
        ), 
        @TranslationEntry (
          key = "ENCODING", 
          value = "Encoding"
        ), 
        @TranslationEntry (
          key = "IANA", 
          value = "IANA Name"
        )
      }
  )
  public EncodingTab()
  {
    // create components
    initComponents();

    // if this component is only serialized do nothing
    if (Beans.isDesignTime())
      return;
    
    // Registration comes after the design-time check, so a builder instance is never registered
    // and never gets translated column names or the custom model.
    CommonsCore.registerObject(this, EncodingTab.class);
    
    // set default status
    updatable = false;
    
    // Headers are translated once here; later language changes do not reach a model that already
    // exists.
    String[] columnNames = new String[] 
    { 
      CommonsCore.getText(EncodingTab.class, "ENCODING"), 
      CommonsCore.getText(EncodingTab.class, "IANA") 
    };

    // set table model
    AbstractTableModel abstractTableModel = new AbstractTableModel()
    {
      // The model reads tableData and columnClasses from the outer instance on every call, so
      // replacing tableData and firing a change is enough to show new rows.
      public int getColumnCount()
      {
        return columnNames.length;
      }

      // The index must be 0 or 1; columnClasses has two entries, matching the two headers.
      public Class getColumnClass(int columnIndex)
      {
        return columnClasses[columnIndex];
      }

      public String getColumnName(int columnIndex)
      {
        return columnNames[columnIndex];
      }

      // Before the first update or setStatus this returns 0, because tableData starts as an empty
      // 0 by 2 array.
      public int getRowCount()
      {
        return tableData.length;
      }

      // Each row of tableData must have at least two entries, or the table throws while painting.
      public Object getValueAt(int rowIndex, int columnIndex)
      {
        return tableData[rowIndex][columnIndex];
      }
    };

    // set model
    try
    {
      // The model swap runs on the event dispatch thread. invokeAndWait blocks until it is done,
      // so the renderer call below sees the new model.
      Runnable runnable = () -> {
        tableEncodings.setModel(abstractTableModel);
        tableEncodings.getTableHeader().setReorderingAllowed(false);
      };
      
      // invokeAndWait throws when called from the dispatch thread itself, so that case runs the
      // swap directly.
      if (SwingUtilities.isEventDispatchThread())
        runnable.run();
      else
        SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e)
    {
    }

    // set renderer
    tableEncodings.setDefaultRenderer(String.class, new TooltipCellRenderer());
  }

  /**
   * Returns the panel title.
   *
   * @return The title.
   */
  public String getTitle()
  {
    return CommonsCore.getText(EncodingTab.class, "TITLE");
  }

  /**
   * Returns the panel.
   *
   * @return The panel.
   */
  public java.awt.Component getComponent()
  {
    return this;
  }

  /**
   * Returns the updatable property.
   *
   * @return The updatable property.
   */
  public boolean isUpdatable()
  {
    return updatable;
  }

  /**
   * Sets the updatable property.
   *
   * @param updatable The new updatable property.
   */
  public void setUpdatable(boolean updatable)
  {
    this.updatable = updatable;
  }

  /**
   * Updates this component.
   */
  public void update()
  {
    // The whole array is replaced, not filled in place, so a paint running in between sees either
    // the old rows or the new rows.
    tableData = createDataStatic();

    ((AbstractTableModel) tableEncodings.getModel()).fireTableDataChanged();

    // revalidate and repaint panel
    tableEncodings.invalidate();
    tableEncodings.repaint();
  }

  /**
   * This method returns the encoding list.
   *
   * @return The encoding list.
   */
  protected static Object[][] createDataStatic()
  {
    // Both locals are overwritten on every pass; their starting values are never read.
    String name = "";
    Charset charset = null;
    
    // get charsets
    SortedMap<String, Charset> map = Charset.availableCharsets();
    // One row per available charset, two columns: the class name in column 0 and the canonical
    // name in column 1.
    Object[][] data = new Object[map.size()][2];
    int i = 0;
    
    // availableCharsets returns a sorted map, so rows come out ordered by charset name. The
    // counter i never goes past the array size, because both come from the same map.
    for (String encoding : map.keySet())
    {
      // get charset name
      name = encoding;
      data[i][1] = name;
      
      // get charset
      charset = map.get(name);

      // store encoding
      data[i][0] = charset.getClass().getName();

      ++i;
    }
    
    // With no charsets the result is an empty 0 by 2 array, not null.
    return data;
  }
  
  /**
   * Resets this component.
   */
  public void reset()
  {
  }

  /**
   * Returns the encoding list.
   *
   * @return The encoding list.
   */
  public ActionDataSource getStatus()
  {
    return getStatusStatic();
  }

  /**
   * This method returns the encoding list.
   *
   * @return The encoding list.
   */
  public static ActionDataSource getStatusStatic()
  {
    // Any failure is logged and null is returned, so callers must check for null.
    try
    {
      // create name
      String fileName = CommonsCore.getDefaultText(EncodingTab.class, "TITLE");
      
      // create configuration
      Configuration configuration = new Configuration();
      configuration.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
      configuration.setCompression("UNCOMPRESSED");
      // The encoding name comes from StandardCharsets here, while the sibling tabs pass the
      // literal "UTF-8"; both give the same name.
      configuration.setEncoding(StandardCharsets.UTF_8.toString());
      configuration.setSorting(true);
      // The row data is built fresh and does not depend on what this tab is currently showing.
      ConfigUtils.setTableData(configuration, createDataStatic());
      
      // -1 and the null arguments are passed as-is to ConfigurationDataSource.
      return new ConfigurationDataSource(fileName, null, new Date(), null, configuration, ActionDataSource.ACTION_UNKNOWN);
    }
    catch (Exception e)
    {
      CommonsCore.logException(e);
    }

    return null;
  }
  
  /**
   * A null status throws NullPointerException. A status that is not a ConfigurationDataSource, or
   * whose table data cannot be read, is logged and rethrown as IllegalArgumentException.
   */
  public void setStatus(ActionDataSource status)
  {
    if (status == null)
    {
      throw new NullPointerException();
    }
    
    try
    {
      // If reading fails, tableData keeps its old rows and no change event is fired.
      tableData = ConfigUtils.getTableData(((ConfigurationDataSource) status).getConfiguration(), columnClasses);

      ((AbstractTableModel) tableEncodings.getModel()).fireTableDataChanged();

      // revalidate and repaint panel
      tableEncodings.invalidate();
      tableEncodings.repaint();
    }
    catch (Exception e)
    {
      CommonsCore.logException(e);

      // throw new exception
      throw new IllegalArgumentException("Data source is invalid");
    }
  }

  /**
   * Configures this unit.
   *
   * @param key The base key.
   * @param config The configuration.
   */
  public void configureUnit(String key, Configuration config)
  {
    // restore state for table
    ComponentStateUtils.restoreTable(key, config, tableEncodings, "tableEncodings");
  }

  /**
   * Stores the state of the unit.
   *
   * @param key The base key.
   * @param config The configuration.
   */
  public void storeUnit(String key, Configuration config)
  {
    // save state for table
    ComponentStateUtils.saveTable(key, config, tableEncodings, "tableEncodings");
  }

  /**
   * This callback is called by the dispatcher during the
   * registration process of the unit.
   *
   * @param workspace The context.
   * @param key The base key.
   */
  public void unitRegistered(Workspace workspace, String key)
  {
  }

  /**
   * This callback is called by the dispatcher during the
   * unregistration process of the unit.
   *
   * @param workspace The context.
   * @param key The base key.
   */
  public void unitUnregistered(Workspace workspace, String key)
  {
  }

  /**
   * This method sets the dialog.
   *
   * @param statusDialog The status dialog.
   */
  public void setDialog(StatusDialog statusDialog)
  {
  }

  /**
   * Initializes all components.
   */
  private void initComponents()
  {
    JScrollPane scrollPane = new JScrollPane();
    tableEncodings = new JTable();

    setName("this");
    setLayout(new BorderLayout());

    scrollPane.setName("scrollPane");
    tableEncodings.setRowSelectionAllowed(false);
    tableEncodings.setModel(new DefaultTableModel(new Object[][] {
        
      }, new String[] {
        "Encoding", "IANA Name"
      }) {
        boolean[] columnEditable = new boolean[] {
            false, false
          };

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
          return columnEditable[columnIndex];
        }
      });
    tableEncodings.setName("tableEncodings");
    scrollPane.setViewportView(tableEncodings);

    add(scrollPane, BorderLayout.CENTER);

    
  }

  // Variablen-Deklaration - nicht modifizieren
  private JTable tableEncodings;
  // Ende der Variablen-Deklaration

  Object[][] tableData = new Object[0][2];
  Class[] columnClasses = new Class[]
    {
      String.class, String.class
    };

  private boolean updatable;
}
