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
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.beans.Beans;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
<p>Overview: 
This class displays all fonts.</p>

<p>Detailed Description: 
This class displays all fonts of the virtual machine.</p>
*/
public class FontTab extends JPanel implements StatusTab, ConfigurableUnit
{
  /**
   * Creates a new FontTab object.
   */
  @Translations (
    entries =
      {
        @TranslationEntry (
          key = "TITLE", 
          value = "Fonts"
        ), 
        @TranslationEntry (
          key = "FAMILY", 
          value = "Family"
        ), 
        @TranslationEntry (
          key = "FONT", 
          value = "Font"
        )
      }
  )
  public FontTab()
  {
    // create components
    initComponents();

    // if this component is only serialized do nothing
    if (Beans.isDesignTime())
      return;
    
    // set default status
    updatable = false;
    
    // Two headers, matching columnClasses and the two-entry rows built by createDataStatic.
    String[] columnNames = new String[]
    {
      CommonsCore.getText(FontTab.class, "FAMILY"), 
      CommonsCore.getText(FontTab.class, "FONT") 
    };
    
    // set table model
    AbstractTableModel abstractTableModel = new AbstractTableModel()
    {
      // The model reads tableData from the outer instance on every call, so replacing that array
      // and firing a change is enough to show new rows.
      public int getColumnCount()
      {
        return columnNames.length;
      }

      public Class getColumnClass(int columnIndex)
      {
        return columnClasses[columnIndex];
      }

      public String getColumnName(int columnIndex)
      {
        return columnNames[columnIndex];
      }

      public int getRowCount()
      {
        return tableData.length;
      }

      // Each row must have at least two entries.
      public Object getValueAt(int rowIndex, int columnIndex)
      {
        return tableData[rowIndex][columnIndex];
      }
    };

    // set model
    try
    {
      // The model swap runs on the event dispatch thread and waits for it. Any exception from it
      // is ignored, leaving the empty placeholder model in place.
      Runnable runnable = () -> {
        tableFonts.setModel(abstractTableModel);
        tableFonts.getTableHeader().setReorderingAllowed(false);
      };
      
      // invokeAndWait cannot be called from the dispatch thread, so that case runs the swap
      // directly.
      if (SwingUtilities.isEventDispatchThread())
        runnable.run();
      else
        SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e)
    {
    }

    // set renderer
    tableFonts.setDefaultRenderer(String.class, new TooltipCellRenderer());
  }

  /**
   * Returns the panel title.
   *
   * @return The title.
   */
  public String getTitle()
  {
    return CommonsCore.getText(FontTab.class, "TITLE");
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
    // The whole array is replaced in one assignment before the change event is fired.
    tableData = createDataStatic();

    ((AbstractTableModel) tableFonts.getModel()).fireTableDataChanged();

    // revalidate and repaint panel
    tableFonts.invalidate();
    tableFonts.repaint();
  }

  /**
   * This method returns the font list.
   *
   * @return The font list.
   */
  protected static Object[][] createDataStatic()
  {
    // get all fonts
    Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
    
    // create data array
    Object[][] data = new Object[fonts.length][2];
    
    // One row per installed font face: family in column 0, font name in column 1. A family with
    // several faces appears in several rows.
    for (int i = 0; i < fonts.length; i++)
    {
      // get font family
      data[i][0] = fonts[i].getFamily();
      
      // store font name
      data[i][1] = fonts[i].getName();
    }
    
    // With no fonts the result is an empty 0 by 2 array, not null.
    return data;
  }

  /**
   * Resets this component.
   */
  public void reset()
  {
  }

  /**
   * This method returns the font list.
   *
   * @return The font list.
   */
  public ActionDataSource getStatus()
  {
    return getStatusStatic();
  }

  /**
   * This method returns the font list.
   *
   * @return The font list.
   */
  public static ActionDataSource getStatusStatic()
  {
    // Any failure is logged and null is returned, so callers must check for null.
    try
    {
      // create name
      String fileName = CommonsCore.getDefaultText(FontTab.class, "TITLE");
      
      // create configuration
      Configuration configuration = new Configuration();
      configuration.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
      configuration.setCompression("UNCOMPRESSED");
      configuration.setEncoding("UTF-8");
      configuration.setSorting(true);
      // The rows are built fresh from the graphics environment, not from what the table is
      // showing.
      ConfigUtils.setTableData(configuration, createDataStatic());
      
      return new ConfigurationDataSource(fileName, null, new Date(), null, configuration, ActionDataSource.ACTION_UNKNOWN);
    }
    catch (Exception e)
    {
      CommonsCore.logException(e);
    }

    return null;
  }

  /**
   * Sets the status data.
   *
   * @param status The data source.
   */
  public void setStatus(ActionDataSource status)
  {
    // A null status throws NullPointerException. Any other failure is logged and rethrown as
    // IllegalArgumentException.
    if (status == null)
    {
      throw new NullPointerException();
    }
    
    try
    {
      // If reading fails, tableData keeps its old rows.
      tableData = ConfigUtils.getTableData(((ConfigurationDataSource) status).getConfiguration(), columnClasses);

      ((AbstractTableModel) tableFonts.getModel()).fireTableDataChanged();

      // revalidate and repaint panel
      tableFonts.invalidate();
      tableFonts.repaint();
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
    ComponentStateUtils.restoreTable(key, config, tableFonts, "tableFonts");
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
    ComponentStateUtils.saveTable(key, config, tableFonts, "tableFonts");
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
    tableFonts = new JTable();

    setName("this");
    setLayout(new BorderLayout());

    scrollPane.setName("scrollPane");
    // The designer model is only a placeholder; outside design time the constructor replaces it.
    tableFonts.setRowSelectionAllowed(false);
    tableFonts.setModel(new DefaultTableModel(new Object[][] {
        
      }, new String[] {
        "Family", "Font"
      }) {
        boolean[] columnEditable = new boolean[] {
            false, false
          };

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
          return columnEditable[columnIndex];
        }
      });
    tableFonts.setName("tableFonts");
    scrollPane.setViewportView(tableFonts);

    add(scrollPane, BorderLayout.CENTER);

    
  }

  // Variablen-Deklaration - nicht modifizieren
  private JTable tableFonts;
  // Ende der Variablen-Deklaration

  Object[][] tableData = new Object[0][2];
  Class[] columnClasses = new Class[]
    {
      String.class, String.class
    };

  private boolean updatable;
}
