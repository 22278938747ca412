/*
 * Renders each cell of the seven-column update log table with one shared component. First the
 * default renderer applies selection colours, the focus border and the font, and then the column
 * index picks how the value is shown. Columns 1 and 4 map fixed codes to localized labels and
 * tooltips, column 5 turns an integer status into a cached icon with a tooltip, and the other
 * columns show the value as text with that text as tooltip. Columns are matched only by position,
 * so the model's column order must stay fixed.
 */
package com.lf.commons.docking.db;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.db.update.UpdateLogEntry;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.ui.IconCache;

import java.awt.Component;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class implements a renderer for cells in a DatabaseUpdateLogTab component.
 * 
 */
public class DatabaseUpdateLogRenderer extends DefaultTableCellRenderer {
    /**
     * Icon URLs
     */
    public final static URL ICON_IGNORED = DatabaseUpdateLogRenderer.class.getResource("/com/lf/commons/resource/folder_forbidden_16.png");
    /**
     * Like the ignored icon above, these locations are resolved from the classpath once, when the
     * class loads; the status branch passes their string form to IconCache as the lookup key.
     */
    public final static URL ICON_UNKNOWN = DatabaseUpdateLogRenderer.class.getResource("/com/lf/commons/resource/help2_16.png");
    public final static URL ICON_OK = DatabaseUpdateLogRenderer.class.getResource("/com/lf/commons/resource/check_16.png");
    public final static URL ICON_WARNING = DatabaseUpdateLogRenderer.class.getResource("/com/lf/commons/resource/warning_16.png");
    public final static URL ICON_ERROR = DatabaseUpdateLogRenderer.class.getResource("/com/lf/commons/resource/flash_16.png");

        /**
         * Creates a log entry renderer. The renderer may used for table cells within a table model
         * for that the appropriate logging entry renderer is selected by getColumnClass(int column).
         */
        @Translations(entries = {
            @TranslationEntry(key = "ACTION_TYPE_PRE", value = "Pre-Update"),
            @TranslationEntry(key = "ACTION_TYPE_UPDATE", value = "Update"),
            @TranslationEntry(key = "ACTION_TYPE_POST", value = "Post-Update"),
            @TranslationEntry(key = "ACTION_TYPE_PRE_TOOLTIP", value = "Executed BEFORE the update"),
            @TranslationEntry(key = "ACTION_TYPE_UPDATE_TOOLTIP", value = "Step is part of the update"),
            @TranslationEntry(key = "ACTION_TYPE_POST_TOOLTIP", value = "Eecuted AFTER the update"),
            @TranslationEntry(key = "STEP_TYPE_SQL", value = "SQL"),
            @TranslationEntry(key = "STEP_TYPE_TASK", value = "Custom"),
            @TranslationEntry(key = "STEP_TYPE_SQL_TOOLTIP", value = "Step consists of SQL commands"),
            @TranslationEntry(key = "STEP_TYPE_TASK_TOOLTIP", value = "Executes task with custom functionality"),
            @TranslationEntry(key = "STATUS_IGNORED_TOOLTIP", value = "This update step has been ignored"),
            @TranslationEntry(key = "STATUS_UNKNOWN_TOOLTIP", value = "The status of this step is unknown"),
            @TranslationEntry(key = "STATUS_OK_TOOLTIP", value = "This update step has been successful"),
            @TranslationEntry(key = "STATUS_WARNING_TOOLTIP", value = "Execution was successful but with warnings"),
            @TranslationEntry(key = "STATUS_ERROR_TOOLTIP", value = "This step produced an error, update was interrupted")
        })
        public
    DatabaseUpdateLogRenderer(){
        super();
    }

