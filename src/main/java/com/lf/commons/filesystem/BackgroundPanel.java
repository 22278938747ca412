/*
 * Paints an optional component as a stretched backdrop behind the panel's contents. The backdrop
 * is only held in a field. On each paint it is resized to the panel and drawn onto the same
 * Graphics.
 */
package com.lf.commons.filesystem;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class BackgroundPanel extends JPanel {

	protected Component bgcomp = null;
	
	public BackgroundPanel() {
		super();
	}
	
	public BackgroundPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}
	
	public BackgroundPanel(LayoutManager layout) {
		super(layout);
	}
	
	public BackgroundPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}
	
	public void setBackgroundComponent(Component bgcomp) {
		this.bgcomp = bgcomp;
	}
	
	public Component getBackgroundComponent() {
		return bgcomp;
	}
	
	public void paintComponent(Graphics g) {
		
		super.paintComponent(g);
		
	    // Nothing extra is drawn for a non-opaque panel or when no backdrop is set. For example, a
	    // 300x200 panel first resizes the backdrop to 300x200.
	    if (isOpaque() && bgcomp != null) {
	        int x = getWidth();
	        int y = getHeight();
	        
	        bgcomp.setSize(x, y);
	    
	        bgcomp.paint(g);
	    }
	}
	
}
