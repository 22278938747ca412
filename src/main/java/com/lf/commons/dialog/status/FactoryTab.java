package com.lf.commons.dialog.status;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.dialog.StatusTab;
import com.lf.commons.renderer.TooltipCellRenderer;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.util.CacheEntry;
import com.lf.commons.util.FactoryRegistry;
import com.lf.commons.util.ObjectCache;
import com.lf.commons.config2.ComponentStateUtils;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
<p>Overview: 
This class displays all caches.</p>

<p>Detailed Description: 
This class displays the objects registered in all caches.</p>
*/
public class FactoryTab extends JPanel implements StatusTab, ConfigurableUnit, ActionListener
{
  /**
   * Creates a new FactoryTab object.
   */
  @Translations (
    entries =
      {
        @TranslationEntry (
          key = "TITLE", 
          value = "Caches"
        ), 
        @TranslationEntry (
          key = "CACHE", 
          value = "Cache"
        ), 
        @TranslationEntry (
          key = "OBJECT_TYPE", 
          value = "Object Type"
        ), 
        @TranslationEntry (
          key = "LAST_REQUEST", 
          value = "Last Request"
        ), 
        @TranslationEntry (
          key = "REQUESTS", 
          value = "Requests"
        ), 
        @TranslationEntry (
          key = "RELEASES", 
          value = "Releases"
        ), 
        @TranslationEntry (
          key = "STRATEGY", 
          value = "Strategy"
        )
      }
  )
  public FactoryTab()
  {
    // create components
    initComponents();

    // if this component is only serialized do nothing
    if (Beans.isDesignTime())
      return;
    
    // Registration and the listener only happen outside design time.
    CommonsCore.registerObject(this, FactoryTab.class);
    
    // set default status
    updatable = true;

    // The button has only this listener, and the handler checks the event source again before
    // acting.
    buttonRelease_I18N.addActionListener(this);
    
    // Six headers. Their order must match columnClasses and the six-entry rows built by
    // createDataStatic.
    String[] columnNames = new String[]
    {
      CommonsCore.getText(FactoryTab.class, "CACHE"), 
      CommonsCore.getText(FactoryTab.class, "OBJECT_TYPE"), 
      CommonsCore.getText(FactoryTab.class, "LAST_REQUEST"), 
      CommonsCore.getText(FactoryTab.class, "REQUESTS"), 
      CommonsCore.getText(FactoryTab.class, "RELEASES"), 
      CommonsCore.getText(FactoryTab.class, "STRATEGY") 
    };
    
    // set table model
    AbstractTableModel abstractTableModel = new AbstractTableModel()
    {
      public int getColumnCount()
      {
        return columnNames.length;
      }

      // Column 1 reports Class.class, so it is drawn by the class renderer registered at the end
      // of the constructor.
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

      public Object getValueAt(int rowIndex, int columnIndex)
      {
        return tableData[rowIndex][columnIndex];
      }
    };

    // set model
    try
    {
      // The model swap runs on the event dispatch thread, and any exception from it is ignored. If
      // it fails, the six-column placeholder model from initComponents stays in place.
      Runnable runnable = () -> {
        tableFactories.setModel(abstractTableModel);
        tableFactories.getTableHeader().setReorderingAllowed(false);
      };
      
      if (SwingUtilities.isEventDispatchThread())
        runnable.run();
      else
        SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e)
    {
    }

    // set renderer
    tableFactories.setDefaultRenderer(String.class, new TooltipCellRenderer());

    // set class renderer
    TooltipCellRenderer classRenderer = new TooltipCellRenderer()
    {
      // The base renderer runs first to set colors and its default text. For a Class value, that
      // text and tooltip are then replaced.
      public java.awt.Component getTableCellRendererComponent(JTable jTable, Object obj, boolean isSelected, boolean hasFocus, int row, int column)
      {
        super.getTableCellRendererComponent(jTable, obj, isSelected, hasFocus, row, column);

        // The value is read back through the table by view coordinates, not from obj; for a
        // Class-column cell both give the same value.
        Object value = tableFactories.getValueAt(row, column);
        
        // types that could not be loaded are stored as empty strings
        if (value instanceof Class)
        {
          // A type that loaded shows its simple name, with the fully qualified name as its
          // tooltip. An empty-string value keeps the base renderer's text.
          Class classType = (Class) value;
          
          setText(classType.getSimpleName());
          setToolTipText(classType.getName());
        }
        
        return this;
      }
    };
    
    tableFactories.setDefaultRenderer(Class.class, classRenderer);
  }

