/*
 * Label painted with a constant alpha. The transparency percentage, 0 to 100, is stored as given
 * and converted into the alpha that paintComponent applies while JLabel draws.
 */
package com.lf.commons.message;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class TransparentLabel extends JLabel {

    private float alpha;
    private int transparency;

    public TransparentLabel() {

        super();
        alpha = 1.0f;
        transparency = 0;
    }

    protected void paintComponent(Graphics g) {

        final Graphics2D g2 = (Graphics2D) g;
        final Composite c = g2.getComposite();
        // The composite is changed only around the superclass paint and is restored afterwards, so
        // later drawing with the shared Graphics is not faded.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        super.paintComponent(g);
        g2.setComposite(c);
    }

    public void setTransparency(int percentage) {

        if (percentage < 0 || percentage > 100) {
            throw new IllegalArgumentException("Invalid transparency level " + percentage + " (0-100%)");
        }

        // For example, 25 gives (100 - 25) / 100 = 0.75 alpha. A value of 0 is fully opaque and
        // 100 is invisible.
        alpha = (float) ((100f - percentage) / 100.0);
        transparency = percentage;
    }

    public int getTransparency() {
        return transparency;
    }
}
