package com.lf.commons.filesystem;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import com.lf.commons.ui.GuiUtils;

import javax.swing.JPanel;

/**
 * Panel that draws an image scaled to fit its size, drawn from the top-left corner.
 */
public class ImagePanel extends JPanel {

    protected Image image = null;
    protected Image scaledImage = null;
    protected Dimension scaledSize = null;
    protected Dimension lastSize = null;

    public ImagePanel() {
        super();
    }

    public ImagePanel(final boolean isDoubleBuffered) {
        super(isDoubleBuffered);
    }

    public ImagePanel(final LayoutManager layout) {
        super(layout);
    }

    public ImagePanel(final LayoutManager layout, final boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
    }

    /**
     * The cached scaled image is cleared here, so a new image is scaled and shown on the next paint.
     */
    public void setImage(final Image image) {
        this.image = image;
        scaledImage = null;
        repaint();
    }

    public Image getImage() {
        return image;
    }
    
    public Image getScaledImage() {
        return scaledImage;
    }
    
    public Dimension getScaledSize() {
        return scaledSize;
    }
    
    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // A non-opaque panel draws no image.
        if (!this.isOpaque()) {
            return;
        }
        
        final int w = getWidth();
        final int h = getHeight();
        final Graphics2D g2d = (Graphics2D) g;
        
        Rectangle b = new Rectangle(0, 0, w, h);
        if (image != null) {
            g2d.setPaintMode();
            // A scaled copy is rebuilt only on first paint, after a new image or after a resize.
            // lastSize is set together with scaledImage, so it is never null when read here.
            if ((scaledImage == null) || (lastSize.width != w) || (lastSize.height != h)) {
                scaledImage = GuiUtils.scaleToFit(image, this, w, h);
                scaledSize = GuiUtils.computeFitDimension(image, this, w, h);
                lastSize = new Dimension(w, h);
            }

            // Scaling requires more time. Therefore images are not scaled dynamically but rather cached
            g2d.drawImage(scaledImage, b.x, b.y, this);
        }
    }
}
