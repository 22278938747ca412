/*
 * Saves and restores the visible state of Swing components in a Configuration. saveState and
 * restoreState branch on the component's runtime type and hand it to a matching per-type pair of
 * methods. Every pair builds the same key: an optional configName plus ":" prefix, then
 * Localizer.deriveKey(key, component), then a suffix such as ".selected" or ".width". Restore
 * methods swallow read failures, so a missing or unreadable entry leaves the component as it was.
 * Save methods do not catch anything. A restore only finds data written by an earlier save that
 * used the same configName, key and, for the selection-by-value and selection-by-key pairs, the
 * same encoding. Two helpers delete runs of consecutively numbered keys.
 */
package com.lf.commons.config2;

import com.lf.commons.config.Configuration;
import com.lf.commons.combo.ComboItem;
import com.lf.commons.dialog.DialogUtils;
import com.lf.commons.filesystem.CollapsiblePanel;
import com.lf.commons.i18n.Localizer;
import com.lf.commons.input.HistoryComboBox;
import com.lf.commons.input.ValidatedPasswordField;
import com.lf.commons.swing.button.DropDownButton;
import com.lf.commons.table.PageNavigator;
import com.lf.commons.util.DelimitedBuilder;
import com.lf.commons.util.StringUtils2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Hashtable;
import java.util.UUID;
import java.util.function.Function;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.table.TableColumnModel;

/**
 * A static-only utility that holds no state of its own; each method works on the Configuration
 * passed to it.
 */
