package com.lf.commons.renderer;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.util.StringUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.Beans;
import java.math.BigDecimal;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Progress bar render, can be applied to columns
 * filled with Integer, Double or BigDecimal values.
 * <p/>
 */
public class ProgressBarRenderer extends JPanel implements PrintTextProvider, TableCellRenderer {
    // INSTANCE MEMBERS
    ///////////////////
    /**
     * Internal progress bar.
     * Optimized for use as renderer.
     */
    private final JProgressBar progressBar = new JProgressBar();

    /**
     * Tool tip pattern to use.
     * (%value%) is replaced with progress value.
     */
    private String toolTipPattern = null;

    /**
     * Array of colors by progress value.
     * May be <code>null</code>.
     */
    private Color[] foregroundColors = null;

    /**
     * Array of colors by progress value.
     * May be <code>null</code>.
     */
    private Color[] backgroundColors = null;

    /**
     * Decorator.
     */
    private Function decorator = null;

    // CONSTRUCTORS
    ///////////////
    /**
     * Default constructor.
     */
    public ProgressBarRenderer() {
        // Skip initialization at design time
        if (Beans.isDesignTime()) {
            return;
        }

        // The panel behind the bar takes the table background so unused space matches other cells.
        this.setBackground(UIManager.getDefaults().getColor("Table.background"));

        this.setOpaque(true);
        this.setLayout(new BorderLayout(0, 0));

        progressBar.setBorderPainted(false);
        progressBar.setStringPainted(true);
        progressBar.setOpaque(true);

        // The bar's preferred width is set to 70 pixels while its height keeps the preferred
        // value, so row height controls how tall it is.
        this.setBarWidth(70);
        this.add("Center", progressBar);
    }

    /**
     * Get progress bar on which rendere is implemented.
     * 
     * @return the progress bar on which this renderer is implemented
     */
    public JProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Change progress bar width (set horizontally).
     * To change progress bar height it's better to use row height settings.
     * <p/>
     * Default width is 70 pixels.
     * 
     * @param width new width
     */
    public void setBarWidth(final int width) {
        Dimension dimension = progressBar.getPreferredSize();
        progressBar.setPreferredSize(new Dimension(width, dimension.height));
    }

    /**
     * Set tooltip pattern. <code>(%value%)</code> is replaced with
     * value.
     * <p/>
     * Set value to <code>null</code> to stop display of progress bar
     * tool tip.
     * 
     * @param tooltip new tool tip format
     */
    public void setToolTipPattern(final String tooltip) {
        this.toolTipPattern = tooltip;
    }

    /**
     * Set colors for specified threshold and higher.
     * Use this method to display different colors for different thresholds.
     * 
     * @param threshold value between <code>0</code> % and <code>100</code> %
     *                  (both included)
     * @param foreground new foreground color
     * @param background new background color
     */
    public void setThresholdColors(final int threshold,
                                   final Color foreground,
                                   final Color background) {
        // Thresholds index a 101 slot array, one slot per whole percent from 0 to 100.
        if ((threshold < 0) || (threshold > 100)) {
            throw new IllegalArgumentException("Parameter threshold " +
                                               "must be between " +
                                               "0 and 100");
        }

        if ((foreground == null) || (background == null)) {
            throw new NullPointerException();
        }

        if (foregroundColors == null) {
            // Both arrays are created together, so a non null foreground array means the
            // background array exists too.
            foregroundColors = new Color[101];
            backgroundColors = new Color[101];
        }

        // Every slot from the threshold up is overwritten, so calls should go in rising order: for
        // 0 red then 80 green, 0 to 79 are red and 80 to 100 green; the reverse order would leave
        // all red.
        for (int index = threshold; index < foregroundColors.length; ++index) {
            foregroundColors[index] = foreground;
            backgroundColors[index] = background;
        }
    }

    /**
     * Set cell decorator.
     * It is automatically used by this renderer and receives
     * a {@link CellContext} for each rendered cell.
     * 
     * @param decorator the decorator to use
     */
    public void setDecorator(final Function decorator) {
        // A null decorator is refused, so once set it cannot be removed through this method.
        if (decorator == null) {
            throw new NullPointerException();
        }

        this.decorator = decorator;
    }

    // PUBLIC
    /////////
    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column) {
        // Obtain current look and feel default values
        UIDefaults defaults = UIManager.getDefaults();
        Color normalBackground = defaults.getColor("Table.background");

        Color selectedBackground = defaults.getColor("Table.selectionBackground");

        // The custom look and feel keeps its selection color under its own key.
        if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
            selectedBackground = UIManager.getColor("Table[Enabled+Selected].textBackground");
        }

        Integer progressValue = null;

        // Determine value
        if (value instanceof Integer) {
            progressValue = (Integer) value;
        } else if (value instanceof Double) {
            // Doubles are floored, so 99.9 shows as 99 and -0.5 as -1; BigDecimal is truncated
            // toward zero instead.
            progressValue = (int) Math.floor((Double) value);
        } else if (value instanceof BigDecimal) {
            progressValue = ((BigDecimal) value).intValue();
        }

        // Set progress bar value and tooltip
        if (progressValue != null) {
            progressBar.setValue(progressValue);

            if (toolTipPattern != null) {
                super.setToolTipText(StringUtils2.replace(toolTipPattern, "(%value%)",
                                             String.valueOf(progressValue)));
            }

            if (foregroundColors != null) {
                // Values outside 0 to 100 keep whichever foreground the bar had from the last cell
                // drawn.
                if ((progressValue >= 0) && (progressValue <= 100)) {
                    progressBar.setForeground(foregroundColors[progressValue]);
                }
            }
        } else {
            if (value != null) {
                String className = value.getClass().getName();
                CommonsCore.logWithPrefix(Level.CONFIG,
                                  "Unknown progress value " + value +
                                  " class=" + className);
            }

            super.setToolTipText(null);
        }

        // Set progress colors depending on selected
        Color barBackground = isSelected ? selectedBackground : normalBackground;

        if (!isSelected && (backgroundColors != null) && (progressValue != null)
                && (progressValue >= 0) && (progressValue <= 100)) {
            barBackground = backgroundColors[progressValue];
        }

        progressBar.setBackground(barBackground);
        this.setBackground(isSelected ? selectedBackground : normalBackground);
        // For values of unknown type or null the bar is hidden, leaving only the background panel.
        progressBar.setVisible(progressValue != null);

        // Execute decorator
        if (decorator != null) {
            // A new context is made for each cell, so a decorator may keep it without it changing
            // later.
            CellContext cellContext = new CellContext(table, value, isSelected, hasFocus, row, column);

            decorator.apply(cellContext);
        }

        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPrintText(final Object value,
                               final int rowIndex,
                               final int columnIndex,
                               final Component columnHeaderComponent) {
        Integer progressValue = null;

        // Determine value
        if (value instanceof Integer) {
            progressValue = (Integer) value;
        } else if (value instanceof Double) {
            progressValue = (int) Math.floor((Double) value);
        } else if (value instanceof BigDecimal) {
            progressValue = ((BigDecimal) value).intValue();
        }

        String printText;

        if (progressValue != null) {
            // Printed text follows the same conversion as the display, so 42.7 prints as "42 %".
            printText = progressValue.intValue() + " %";
        } else {
            printText = "";
        }

        return printText;
    }

}