  /**
   * Returns the panel title.
   *
   * @return The title.
   */
  public String getTitle()
  {
    return CommonsCore.getText(FactoryTab.class, "TITLE");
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
    // updatable is true for this tab by default, because cache counters change while the
    // application runs.
    tableData = createDataStatic();

    ((AbstractTableModel) tableFactories.getModel()).fireTableDataChanged();

    // revalidate and repaint panel
    tableFactories.invalidate();
    tableFactories.repaint();
  }

  /**
   * This method returns the status data.
   *
   * @return The status data.
   */
  protected static Object[][] createDataStatic()
  {
    // Rows are first collected into a list, because the total number of entries across all caches
    // is not known in advance.
    Vector vector = new Vector(0);

    for (ObjectCache objectCache : FactoryRegistry.getFactories())
    {
      for (CacheEntry cacheEntry : objectCache.getRegisteredObjects())
      {
        Object[] objects = new Object[6];

        // Caches are identified by the simple name of their class, so two caches of the same class
        // get identical labels.
        objects[0] = objectCache.getClass().getSimpleName();
        try
        {
          // Class.forName can fail or be given a null type. Either way column 1 gets "", which the
          // class renderer leaves as it is.
          objects[1] = Class.forName(cacheEntry.objectType);
        }
        catch (Exception e)
        {
          objects[1] = "";
        }
        
        // A null lastAccess or strategy becomes "", so no cell is null.
        objects[2] = (cacheEntry.lastAccess != null) ? cacheEntry.lastAccess.toString() : "";
        // Counts are stored as strings, matching String.class for columns 3 and 4.
        objects[3] = String.valueOf(cacheEntry.accessCount);
        objects[4] = String.valueOf(cacheEntry.releaseCount);
        objects[5] = (cacheEntry.strategy != null) ? cacheEntry.strategy.toString() : "";
        vector.addElement(objects);
      }
    }

    // The rows are copied into a fresh six-column array. With no caches or no entries the result
    // is a 0 by 6 array.
    Object[][] data = new Object[vector.size()][6];
    int count = vector.size();

    for (int i = 0; i < count; i++)
    {
      Object[] objects = (Object[]) vector.elementAt(i);

      data[i][0] = objects[0];
      data[i][1] = objects[1];
      data[i][2] = objects[2];
      data[i][3] = objects[3];
      data[i][4] = objects[4];
      data[i][5] = objects[5];
    }
    
    // clear contents of vector
    vector.removeAllElements();
    
    // The returned rows do not share arrays with the vector that was cleared just before.
    return data;
  }

  /**
   * Resets this component.
   */
  public void reset()
  {
  }

  /**
   * This method returns the status data.
   *
   * @return The status data.
   */
  public ActionDataSource getStatus()
  {
    // Each call takes a new snapshot of the registry.
    return getStatusStatic();
  }

