/*
 * Draws LocationEntry cell values as hyperlink-style HTML labels and draws any other non-null
 * value as plain text. The link, active and visited colours, the underline flag and the focus
 * border come from UIManager and are reloaded by updateUI. On the first render call the renderer
 * remembers the table and its cursor and installs a HyperlinkMouseHandler, which updates
 * mousePoint and the entries' flagged state that later renders read to choose colours. An optional
 * StrikeChecker adds strike-through, and inherited search-highlight settings can override the
 * colours of unselected entries. getPrintText supplies the entry name as plain text for printing.
 */
package com.lf.commons.renderer;

import com.lf.commons.lookandfeel.LookAndFeelManager;
import com.lf.commons.table.PrintTextProvider;
import com.lf.commons.r.renderer.SearchHighlightRenderer;
import com.lf.commons.xml.XmlUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * LocationEntry renderer as hyperlink.
 * 
 */
public class HyperlinkRenderer extends SearchHighlightRenderer implements PrintTextProvider {
    // PROPERTIES
    ///////////////
    /**
     * Link color.
     */
    private Color linkColor;

    /**
     * Active link color.
     */
    private Color activeLinkColor;

    /**
     * Visited link color.
     */
    private Color visitedLinkColor;

    /**
     * Draw underline.
     */
    private boolean underline;

    /**
     * Table.
     */
    JTable table;

    // INSTANCE MEMBERS
    ///////////////////
    /**
     * Painter for focused cell.
     */
    private Border focusBorder;

    /**
     * Painter for non focused cell.
     * Empty border with insets equal to focused border.
     */
    private Border cellBorder;

    /**
     * Default cursor.
     */
    Cursor defaultCursor;

    /**
     * Mouse point.
     */
    Point mousePoint;
    
    /**
     * Strike checker. 
     */
    private StrikeChecker strikeChecker = null;

    // PUBLIC
    /////////
    /**
     * Default constructor.
     */
    public HyperlinkRenderer() {
        // Colours and borders must be loaded before the first render, so updateUI runs here as
        // well as on look-and-feel changes.
        initialize();
    }

    /**
     * Initialize component.
     */
    private void initialize() {
        this.updateUI();

        // This border only covers the time before the first render; every render replaces it with
        // focusBorder or cellBorder.
        super.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        super.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        super.setHorizontalAlignment(LEFT);
        super.setOpaque(true);
    }
    
