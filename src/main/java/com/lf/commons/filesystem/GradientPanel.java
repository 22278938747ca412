/*
 * Fills the whole panel with a horizontal gradient, from a left color at x 0 to a right color at
 * the panel's width, and only does so when the panel is opaque. The setters supply the colors.
 * When a color is null, a look-and-feel color or the panel background is used instead, and the
 * toggle flag swaps which side gets which. Setting a color repaints at once, while a toggle change
 * shows on the next repaint.
 */
package com.lf.commons.filesystem;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class GradientPanel extends JPanel {

    protected Color leftcolor = null;
    protected Color rightcolor = null;
    protected boolean toggle = false;

    public GradientPanel() {
        super();
    }

    public GradientPanel(final boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public GradientPanel(final LayoutManager layout) {
        super(layout);
    }

    public GradientPanel(final LayoutManager layout, final boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    public void setLeftColor(final Color color) {
        this.leftcolor = color;
        repaint();
    }

    public Color getLeftColor() {
        return leftcolor;
    }
    
    public void setRightColor(final Color color) {
        this.rightcolor = color;
        repaint();
    }

    public Color getRightColor() {
        return rightcolor;
    }

    public void setToggleDefaultColors(final boolean toggleDefaultColors) {
        this.toggle = toggleDefaultColors;
    }
    
    public boolean getToggleDefaultColors() {
        return toggle;
    }
    
    public Color getLeftDefaultColor() {
        return UIManager.getColor("Menu.selectionBackground");
    }
    
    public Color getRightDefaultColor() {
        return super.getBackground();
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // A transparent panel paints no gradient and keeps only what the superclass painted.
        if (!this.isOpaque()) {
            return;
        }

        // Example: with both colors null and toggle false, the left side gets
        // InternalFrame.activeTitleBackground and the right side gets the background; with toggle
        // true the two sides swap. When that UI default is absent, c1 and c2 fall back to the
        // background.
        final Color setLeft = (leftcolor != null) ? (leftcolor) : 
            (toggle) ? (super.getBackground()) : (UIManager.getDefaults().getColor("InternalFrame.activeTitleBackground"));
        final Color c1 = (setLeft == null) ? (super.getBackground()) : (setLeft);
        final Color setRight = (rightcolor != null) ? (rightcolor) : 
            (toggle) ? (UIManager.getDefaults().getColor("InternalFrame.activeTitleBackground")) : (super.getBackground());
        final Color c2 = (setRight == null) ? (super.getBackground()) : (setRight);

        final int w = getWidth();
        final int h = getHeight();
        final Graphics2D g2d = (Graphics2D) g;
        final Paint old = g2d.getPaint();
        g2d.setPaint(new GradientPaint(0, 0, c1, w, 0, c2));
        g2d.fillRect(0, 0, w, h);
        g2d.setPaint(old);
    }
}