    /**
     * This returns the component to be used for the cell.
     * @param table the table that requested the renderer
     * @param value the value for the cell
     * @param isSelected indicating if the cell is currently selected
     * @param hasFocus indicating if the cell has the focus
     * @param row the row number of the cell
     * @param column the column number of the cell
     * @return the component to be used for the cell
     */
    @Override
    public
    Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
        // Lets the default renderer set colours, border, font and a first text from the value;
        // each branch below then replaces text, tooltip, icon and alignment, because this one
        // instance still holds the previous cell's settings.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if(column == 0){
            // Action number: String.valueOf turns a null value into the text "null" rather than a
            // blank cell.
            this.setText(String.valueOf(value));
            this.setToolTipText(this.getText());
            // The icon is cleared here and in every other branch because the shared instance may
            // still carry a status icon from a column 5 cell.
            this.setIcon(null);
            this.setHorizontalAlignment(RIGHT);
        }
        else if(column == 1){
            // Action type codes "pre", "update" and "post" become localized labels with tooltips;
            // any other code, null included, leaves both empty.
            String text = "", tooltip = "";
            String type = (String) value;
            if(type == null){
                // A switch on a null String throws NullPointerException, so null becomes the empty
                // string, which falls through to the default case.
                type = "";  //to preven nullpointer
            }
            switch (type) {
                case "pre":
                    text = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "ACTION_TYPE_PRE");
                    tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "ACTION_TYPE_PRE_TOOLTIP");
                    break;
                case "update":
                    text = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "ACTION_TYPE_UPDATE");
                    tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "ACTION_TYPE_UPDATE_TOOLTIP");
                    break;
                case "post":
                    text = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "ACTION_TYPE_POST");
                    tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "ACTION_TYPE_POST_TOOLTIP");
                    break;
                default:
                    break;
            }
            this.setText(text);
            this.setToolTipText(tooltip);
            this.setIcon(null);
            this.setHorizontalAlignment(LEFT);
        }
        else if(column == 2){
            // Version: unlike column 0, a null value gives null text, shown as blank, and the
            // tooltip copied from it is null, so no tooltip appears.
            this.setText(value != null ? String.valueOf(value) : null);
            this.setToolTipText(this.getText());
            this.setIcon(null);
            this.setHorizontalAlignment(RIGHT);
        }
        else if(column == 3){
            this.setText(String.valueOf(value));
            this.setToolTipText(this.getText());
            this.setIcon(null);
            this.setHorizontalAlignment(RIGHT);
        }
        else if(column == 4){
            String text = "", tooltip = "";
            String type = (String)value;
            if(type == null){
                type = "";  //to prevent nullpointer
            }
            // Step types "sql" and "task" get labels; null was replaced above so equals can be
            // called, and unknown codes show empty text.
            if(type.equals("sql")){
                text = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "STEP_TYPE_SQL");
                tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "STEP_TYPE_SQL_TOOLTIP");
            }
            else if(type.equals("task")){
                text = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "STEP_TYPE_TASK");
                tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "STEP_TYPE_TASK_TOOLTIP");
            }
            this.setText(text);
            this.setToolTipText(tooltip);
            this.setIcon(null);
            this.setHorizontalAlignment(LEFT);
        }
        else if(column == 5){
            ImageIcon icon = null;
            String tooltip = null;
            // The status is unboxed to int and compared with the UpdateLogEntry constants; a value
            // matching none of them leaves both icon and tooltip null, so the cell is blank.
            int intVal= (Integer)value;
            if(intVal == UpdateLogEntry.STATUS_ERROR){
                icon = (ImageIcon) IconCache.getInstance().request(ICON_ERROR.toString());
                tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "STATUS_ERROR_TOOLTIP");
            }
            else if(intVal == UpdateLogEntry.STATUS_IGNORED){
                icon = (ImageIcon) IconCache.getInstance().request(ICON_IGNORED.toString());
                tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "STATUS_IGNORED_TOOLTIP");
            }
            else if(intVal == UpdateLogEntry.STATUS_OK){
                icon = (ImageIcon) IconCache.getInstance().request(ICON_OK.toString());
                tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "STATUS_OK_TOOLTIP");
            }
            else if(intVal == UpdateLogEntry.STATUS_UNKNOWN){
                icon = (ImageIcon) IconCache.getInstance().request(ICON_UNKNOWN.toString());
                tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "STATUS_UNKNOWN_TOOLTIP");
            }
            else if(intVal == UpdateLogEntry.STATUS_WARNING){
                icon = (ImageIcon) IconCache.getInstance().request(ICON_WARNING.toString());
                tooltip = CommonsCore.getText(DatabaseUpdateLogRenderer.class, "STATUS_WARNING_TOOLTIP");
            }
            // Clears the number the default renderer wrote, so the status cell shows only the
            // icon.
            this.setText(null);
            this.setToolTipText(tooltip);
            this.setIcon(icon);
            this.setHorizontalAlignment(LEFT);
        }
        else if(column == 6) {
            // The description is cast to String, so this column expects String values or null.
            this.setText((String) value);
            this.setToolTipText(this.getText());
            this.setIcon(null);
            this.setHorizontalAlignment(LEFT);
        }
        else{
            // A column index above 6 is only logged; the component keeps the default renderer's
            // text and any icon left by the previous cell.
            CommonsCore.logWithPrefix(Level.WARNING, "Unknown column " + column + " with value " + value);
        }
        // The same instance is returned for each cell; JTable paints it before the next call
        // reconfigures it.
        return this;
    }
}
