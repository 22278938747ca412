/*
 * Places one tool component in the center of a content panel, above a left-aligned status button
 * at the bottom. Every constructor calls initComponents. setToolComponent wraps the component in a
 * borderless, non-floating JToolBar, puts it in the middle cell, copies its tooltip to the status
 * button and binds the button's enabled state to it; a later call removes the previous wrapper
 * first. Status text and visibility are read and written directly on the status button.
 */
package com.lf.commons.filesystem;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import com.lf.commons.swing.button.HyperlinkButton;
import com.lf.commons.ui.GuiUtils;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ToolbarStatusPanel extends JPanel {

    protected JPanel contentPanel = null;
    protected Component toolComponent = null;
    protected HyperlinkButton statusLabel = null;

    public ToolbarStatusPanel() {
        super();
        initComponents();
    }

    public ToolbarStatusPanel(final boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        initComponents();
    }

    public ToolbarStatusPanel(final LayoutManager layout) {
        super(layout);
        initComponents();
    }

    public ToolbarStatusPanel(final LayoutManager layout, final boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        initComponents();
    }

    protected void initComponents() {
        super.setBorder(new EmptyBorder(0, 0, 2, 0));
        // This replaces any layout passed to a constructor, because initComponents runs after the
        // superclass constructor.
        super.setLayout(new BorderLayout(0, 0));
        super.setOpaque(false);

        // Enter content panel
        contentPanel = new JPanel();
        final TableLayout contentLayout = new TableLayout();
        // In TableLayout, -1 means FILL and -2 means PREFERRED, so the middle cell keeps its
        // preferred size while the filling outer cells center it horizontally and vertically.
        contentLayout.setColumn(new double[] {-1, -2, -1});
        contentLayout.setRow(new double[] {-1, -2, -1});
        contentPanel.setLayout(contentLayout);
        contentPanel.setOpaque(false);
        super.add(BorderLayout.CENTER, contentPanel);

        // Enter status label
        statusLabel = new HyperlinkButton();
        statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        statusLabel.setOpaque(false);
        JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        statusPanel.setOpaque(false);
        statusPanel.add(statusLabel);
        super.add(BorderLayout.SOUTH, statusPanel);
    }

    public void setToolComponent(final Component component) {
        if (toolComponent != null) {
            // The toolbar that wraps the component is removed from the content panel.
            final Component wrapper = toolComponent.getParent();
            // If the previous component still sits in the toolbar created by an earlier call, that
            // toolbar is removed. Otherwise the component itself is removed, which has no effect
            // when it is not a child of the content panel.
            if ((wrapper != null) && (wrapper.getParent() == contentPanel)) {
                contentPanel.remove(wrapper);
            } else {
                contentPanel.remove(toolComponent);
            }
            contentPanel.revalidate();
            contentPanel.repaint();
        }

        toolComponent = component;

        if (toolComponent != null) {
            final JToolBar tb = new JToolBar();
            tb.setBorder(null);
            tb.setBorderPainted(false);
            tb.setFloatable(false);
            tb.add(toolComponent);

            // Column 1, row 1 is the middle cell, and alignment value 1 centers the toolbar in it
            // both ways.
            final TableLayoutConstraints tlc = new TableLayoutConstraints(1, 1, 1, 1, 1, 1);
            contentPanel.add(tb, tlc);

            // Only a JComponent's tooltip can be copied; for any other component the status
            // tooltip keeps its previous value.
            if (toolComponent instanceof JComponent) {
                final JComponent jComponent = (JComponent) component;
                statusLabel.setToolTipText(jComponent.getToolTipText());
            }

            GuiUtils.bindEnabledState(toolComponent, (Component) statusLabel);
        }
    }

    public Component getToolComponent() {
        return toolComponent;
    }

    public void setStatusText(final String text) {
        statusLabel.setText(text);
    }

    public String getStatusText() {
        return statusLabel.getText();
    }

    public HyperlinkButton getStatusLabel() {
        return statusLabel;
    }

    public void setStatusVisible(final boolean visible) {
        statusLabel.setVisible(visible);
    }

    public boolean isStatusVisible() {
        return statusLabel.isVisible();
    }
    
    @Override
    public int getBaseline(final int width, final int height) {
        // The full height is reported as the baseline, so baseline-aligning layouts line up this
        // panel's bottom edge with other components' baselines; negative sizes are rejected.
        if ((width < 0) || (height < 0)) {
            throw new IllegalArgumentException("Width and height must be >= 0");
        }

        return height;
    }
    
    public JPanel getContentPanel() {
        return contentPanel;
    }
}