public class ComponentStateUtils
{
    /**
     * Ordinary instantiation always fails; an instance can only be created by a design-time bean
     * tool, so callers use the static methods.
     */
    public ComponentStateUtils() throws InstantiationException
    {
        super();

        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    /**
     * Only reads the table: it keeps drawing random UUID strings until one is not already a key,
     * then returns it. The caller must insert the key itself.
     */
    public static String generateUniqueKey(final Hashtable hashtable)
    {
        String uuid = UUID.randomUUID().toString();

        while (hashtable.containsKey(uuid))
            uuid = UUID.randomUUID().toString();

        return uuid;
    }

    /*Restore UI functionality*/
    public static void restoreState(final String configName, final Configuration config, final Component component, final String key)
    {
        // Order matters: JCheckBox and JRadioButton are subclasses of JToggleButton, so they must
        // be tested first or they would take the toggle path, which also fires action listeners.
        // Selection by value or by key and password fields are not dispatched here; callers invoke
        // those methods directly. A null component matches no branch and fails with
        // NullPointerException at getClass() in the final else.
        if (component instanceof JCheckBox)
            restoreCheckBox(configName, config, (JCheckBox) component, key);
        else if (component instanceof JCheckBoxMenuItem)
            restoreCheckBoxMenuItem(configName, config, (JCheckBoxMenuItem) component, key);
        else if (component instanceof JRadioButton)
            restoreRadioButton(configName, config, (JRadioButton) component, key);
        else if (component instanceof JToggleButton)
            restoreToggleButton(configName, config, (JToggleButton) component, key);
        else if (component instanceof JTextField)
            restoreTextField(configName, config, (JTextField) component, key);
        else if (component instanceof JComboBox)
            restoreComboBoxIndex(configName, config, (JComboBox) component, key);
        else if (component instanceof JSplitPane)
            restoreSplitPane(configName, config, (JSplitPane) component, key);
        else if (component instanceof JTable)
            restoreTable(configName, config, (JTable) component, key);
        else if (component instanceof JDialog)
            restoreDialog(configName, config, (JDialog) component, key);
        else if (component instanceof JFrame)
            restoreFrame(configName, config, (JFrame) component, key);
        else if (component instanceof JTabbedPane)
            restoreTabbedPane(configName, config, (JTabbedPane) component, key);
        else if (component instanceof HistoryComboBox)
            restoreHistoryItems(configName, config, (HistoryComboBox) component, key);
        else if (component instanceof CollapsiblePanel)
            restoreExpandable(configName, config, (CollapsiblePanel) component, key);
        else if (component instanceof JSlider)
            restoreSlider(configName, config, (JSlider) component, key);
        else if (component instanceof PageNavigator)
            restoreItemCount(configName, config, (PageNavigator) component, key);
        else if (component instanceof JTextArea)
            restoreTextArea(configName, config, (JTextArea) component, key);
        else if (component instanceof DropDownButton)
            restoreActionCommand(configName, config, (DropDownButton) component, key);
        else
            throw new IllegalArgumentException("Component " + component.getClass().getName() + " not supported");
    }

    /**
     * Restore the {@link JCheckBox} selection. 
     */
    public static void restoreCheckBox(final String configName, final Configuration config, final JCheckBox checkBox, final String key)
    {
        // Key example: configName "main" gives "main:" + derived key + ".selected"; with
        // configName null there is neither prefix nor colon. Every method here builds its key this
        // way, so save and restore must be given the same configName and key.
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, checkBox);
        try
        {
            // Any failure while reading, such as an absent entry, is swallowed and the box keeps
            // its current selection.
            checkBox.setSelected(config.getBoolean(configKey + ".selected"));
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JCheckBoxMenuItem} selection. 
     */
    public static void restoreCheckBoxMenuItem(final String configName, final Configuration config, final JCheckBoxMenuItem menuItem, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, menuItem);
        try
        {
            menuItem.setSelected(config.getBoolean(configKey + ".selected"));
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JRadioButton} selection. 
     */
    public static void restoreRadioButton(final String configName, final Configuration config, final JRadioButton radioButton, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, radioButton);
        try
        {
            radioButton.setSelected(config.getBoolean(configKey + ".selected"));
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JToggleButton} selection. 
     */
    public static void restoreToggleButton(final String configName, final Configuration config, final JToggleButton toggleButton, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, toggleButton);
        try
        {
            // The prior state is remembered so that listeners are notified only when the restored
            // value actually differs.
            boolean isSelected = toggleButton.isSelected();
            toggleButton.setSelected(config.getBoolean(configKey + ".selected"));

            // setSelected on a toggle button does not send an ActionEvent, so each registered
            // ActionListener is called by hand with the button's action command, letting dependent
            // UI react as if the user had clicked. If one listener throws, the rest are skipped
            // and the exception is swallowed below.
            if (isSelected != toggleButton.isSelected())
            {
                ActionListener[] listeners = toggleButton.getListeners(ActionListener.class);
                for (ActionListener listener : listeners)
                    listener.actionPerformed(new ActionEvent(toggleButton, 0, toggleButton.getActionCommand()));
            }
       }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JTextField} text. 
     */
    public static void restoreTextField(final String configName, final Configuration config, final JTextField textField, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, textField);
        try
        {
            // Reads back the String that saveTextField wrote from getText() under the same ".text"
            // suffix.
            textField.setText((String)config.getObject(configKey + ".text", String.class));
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JComboBox} selection by index. 
     */
    public static void restoreComboBoxIndex(final String configName, final Configuration config, final JComboBox comboBox, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, comboBox);
        try
        {
            // The index comes from saveComboBoxIndex. A value of -1, meaning nothing was selected
            // at save time, clears the selection. An index past the current item count throws and
            // is ignored, so the selection stays as it was.
            comboBox.setSelectedIndex(config.getInt(configKey + ".selection"));
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JComboBox} selection by value. 
     */
    public static void restoreComboBoxSelection(final String configName, final Configuration config, final JComboBox comboBox, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, comboBox);
        try
        {
            // The stored value is the String.valueOf form of the item value, as written by
            // saveComboBoxSelection.
            String selection = (String)config.getObject(configKey + ".selection", String.class);

            // Every item must be a ComboItem; a failed cast ends the search silently and leaves
            // the selection unchanged.
            for (int i = 0, count = comboBox.getItemCount(); i < count; ++i)
            {
                ComboItem comboItem = (ComboItem)comboBox.getItemAt(i);
                // Two tests: direct equality covers String values and the string form covers the
                // others. For example, an Integer value 5 saved as "5" fails equals, but
                // String.valueOf(5) matches. The first match wins.
                if (comboItem.getValue().equals(selection) || String.valueOf(comboItem.getValue()).equals(selection))
                {
                    comboBox.setSelectedItem(comboItem);
                    break;
                }
            }
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JComboBox} selection. 
     */
    public static void restoreComboBoxSelectionByKey(final String configName, final Configuration config, final JComboBox comboBox, final String key, final Function f)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, comboBox);
        try
        {
            // The id is whatever f returned at save time. Matching compares it with f applied to
            // each item, so both methods need the same f and it must return Strings to match. A
            // null id makes equals throw, and the selection is left as is.
            String id = (String)config.getObject(configKey + ".selection", String.class);

            for (int i = 0, count = comboBox.getItemCount(); i < count; ++i)
            {
                ComboItem comboItem = (ComboItem)comboBox.getItemAt(i);
                if (id.equals(f.apply(comboItem)))
                {
                    comboBox.setSelectedItem(comboItem);
                    break;
                }
            }
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JSplitPane} divider location. 
     */
    public static void restoreSplitPane(final String configName, final Configuration config, final JSplitPane splitPane, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, splitPane);
        try
        {
            // Absolute divider position in pixels, as written by saveSplitPane.
            splitPane.setDividerLocation(config.getInt(configKey + ".location"));
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JTable}'s column width. 
     */
    public static void restoreTable(final String configName, final Configuration config, final JTable table, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, table);
        TableColumnModel tcm = table.getColumnModel();
        // One key per column position: a derived key K gives K.col_0_width, K.col_1_width and so
        // on. Widths follow position in the column model, not column identity.
        for (int i = 0; i < tcm.getColumnCount(); ++i)
        {
            String columnKey = configKey + ".col_" + i + "_width";
            // The try sits inside the loop so that a missing width for one column does not stop
            // later columns from being restored.
            try
            {
                tcm.getColumn(i).setPreferredWidth(config.getInt(columnKey));
            }
            catch (final Exception ignore)
            {
                // ignore
            }
        }
    }

    /**
     * Restore the {@link JDialog}'s size and location. 
     */
    public static void restoreDialog(final String configName, final Configuration config, final JDialog dialog, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, dialog);
        try
        {
            // Size is read first; if width or height is missing, the exception also skips the
            // whole location step.
            dialog.setSize(new Dimension(config.getInt(configKey + ".width"), config.getInt(configKey + ".height")));

            // Each relative offset is passed only if its key exists, otherwise null. A non-null
            // result from DialogUtils is used in preference to the absolute coordinates.
            java.awt.Point relLoc = DialogUtils.recalculateLocationRelativeToParent(
            dialog,
            config.contains(configKey + ".relX") ? config.getInt(configKey + ".relX") : null, 
            config.contains(configKey + ".relY") ? config.getInt(configKey + ".relY") : null);

            if (relLoc != null)
            {
                dialog.setLocation(relLoc);
            }
            else
            {
                // Falls back to the absolute screen position, which saveDialog writes every time.
                dialog.setLocation(new Point(config.getInt(configKey + ".x"), config.getInt(configKey + ".y")));
            }
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JFrame}'s size and location. 
     */
    public static void restoreFrame(final String configName, final Configuration config, final JFrame frame, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, frame);
        try
        {
            // All steps share one try and run in order, so a missing height also prevents location
            // and extended state from being applied.
            frame.setSize(new Dimension(config.getInt(configKey + ".width"), config.getInt(configKey + ".height")));
            frame.setLocation(new Point(config.getInt(configKey + ".x"), config.getInt(configKey + ".y")));
            // Extended state is applied last, after the normal size and location are in place.
            frame.setExtendedState(config.getInt(configKey + ".extstate"));
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore the {@link JTabbedPane}'s selected index. 
     */
    public static void restoreTabbedPane(final String configName, final Configuration config, final JTabbedPane pane, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, pane);
        try
        {
            int selectedIndex = config.getInt(configKey + ".selectedIndex");

            // saveTabbedPane writes -1 when no tab was selected; in that case the current tab is
            // kept.
            if (selectedIndex != -1)
            {
                pane.setSelectedIndex(selectedIndex);
            }
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore {@link HistoryComboBox}'s history items. 
     */
    public static void restoreHistoryItems(final String configName, final Configuration config, final HistoryComboBox comboBox, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, comboBox);
        try
        {
            // Items are replaced only when the key exists, so a configuration without saved
            // history keeps the box's initial items.
            if (config.contains(configKey + ".items"))
            {
                comboBox.setItems((String[])config.getObject(configKey + ".items", String[].class));
            }
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore {@link CollapsiblePanel}'s expansion state. 
     */
    public static void restoreExpandable(final String configName, final Configuration config, final CollapsiblePanel panel, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, panel);
        try
        {
            // Once the flag is read, exactly one of expand or collapse is called; a failed read
            // calls neither.
            if (config.getBoolean(configKey + ".expanded"))
                panel.expand();
            else
                panel.collapse();
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore {@link DropDownButton} action command. 
     */
    public static void restoreActionCommand(final String configName, final Configuration config, final DropDownButton button, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, button);
        try
        {
            // Restores the command that saveActionCommand stored under ".actioncommand".
            button.setActionCommand((String)config.getObject(configKey + ".actioncommand", String.class));
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore {@link JSlider} value. 
     */
    public static void restoreSlider(final String configName, final Configuration config, final JSlider slider, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, slider);
        try
        {
            slider.setValue(config.getInt(configKey + ".value"));
        }
        catch (final Exception ignore)
        {
            // ignore
        }

    }

    /**
     * Restore {@link PageNavigator} item count. 
     */
    public static void restoreItemCount(final String configName, final Configuration config, final PageNavigator navigator, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, navigator);
        try
        {
            // The saved count is applied through selectCount, reading the ".items" entry that
            // saveItemCount writes.
            navigator.selectCount(config.getInt(configKey + ".items"));
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore {@link JTextArea} text. 
     */
    public static void restoreTextArea(final String configName, final Configuration config, final JTextArea textArea, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, textArea);
        try
        {
            // Text is stored as an array of lines by saveTextArea. Here the lines are appended to
            // a builder created with the platform line separator, which falls back to "\r\n" if
            // the system property is absent.
            String[] lines = (String[])config.getObject(configKey + ".text", String[].class);
            DelimitedBuilder sb = new DelimitedBuilder(System.getProperty("line.separator", "\r\n"));
            for (String line : lines)
                sb.append(line);

            textArea.setText(sb.toString());
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }

    /**
     * Restore {@link ValidatedPasswordField} text. 
     */
    public static void restorePasswordField(final String configName, final Configuration config, final ValidatedPasswordField field, final String key)
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, field);
        try
        {
            // The password is read back as the char[] that savePasswordField stored under ".text".
            field.setPassword((char[])config.getObject(configKey + ".text", char[].class));
        }
        catch (final Exception ignore)
        {
            // ignore
        }

        // This call sits outside the try, so the cleartext toggle is restored even when the
        // password read fails. It goes through restoreState with key + ".cleartext", and any
        // exception raised there is not caught in this method.
        restoreState(configName, config, field.getCleartextToggle(), key + ".cleartext");

    }

    /*Save UI functionality*/
    public static void saveState(final String configName, final Configuration config, final Component component, final String key) 
    {
        // Uses the same type order as restoreState, so each component is saved under the suffixes
        // its restore counterpart reads. Unlike restore, nothing here is caught, so a failing
        // Configuration write reaches the caller.
        if (component instanceof JCheckBox)
            saveCheckBox(configName, config, (JCheckBox)component, key);
        else if (component instanceof JCheckBoxMenuItem)
            saveCheckBoxMenuItem(configName, config, (JCheckBoxMenuItem)component, key);
        else if (component instanceof JRadioButton)
            saveRadioButton(configName, config, (JRadioButton)component, key);
        else if (component instanceof JToggleButton)
            saveToggleButton(configName, config, (JToggleButton)component, key);
        else if (component instanceof JTextField)
            saveTextField(configName, config, (JTextField)component, key);
        else if (component instanceof JComboBox)
            saveComboBoxIndex(configName, config, (JComboBox)component, key);
        else if (component instanceof JSplitPane)
            saveSplitPane(configName, config, (JSplitPane)component, key);
        else if (component instanceof JTable)
            saveTable(configName, config, (JTable) component, key);
        else if (component instanceof JDialog)
            saveDialog(configName, config, (JDialog)component, key);
        else if (component instanceof JFrame)
            saveFrame(configName, config, (JFrame)component, key);
        else if (component instanceof JTabbedPane) 
            saveTabbedPane(configName, config, (JTabbedPane)component, key);
        else if (component instanceof HistoryComboBox)
            saveHistoryItems(configName, config, (HistoryComboBox)component, key);
        else if (component instanceof CollapsiblePanel)
            saveExpandable(configName, config, (CollapsiblePanel)component, key);
        else if (component instanceof JSlider)
            saveSlider(configName, config, (JSlider)component, key);
        else if (component instanceof PageNavigator)
            saveItemCount(configName, config, (PageNavigator)component, key);
        else if (component instanceof JTextArea)
            saveTextArea(configName, config, (JTextArea)component, key);
        else if (component instanceof DropDownButton)
            saveActionCommand(configName, config, (DropDownButton)component, key);
        else
            throw new IllegalArgumentException("Component " + component.getClass().getName() + " not supported");
    }

    /**
     * Save the {@link JCheckBox} selection. 
     */
    public static void saveCheckBox(final String configName, final Configuration config, final JCheckBox checkBox, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, checkBox);
        config.setBoolean(configKey + ".selected", checkBox.isSelected());
    }

    /**
     * Save the {@link JCheckBoxMenuItem} selection. 
     */
    public static void saveCheckBoxMenuItem(final String configName, final Configuration config, final JCheckBoxMenuItem menuItem, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, menuItem);
        config.setBoolean(configKey + ".selected", menuItem.isSelected());
    }
    /**
     * Save the {@link JRadioButton} selection. 
     */
    public static void saveRadioButton(final String configName, final Configuration config, final JRadioButton radioButton, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, radioButton);
        config.setBoolean(configKey + ".selected", radioButton.isSelected());
    }
    /**
     * Save the {@link JToggleButton} selection. 
     */
    public static void saveToggleButton(final String configName, final Configuration config, final JToggleButton toggleButton, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, toggleButton);
        config.setBoolean(configKey + ".selected", toggleButton.isSelected());
    }

    /**
     * Save the {@link JTextField} text. 
     */
    public static void saveTextField(final String configName, final Configuration config, final JTextField textField, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, textField);
        config.setObject(configKey + ".text", textField.getText());
    }

    /**
     * Save the {@link JComboBox} selection by index. 
     */
    public static void saveComboBoxIndex(final String configName, final Configuration config, final JComboBox comboBox, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, comboBox);
        // getSelectedIndex returns -1 when nothing is selected, and that value is stored
        // unchanged.
        config.setInt(configKey + ".selection", comboBox.getSelectedIndex());
    }

    /**
     * Save the {@link JComboBox} selection by value. 
     */
    public static void saveComboBoxSelection(final String configName, final Configuration config, final JComboBox comboBox, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, comboBox);
        // The cast assumes the model holds ComboItems. With no selection null is stored; otherwise
        // the value's string form, which restoreComboBoxSelection checks both ways.
        ComboItem comboItem = (ComboItem)comboBox.getSelectedItem();
        config.setObject(configKey + ".selection", comboItem != null ? String.valueOf(comboItem.getValue()) : null);
    }

    /**
     * Save the {@link JComboBox} selection by key. 
     */
    public static void saveComboBoxSelectionByKey(final String configName, final Configuration config, final JComboBox comboBox, final String key, final Function f) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, comboBox);
        ComboItem comboItem = (ComboItem)comboBox.getSelectedItem();
        // f receives the selected item, which is null when nothing is selected, and its result is
        // stored unchanged as the id.
        config.setObject(configKey + ".selection", f.apply(comboItem));
    }

    /**
     * Save the {@link JSplitPane} divider location. 
     */
    public static void saveSplitPane(final String configName, final Configuration config, final JSplitPane splitPane, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, splitPane);
        config.setInt(configKey + ".location", splitPane.getDividerLocation());
    }

    /**
     * Save the {@link JTable}'s column width. 
     */
    public static void saveTable(final String configName, final Configuration config, final JTable table, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, table);
        TableColumnModel tcm = table.getColumnModel();
        // Writes the preferred width of each current column by position, under the same keys
        // restoreTable reads.
        for (int i = 0; i < tcm.getColumnCount(); ++i)
        {
            String columnKey = configKey + ".col_" + i + "_width";
            config.setInt(columnKey, tcm.getColumn(i).getPreferredWidth());
        }
    }

    /**
     * Save the {@link JDialog}'s size and location. 
     */
    public static void saveDialog(final String configName, final Configuration config, final JDialog dialog, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, dialog);
        Dimension size = dialog.getSize();
        config.setInt(configKey + ".width", size.width);
        config.setInt(configKey + ".height", size.height);
        // Relative offsets are written only when DialogUtils returns a location. The absolute x/y
        // below are written every time, so restoreDialog always has a fallback.
        java.awt.Point relLoc = DialogUtils.calculateLocationRelativeToParent(dialog);
        if (relLoc != null)
        {
            config.setInt(configKey + ".relX", relLoc.x);
            config.setInt(configKey + ".relY", relLoc.y);
        }
        Point loc = dialog.getLocation();
        config.setInt(configKey + ".x", loc.x);
        config.setInt(configKey + ".y", loc.y);
    }

    /**
     * Save the {@link JFrame}'s size and location. 
     */
    public static void saveFrame(final String configName, final Configuration config, final JFrame frame, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, frame);
        Dimension size = frame.getSize();
        config.setInt(configKey + ".width", size.width);
        config.setInt(configKey + ".height", size.height);
        Point loc = frame.getLocation();
        config.setInt(configKey + ".x", loc.x);
        config.setInt(configKey + ".y", loc.y);
        // The bounds saved above are whatever getSize and getLocation report at save time, stored
        // alongside the extended state.
        config.setInt(configKey + ".extstate", frame.getExtendedState());
    }

    /**
     * Save the {@link JTabbedPane}'s selected index. 
     */
    public static void saveTabbedPane(final String configName, final Configuration config, final JTabbedPane pane, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, pane);
        config.setInt(configKey + ".selectedIndex", pane.getSelectedIndex());
    }

    /**
     * Save {@link HistoryComboBox}'s history items. 
     */
    public static void saveHistoryItems(final String configName, final Configuration config, final HistoryComboBox comboBox, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, comboBox);
        // Stored as an object; restoreHistoryItems reads it back as String[] only when the key
        // exists.
        config.setObject(configKey + ".items", comboBox.getItems());
    }

    /**
     * Save {@link CollapsiblePanel}'s expansion state. 
     */
    public static void saveExpandable(final String configName, final Configuration config, final CollapsiblePanel panel, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, panel);
        config.setBoolean(configKey + ".expanded", panel.isExpanded());
    }

    /**
     * Save {@link DropDownButton} action command. 
     */
    public static void saveActionCommand(final String configName, final Configuration config, final DropDownButton button, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, button);
        config.setObject(configKey + ".actioncommand", button.getActionCommand());
    }

    /**
     * Save {@link JSlider} value. 
     */
    public static void saveSlider(final String configName, final Configuration config, final JSlider slider, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, slider);
        config.setInt(configKey + ".value", slider.getValue());
    }

    /**
     * Save {@link PageNavigator} item count. 
     */
    public static void saveItemCount(final String configName, final Configuration config, final PageNavigator navigator, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, navigator);
        config.setObject(configKey + ".items", navigator.getPageItemCount());
    }

    /**
     * Save {@link JTextArea} text. 
     */
    public static void saveTextArea(final String configName, final Configuration config, final JTextArea textArea, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, textArea);
        // The text is split into lines by StringUtils2, with "UTF-8" passed, and stored as an
        // array, which restoreTextArea joins back with the platform separator.
        String[] lines = StringUtils2.splitLines(textArea.getText(), "UTF-8");
        config.setObject(configKey + ".text", lines);
    }

    /**
     * Save {@link ValidatedPasswordField} text. 
     */
    public static void savePasswordField(final String configName, final Configuration config, final ValidatedPasswordField field, final String key) 
    {
        String configKey = (configName != null ? (configName + ":") : "") + Localizer.deriveKey(key, field);
        // The char[] from getPassword is stored under ".text". The toggle is then saved through
        // saveState with key + ".cleartext", matching restorePasswordField.
        config.setObject(configKey + ".text", field.getPassword());

        saveState(configName, config, field.getCleartextToggle(), key + ".cleartext");
    }

    /**
     * Removes key+base, key+(base+1) and so on, stopping at the first number not present. For
     * example, key "file" and base 1 with file1, file2 and file4 stored removes file1 and file2
     * and keeps file4. A null key throws before anything is removed.
     */
    public static void removeNumberedEntries(final Configuration config, final String key, int base)
    {
        if (key == null)
            throw new NullPointerException();

        String keyNum;
        // The assignment inside the condition builds the next key on each pass, and the same
        // string is then passed to remove.
        while (config.contains(keyNum = key + base))
        {
            config.remove(keyNum);

            ++base;
        }
    }

    /**
     * Works like removeNumberedEntries, but the number goes wherever "%index%" appears in the
     * template. For example, "item.%index%.name" with start 0 removes item.0.name, item.1.name and
     * so on until one is missing. A null template throws first.
     */
    public static void removeIndexedEntries(final Configuration config, int start, final String keyTemplate)
    {
        if (keyTemplate == null)
            throw new NullPointerException();

        while (true)
        {
            // replaceAll takes a regex, and this pattern matches the literal text %index%. Every
            // occurrence is replaced, so a template with two placeholders gets the same number in
            // both.
            String keyNum = keyTemplate.replaceAll("(%index%)", String.valueOf(start));
            if (!config.contains(keyNum))
                break;

            config.remove(keyNum);

            ++start;
        }
    }
}