  /**
   * This method returns the status data.
   *
   * @return The status data.
   */
  public static ActionDataSource getStatusStatic()
  {
    // Any failure is logged and null is returned.
    try
    {
      // create name
      String fileName = CommonsCore.getDefaultText(FactoryTab.class, "TITLE");
      
      // create configuration
      Configuration configuration = new Configuration();
      configuration.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
      configuration.setCompression("UNCOMPRESSED");
      // The file is written uncompressed, in UTF-8, and sorted.
      configuration.setEncoding("UTF-8");
      configuration.setSorting(true);
      // Column 1 holds Class objects or "", and setStatus reads it back with Class.class as the
      // column type.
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
    // IllegalArgumentException; tableData then keeps its old rows.
    if (status == null)
    {
      throw new NullPointerException();
    }
    
    try
    {
      tableData = ConfigUtils.getTableData(((ConfigurationDataSource) status).getConfiguration(), columnClasses);

      ((AbstractTableModel) tableFactories.getModel()).fireTableDataChanged();

      // revalidate and repaint panel
      tableFactories.invalidate();
      tableFactories.repaint();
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
    ComponentStateUtils.restoreTable(key, config, tableFactories, "tableFactories");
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
    ComponentStateUtils.saveTable(key, config, tableFactories, "tableFactories");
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
   * Hide or show the release button.
   *
   * @param show If true the release button will be displayed.
   */
  public void setShowReleaseButton(boolean show)
  {
    // Both branches check for the panel first, so calling this twice with the same value changes
    // nothing.
    if (show)
    {
      if (!GuiUtils.isDescendantOf(panel2, panel1))
      {
        panel1.add(panel2, BorderLayout.SOUTH);
      }
    }
    else
    {
      if (GuiUtils.isDescendantOf(panel2, panel1))
      {
        panel1.remove(panel2);
      }
    }
  }

  /**
   * This method sets the dialog.
   *
   * @param statusDialog The status dialog.
   */
  public void setDialog(StatusDialog statusDialog)
  {
    // A null dialog is accepted; the release handler checks for it before use.
    this.dialog = statusDialog;
  }

  /**
   * Initializes all components.
   */
  private void initComponents()
  {
    panel1 = new JPanel();
    JScrollPane scrollPane = new JScrollPane();
    tableFactories = new JTable();
    panel2 = new JPanel();
    JPanel panel3 = new JPanel();
    buttonRelease_I18N = new JButton();

    setName("this");
    setLayout(new BorderLayout());

    panel1.setName("panel1");
    panel1.setLayout(new BorderLayout(0, 5));

    scrollPane.setName("scrollPane");
    tableFactories.setRowSelectionAllowed(false);
    // The designer model with one empty row is only a placeholder. It is replaced outside design
    // time.
    tableFactories.setModel(new DefaultTableModel(new Object[][] {
          {null, null, null, null, null, null}
        }, new String[] {
          "Cache", "Object Type", "Last Request", "Requests", "Releases", "Strategy"
        }) {
          boolean[] columnEditable = new boolean[] {
              false, false, true, true, true, true
            };

          public boolean isCellEditable(int rowIndex, int columnIndex)
          {
            return columnEditable[columnIndex];
          }
        });
    tableFactories.setName("tableFactories");
    scrollPane.setViewportView(tableFactories);

    panel1.add(scrollPane, BorderLayout.CENTER);

    panel2.setName("panel2");
    // In FlowLayout, 2 is RIGHT alignment, so the button is aligned to the right.
    panel2.setLayout(new FlowLayout(2, 5, 0));

    panel3.setName("panel3");
    panel3.setLayout(new FlowLayout(2, 0, 0));

    buttonRelease_I18N.setText("Release Caches");
    buttonRelease_I18N.setName("buttonRelease_I18N");
    panel3.add(buttonRelease_I18N);

    panel2.add(panel3);

    panel1.add(panel2, BorderLayout.SOUTH);

    add(panel1, BorderLayout.CENTER);

    
  }

  /**
   * Invoked when an action occurs.
   *
   * @param actionEvent The action event.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    // The release is queued to run later on the event dispatch thread, after the current event has
    // finished.
    SwingUtilities.invokeLater(
      () -> {
        if (actionEvent.getSource() == buttonRelease_I18N)
        {
          // A forced release changes the cache entries, so this tab is rebuilt right after it. The
          // connection tab is refreshed too, when the dialog has one.
          FactoryRegistry.releaseAllForced();

          update();
          // getTab is called twice, once to check for null and once to cast; the cast requires
          // that tab to be a ConnectionTab.
          if (dialog != null && dialog.getTab(ConnectionTab.class) != null)
          {
            ((ConnectionTab) dialog.getTab(ConnectionTab.class)).update();
          }          
        }
      }
    );
  }

  // Variablen-Deklaration - nicht modifizieren
  JTable tableFactories;
  private JPanel panel1;
  private JPanel panel2;
  private JButton buttonRelease_I18N;
  
  // Ende der Variablen-Deklaration
  private StatusDialog dialog = null;
  
  /**
   * Starts empty, with six columns to match columnClasses.
   */
  Object[][] tableData = new Object[0][6];
  Class[] columnClasses = new Class[]
  {
    String.class, Class.class, String.class, String.class, String.class, String.class
  };

  private boolean updatable;
}
