package com.lf.commons.ui;

import com.lf.commons.r.renderer.SearchHighlightRenderer;
import com.lf.commons.util.StringUtils2;

import java.awt.Color;
import java.awt.Component;
import java.beans.Beans;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Use to mark specified components with o special background color and foreground
 * color as the "highlighted" state for various Swing components.
 * <p>
 * The following components are supported:<br>
 * <ul class="dashless">
 *   <li>JCheckBox</li>
 *   <li>JComboBox</li>
 *   <li>JLabel</li>
 *   <li>JPanel (TitledBorder only)</li>
 *   <li>JRadioButton</li>
 *   <li>JTabbedPane</li>
 *   <li>JTable</li>
 *   <li>JTextArea</li> (highlighting only, no reset)
 *   <li>JTextField</li>
 *   <li>JToggleButton</li>
 * </ul><br>
 * Make sure you use the appropriate HTML tags for the titles
 * of buttons, labels and tabs because otherwise the highlighting cannot be
 * reset to the previous state properly.
 * </p>
 *
 * @see com.lf.commons.ui.GuiUtils
 */
public class ComponentHighlighter {

  /**
   * Default (void) public constructor. Always throws an
   * <code>InstantiationException</code> outside of design time as no
   * instances of this class shall ever be instantiated.
   *
   * @throws InstantiationException Always outside of design time
   */
  public ComponentHighlighter() throws InstantiationException {
    // do not allow instances of this class outside design time
    if(!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!");
  } // End of constructor

  /**
   * Highlights all <code>Component</code>s that contain the given search
   * pattern using the <code>highlightComponent</code> method and removes all
   * others (and those that cannot be checked) from the vector.
   *
   * @param components Vector of components to be checked
   * @param search Search string
   */
  public static void removeNonMatching(Vector components, String search) {
    // After a removal the index steps back so the element that moved into slot i is checked too.
    for(int i = 0; i < components.size(); i++) {
      try {
        if(!ComponentHighlighter.highlightComponent((Component)components.elementAt(i),
          search)) {
          components.remove(i);
          i--;
        }
      } catch(Exception peeb) {
        components.remove(i);
        i--;
      }
    }
  } // End of #removeNonMatching()

  /**
   * Runs through all components of the given vector and resets (the highlighting)
   * using the <code>resetComponent</code> method for all elements of the vector.
   *
   * @param components Vector of components to be checked
   * @param search Search string
   * @see #resetComponent(Component,String)
   */
  public static void resetComponents(Vector components, String search) {
    // Errors are swallowed so one unsupported component does not stop the others.
    for(Iterator Ci = components.iterator(); Ci.hasNext(); ) {
      try {
        ComponentHighlighter.resetComponent((Component)Ci.next(), search);
      } catch(Exception peeb) { } // ignore: either ignoreable or IAE
    }
  } // End of #resetComponents()

  /**
   * "Highlights" the given component if it contains the search
   * string (calls other methods in accordance to the <code>Component</code>
   * type).
   * <p>
   * The <code>JTable</code> component is - probably when compared to others - far
   * more complex than the other components. We make use of the
   * <code>SearchHighlightRenderer</code> with the properties inset to the
   * following:
   * <ul>
   *   <li>Background color for highlighting: default color for highlight</li>
   *   <li>Foreground color: default text color for this highlight model</li>
   *   <li>Search string: given pattern</li>
   *   <li>Search mode: 1, match case and whole word disabled</li>
   * </ul>
   *
   * @param component Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightComponent(Component component, String search) {
    // JTextArea has a highlight branch but none in resetComponent, so resetting one throws and it
    // stays highlighted.
    if(component instanceof JLabel)
      return ComponentHighlighter.highlightLabel((JLabel)component, search);
    if(component instanceof JTextField)
      return ComponentHighlighter.highlightTextField((JTextField)component, search);
    if(component instanceof JTextArea)
      return ComponentHighlighter.highlightTextArea((JTextArea)component, search);
    if(component instanceof JPanel)
      return ComponentHighlighter.highlightTitledBorder(component, search);
    if(component instanceof JCheckBox)
      return ComponentHighlighter.highlightCheckBox((JCheckBox)component, search);
    if(component instanceof JRadioButton)
      return ComponentHighlighter.highlightRadioButton((JRadioButton)component, search);
    if(component instanceof JComboBox)
      return ComponentHighlighter.highlightComboBox((JComboBox)component, search);
    // Checked after JCheckBox and JRadioButton, which are toggle buttons too, so they get their
    // own handlers.
    if(component instanceof JToggleButton)
      return ComponentHighlighter.highlightToggleButton((JToggleButton)component, search);
    if(component instanceof JTable)
      return ComponentHighlighter.highlightTable((JTable)component, search);
    if(component instanceof JTabbedPane)
      return ComponentHighlighter.highlightTabbedPane((JTabbedPane)component, search);
    // Null components fail here with NullPointerException instead.
    throw new IllegalArgumentException("Component " + component.getClass().getName() + " not supported");
  } // End of #highlightComponent()

  /**
   * Apply the "highlight" mode to the given component if it contains the search
   * string.
   *
   * @param string <code>String</code> to check
   * @param component Component to receive the "highlighted" look
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean applyHighlight(String string, Component component, String search) {
    // Non matching components are left untouched.
    boolean matches = StringUtils2.containsText(string, search);
    if(matches) {
      // make the background visible
      if(component instanceof JComponent)
        ((JComponent)component).setOpaque(true);
      UIDefaults defaults = UIManager.getDefaults();
      // Highlight colors come from look and feel keys that must be set in the UI defaults.
      component.setBackground(defaults.getColor("ui.lf.highlightBackground"));
      component.setForeground(defaults.getColor("ui.lf.highlightForeground"));
    }
    return matches;
  } // End of #applyHighlight()

  /**
   * "Highlights" the given component if the label text contains the search
   * string.
   *
   * @param checkBox Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightCheckBox(JCheckBox checkBox, String search) {
    return ComponentHighlighter.applyHighlight(checkBox.getText(), checkBox, search);
  }

  /**
   * "Highlights" the given component if the label text contains the search
   * string.
   *
   * @param label Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightLabel(JLabel label, String search) {
    return ComponentHighlighter.applyHighlight(label.getText(), label, search);
  }

  /**
   * "Highlights" the given component if the label text contains the search
   * string.
   *
   * @param radioButton Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightRadioButton(JRadioButton radioButton,
    String search) {
    return ComponentHighlighter.applyHighlight(radioButton.getText(), radioButton, search);
  }

  /**
   * "Highlights" the given component if the button text contains the search
   * string.
   *
   * @param toggleButton Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightToggleButton(JToggleButton toggleButton,
    String search) {
    return ComponentHighlighter.applyHighlight(toggleButton.getText(), toggleButton, search);
  }

  /**
   * "Highlights" the given component if the label text contains the search
   * string.
   *
   * @param textField Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightTextField(JTextField textField, String search) {
    return ComponentHighlighter.applyHighlight(textField.getText(), textField, search);
  }

  /**
   * "Highlights" the given component if the text text contains the search
   * string.
   *
   * @param textArea Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightTextArea(JTextArea textArea, String search) {
    return ComponentHighlighter.applyHighlight(textArea.getText(), textArea, search);
  }

  /**
   * "Highlights" the given component if any item in the
   * list contains the search string.
   *
   * @param comboBox Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightComboBox(JComboBox comboBox, String search) {
    boolean itemFound = false;
    for(int i = 0, l = comboBox.getItemCount(); i < l; i++) {
      // String.valueOf turns a null item into "null", so that text can match.
      if(StringUtils2.containsText(String.valueOf(comboBox.getItemAt(i)), search)) {
        itemFound = true;
        break;
      }
    }
    // Only the combo box is colored, not the matching item.
    if(itemFound) {
      UIDefaults defaults = UIManager.getDefaults();
      if(comboBox.isEditable()) {
        // An editable combo box shows its editor, so the color goes on the editor text component.
        JTextComponent textComp = (JTextComponent)comboBox.getEditor().getEditorComponent();
        // make the background visible
        textComp.setOpaque(true);
        textComp.setBackground(defaults.getColor("ui.lf.highlightBackground"));
        textComp.setForeground(defaults.getColor("ui.lf.highlightForeground"));
      }
      else {
        // make the background visible
        comboBox.setOpaque(true);
        comboBox.setBackground(defaults.getColor("ui.lf.highlightBackground"));
        comboBox.setForeground(defaults.getColor("ui.lf.highlightForeground"));
      }
    }
    return itemFound;
  }

  /**
   * "Highlights" the given component if any of the cells of the table contains
   * the search string.
   *
   * @param table Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightTable(JTable table, String search) {
    boolean cellFound = false;
    UIDefaults defaults = UIManager.getDefaults();
    TableModel model = table.getModel();
    int rows = model.getRowCount();
    int columns = model.getColumnCount();
    Object value;
    for(int m = 0; m < rows; m++) {
      for(int n = 0; n < columns; n++) {
        value = model.getValueAt(m, n);
        if(value != null && StringUtils2.containsText(String.valueOf(value), search)) {
          cellFound = true;
          // The break leaves only the inner loop; the outer loop keeps scanning rows, which costs
          // time but not correctness.
          break;
        }
      }
    }
    if(cellFound) {
      Color highlightBackground = defaults.getColor("ui.lf.highlightBackground");
      Color highlightForeground = defaults.getColor("ui.lf.highlightForeground");
      Class columnClass;
      for(int column = 0; column < columns; column++) {
        columnClass = model.getColumnClass(column);
        // Only columns with a SearchHighlightRenderer get the highlight; other columns stay plain
        // even if they match.
        if(table.getDefaultRenderer(columnClass) instanceof SearchHighlightRenderer) {
          SearchHighlightRenderer renderer =
            (SearchHighlightRenderer)table.getDefaultRenderer(columnClass);
          renderer.setHighlightBackground(highlightBackground);
          renderer.setHighlightForeground(highlightForeground);
          /* set search pattern, mode and other options*/
          renderer.setSearchPattern(search);
          // Mode 1 here goes with the case-insensitive, non whole word options below.
          renderer.setSearchMode(1);
          renderer.setCaseSensitive(false); // case insensitive
          renderer.setWholeWords(false); // no whole words
          // Changing renderer settings does not repaint by itself, hence the repaint below.
          renderer.setHighlightOnTheFly(true);
        }
      }
      // force the repaint for the JTable using the renderers
      table.repaint();
    }
    return cellFound;
  } // End of #highlightTable()

  /**
   * "Highlights" the given component if any tab title contains the search
   * string.
   *
   * @param tabbedPane Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightTabbedPane(JTabbedPane tabbedPane, String search) {
    boolean foundItem = false;
    UIDefaults defaults = UIManager.getDefaults();
    for(int i = 0, l = tabbedPane.getTabCount(); i < l; i++) {
      if(StringUtils2.containsText(String.valueOf(tabbedPane.getTitleAt(i)), search)) {
        foundItem = true;
        // The title is wrapped in HTML; resetTabbedPane strips it again, so the original must not
        // rely on HTML markup.
        String titleText = String.valueOf(tabbedPane.getTitleAt(i));
        String highlightBackground =
          GuiUtils.toHexString(defaults.getColor("ui.lf.highlightBackground"));
        String highlightForeground =
          GuiUtils.toHexString(defaults.getColor("ui.lf.highlightForeground"));
        tabbedPane.setTitleAt(i, "<html><font bgcolor='" + highlightBackground +
          "' color='" + highlightForeground + "'>" + titleText + "</font></html>");
      }
    }
    return foundItem;
  }

  /**
   * "Highlights" the given component if the label text contains the search
   * string. Only the <code>TitledBorder</code> is treated.
   *
   * @param component Component to test
   * @param search Search string
   * @return <code>true</code>: contains the search string; <code>false</code>:
   *         otherwise
   */
  public static boolean highlightTitledBorder(Component component, String search) {
    boolean matches = false;
    if(component instanceof JComponent &&
      ((JComponent)component).getBorder() instanceof TitledBorder) {
      TitledBorder border = (TitledBorder)((JComponent)component).getBorder();
      matches = StringUtils2.containsText(border.getTitle(), search);
      // Only the title color changes, and it gets the highlight background color, since a border
      // has no background.
      if(matches)
        border.setTitleColor(UIManager.getDefaults().getColor("ui.lf.highlightBackground"));
    }
    return matches;
  } // End of #highlightTitledBorder()

  /**
   * Resets the highlighting of the given component (calls other methods in
   * accordance to the <code>Component</code> type).
   *
   * @param component The component to reset
   * @param search Search String
   * @see #highlightComponent(Component,String)
   */
  public static void resetComponent(Component component, String search) {
    // No JTextArea branch, so a text area ends in the IllegalArgumentException below.
    if(component instanceof JLabel)
      ComponentHighlighter.resetLabel((JLabel)component, search);
    else if(component instanceof JTextField)
      ComponentHighlighter.resetTextField((JTextField)component, search);
    else if(component instanceof JPanel)
      ComponentHighlighter.resetTitledBorder(component, search);
    else if(component instanceof JCheckBox)
      ComponentHighlighter.resetCheckBox((JCheckBox)component, search);
    else if(component instanceof JRadioButton)
      ComponentHighlighter.resetRadioButton((JRadioButton)component, search);
    else if(component instanceof JComboBox)
      ComponentHighlighter.resetComboBox((JComboBox)component, search);
    else if(component instanceof JToggleButton)
      ComponentHighlighter.resetToggleButton((JToggleButton)component, search);
    else if(component instanceof JTable)
      ComponentHighlighter.resetTable((JTable)component, search);
    else if(component instanceof JTabbedPane)
      ComponentHighlighter.resetTabbedPane((JTabbedPane)component, search);
    else
      throw new IllegalArgumentException("Component " + component.getClass().getName() + " not supported");
  } // End of #resetComponent()

  /**
   * Resets the check box to its previous state, before it has been highlighted.
   *
   * @param checkBox Component to reset
   * @param search Search string
   */
  public static void resetCheckBox(JCheckBox checkBox, String search) {
    // Null makes the component inherit its colors from its parent again.
    checkBox.setBackground(null);
    checkBox.setForeground(null);
  }

  /**
   * Resets the label to its previous state, before it has been highlighted.
   *
   * @param label Component to reset
   * @param search Search string
   */
  public static void resetLabel(JLabel label, String search) {
    label.setBackground(null);
    label.setForeground(null);
  }

  /**
   * Resets the radio button to its previous state, before it has been highlighted.
   *
   * @param radioButton Component to reset
   * @param search Search string
   */
  public static void resetRadioButton(JRadioButton radioButton, String search) {
    radioButton.setBackground(null);
    radioButton.setForeground(null);
  }

  /**
   * Resets the button to its previous state, before it has been highlighted.
   *
   * @param toggleButton Component to reset
   * @param search Search string
   */
  public static void resetToggleButton(JToggleButton toggleButton, String search) {
    toggleButton.setBackground(null);
    toggleButton.setForeground(null);
  }

  /**
   * Resets the text field to its previous state, before it has been highlighted.
   *
   * @param textField Component to reset
   * @param search Search string
   */
  public static void resetTextField(JTextField textField, String search) {
    UIDefaults defaults = UIManager.getDefaults();
    // Explicit default colors, not null, restore the text field look.
    textField.setBackground(defaults.getColor("TextField.background"));
    textField.setForeground(defaults.getColor("TextField.foreground"));
  }

  /**
   * Resets the combo box to its previous state, before it has been highlighted.
   *
   * @param comboBox Component to reset
   * @param search Search string
   */
  public static void resetComboBox(JComboBox comboBox, String search) {
    UIDefaults defaults = UIManager.getDefaults();
    if(comboBox.isEditable()) {
      JTextComponent textComp = (JTextComponent)comboBox.getEditor().getEditorComponent();
      // The enabled state picks between normal and disabled defaults.
      if(comboBox.isEnabled()) {
        textComp.setBackground(defaults.getColor("ComboBox.background"));
        textComp.setForeground(defaults.getColor("ComboBox.foreground"));
      }
      else {
        textComp.setBackground(defaults.getColor("ComboBox.disabledBackground"));
        textComp.setForeground(defaults.getColor("ComboBox.disabledForeground"));
      }
    }
    else {
      if(comboBox.isEnabled()) {
        comboBox.setBackground(defaults.getColor("ComboBox.background"));
        comboBox.setForeground(defaults.getColor("ComboBox.foreground"));
      }
      else {
        comboBox.setBackground(defaults.getColor("ComboBox.disabledBackground"));
        comboBox.setForeground(defaults.getColor("ComboBox.disabledForeground"));
      }
    }
  }

  /**
   * Resets the table to its previous state, before it has been highlighted.
   *
   * @param table Component to reset
   * @param search Search string
   */
  public static void resetTable(JTable table, String search) {
    TableModel model = table.getModel();
    int columns = model.getColumnCount();
    Class columnClass;
    for(int column = 0; column < columns; column++) {
      columnClass = model.getColumnClass(column);
      if(table.getDefaultRenderer(columnClass) instanceof SearchHighlightRenderer) {
        SearchHighlightRenderer renderer = (SearchHighlightRenderer)table.getDefaultRenderer(columnClass);
        // Switching on-the-fly highlighting off is enough; the search pattern stays set in the
        // renderer.
        renderer.setHighlightOnTheFly(false);
      }
    }
    // force the repaint for the JTable using the renderers
    table.repaint();
  } // End of #resetTable()

  /**
   * Resets the matching tab titles to their previous state, before they have
   * been highlighted.
   *
   * @param tabbedPane Component to reset
   * @param search Search string
   */
  public static void resetTabbedPane(JTabbedPane tabbedPane, String search) {
    for(int i = 0, l = tabbedPane.getTabCount(); i < l; i++) {
      // Only titles that still match are stripped, so a highlighted title no longer matching the
      // given string stays highlighted.
      if(StringUtils2.containsText(String.valueOf(tabbedPane.getTitleAt(i)), search)) {
        tabbedPane.setTitleAt(i, StringUtils2.stripHtml(String.valueOf(tabbedPane.getTitleAt(i))));
      }
    }
  } // End of #resetTabbedPane()

  /**
   * Resets the label to its previous state, before it has been highlighted.
   * Only the <code>TitledBorder</code> is treated.
   *
   * @param component Component to reset
   * @param search Search string
   */
  public static void resetTitledBorder(Component component, String search) {
    if(component instanceof JComponent &&
      ((JComponent)component).getBorder() instanceof TitledBorder)
      ((TitledBorder)((JComponent)component).getBorder()).setTitleColor(null);
  } // End of #resetTitledBorder()

  /**
   * Returns the given source string as HTML, highlighted with the defined
   * colors for "highlight" mode.
   * <p>
   * This method is needed because for components that contain some HTML code
   * the highlighting must be done in a different way.
   *
   * @param string The <code>String</code> to be highlighted
   * @return The given <code>String</code> highlighted as HTML
   */
  public static String toHighlightedHtml(String string) {
    // Existing HTML is stripped first so the result is not nested html tags.
    String result = StringUtils2.stripHtml(string);
    UIDefaults defaults = UIManager.getDefaults();
    return "<html><font bgcolor='" +
      GuiUtils.toHexString(defaults.getColor("ui.lf.highlightBackground")) + "' color='" +
      GuiUtils.toHexString(defaults.getColor("ui.lf.highlightForeground")) + "'>" + result + "</font></html>";
  } // End of #toHighlightedHtml()

}