    /**
     * Set strike cell checker.
     */
    public void setStrikeChecker(final StrikeChecker checker) {
        strikeChecker = checker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateUI() {
        super.updateUI();

        linkColor = UIManager.getColor("Hyperlink.foreground");
        activeLinkColor = UIManager.getColor("Hyperlink.activeForeground");
        visitedLinkColor = UIManager.getColor("Hyperlink.visitedForeground");
        underline = UIManager.getBoolean("Hyperlink.drawUnderline");

        // The look-and-feel focus border is used for the focused cell.
        focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");

        if (focusBorder != null) {
            Insets i = focusBorder.getBorderInsets(this);
            // The unfocused border is empty but has the same insets as the focus border, so the
            // text does not shift when focus moves between cells.
            cellBorder = new EmptyBorder(i.top, i.left, i.bottom, i.right);
        } else {
            // Without a look-and-feel focus border, both states share one 1-pixel empty border.
            cellBorder = focusBorder = new EmptyBorder(1, 1, 1, 1);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // Binding happens only on the first call; a later call with another table keeps the first
        // table and its cursor.
        if (this.table == null) {
            this.table = table;
            // This cursor is what the mouse handler restores when the pointer is not over a link.
            defaultCursor = table.getCursor();

            boolean found = false;

            // Any HyperlinkMouseHandler already on the table, even one created for another
            // renderer, stops a second one from being added.
            for (MouseListener mouseListener : table.getMouseListeners()) {
                if (mouseListener instanceof HyperlinkMouseHandler) {
                    found = true;

                    break;
                }
            }

            if (!found) {
                HyperlinkMouseHandler handler = new HyperlinkMouseHandler(this);
                // Both registrations are needed: motion events drive mouseMoved, while the plain
                // listener receives mouseExited and mouseReleased.
                table.addMouseMotionListener(handler);
                table.addMouseListener(handler);
            }
        }

        if (value instanceof LocationEntry) {
            LocationEntry entry = (LocationEntry) value;
            
            // Strike-through is only possible when a checker has been set.
            final boolean displayStrike = (strikeChecker != null) && strikeChecker.displayStrike(table, row, column);

            String name = entry.getName();

            // The underline is drawn only for navigable entries and only when the look and feel
            // asks for it. The name is escaped so markup characters in it show as text, and nowrap
            // keeps the label on one line.
            if (underline && ((entry.getUri() != null) || (entry.getCallback() != null))) {
                name = "<html><table><tr><td nowrap>" + (displayStrike ? "<strike>" : "") + "<u>" + XmlUtils.escapeXmlText(name, null) + "</u>"
                       + (displayStrike ? "</strike>" : "") + "</td></tr></table></html>";
            } else {
                if (displayStrike) {
                    name = "<html><table><tr><td nowrap><strike>" + XmlUtils.escapeXmlText(name, null) + "</strike></td></tr></table></html>";
                } else {
                    name = "<html><table><tr><td nowrap>" + XmlUtils.escapeXmlText(name, null) + "</td></tr></table></html>";
                }
            }

            setText(name);
            this.setToolTipText(entry.getTooltip());

            // The mouse handler sets this flag on click, so a clicked entry takes the visited
            // colour.
            boolean matches = entry.isFlagged();

            if (isSelected) {
                // A custom look and feel supplies its selection colours under state-specific keys
                // instead of the standard Table.selection keys.
                if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
                    super.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
                    super.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
                } else {
                    super.setForeground(UIManager.getColor("Table.selectionForeground"));
                    super.setBackground(UIManager.getColor("Table.selectionBackground"));
                }
            } else {
                Color color = (matches ? visitedLinkColor : linkColor);

                if ((entry.getUri() != null) || (entry.getCallback() != null)) {
                    Rectangle rect = table.getCellRect(row, column, false);

                    // The pointer position stored by the mouse handler marks this cell as the
                    // active link while the pointer is inside its rectangle.
                    if ((mousePoint != null) && rect.contains(mousePoint)) {
                        color = activeLinkColor;
                    }
                } else {
                    // Entries without a URI or callback are drawn like ordinary table text.
                    color = table.getForeground();
                }

                setForeground(color);
                super.setBackground(UIManager.getColor("Table.background"));

                // When the search manager has matches, its verdict decides; otherwise the value is
                // pattern-checked on the fly only when highlightOnTheFly is set.
                boolean highlightText = manager != null && manager.hasMatches() ? manager != null ? manager.isMatch(value) : false : (highlightOnTheFly ? checkPatternMatch(value)
                                                                                                                          : false);

                if (highlightText) {
                    if (highlightForeground != null) {
                        super.setForeground(highlightForeground);
                    }

                    if (highlightBackground != null) {
                        super.setBackground(highlightBackground);
                    }
                }
            }
        } else if (value != null) {
            String text = String.valueOf(value);

            // A value whose toString gives "null" is shown blank instead of as the word.
            if (text.equals("null")) {
                text = "";
            }

            setText(text);
            // The tooltip repeats the full text, which helps when the column is too narrow to show
            // it.
            this.setToolTipText(getText());

            if (isSelected) {
                super.setForeground(UIManager.getColor("Table.selectionForeground"));

                if (LookAndFeelManager.getInstance().isCustomLookAndFeelActive()) {
                    super.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
                } else {
                    super.setBackground(UIManager.getColor("Table.selectionBackground"));
                }
            } else {
                setForeground(table.getForeground());
                super.setBackground(UIManager.getColor("Table.background"));
            }
        } else {
            // Null values clear both text and tooltip, so nothing from the previously rendered
            // cell carries over.
            setText(null);
            setToolTipText(null);
        }

        // Every branch, including null values, ends with the border that matches the focus state.
        setBorder(hasFocus ? focusBorder : cellBorder);

        return this;
    }

    /**
     * {@link PrintTextProvider#getPrintText(java.lang.Object, int, int, java.awt.Component)}.
     */
    @Override
    public String getPrintText(final Object value,
                               final int rowIndex,
                               final int columnIndex,
                               final Component columnHeaderComponent) {
        String s;

        // Printing uses the raw entry name, without the HTML wrapping and escaping added for
        // display.
        if (value instanceof LocationEntry) {
            s = ((LocationEntry) value).getName();
        } else {
            // Null prints as an empty string, whereas String.valueOf would give "null".
            if (value == null) {
                s = "";
            } else {
                s = String.valueOf(value);
            }
        }

        return s;
    }

}
