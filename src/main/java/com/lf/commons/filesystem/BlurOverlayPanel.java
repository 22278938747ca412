package com.lf.commons.filesystem;

import java.awt.AlphaComposite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A panel which, while blurred, paints a blurred snapshot of its root pane
 * covered by a translucent fill. The snapshot is taken when setBlurred(true)
 * is called and is not updated if the contents of the root pane change.
 */
public class BlurOverlayPanel extends JPanel {

	/**
	 * Holds the blurred root-pane image; cleared when the blur is turned off.
	 */
	private BufferedImage snapshot;
	private boolean blurred = false;

	public void setBlurred(boolean blurred){
		this.blurred = blurred;
		if(this.blurred){
			// With no root pane yet, blurred stays true with no snapshot, and paintComponent draws
			// nothing from the image.
			Container root = SwingUtilities.getAncestorOfClass(JRootPane.class, this);
			if(root != null){
				int w = ((JRootPane)root).getWidth();
				int h = ((JRootPane)root).getHeight();
				
				// BufferedImage cannot be created with a zero size, so the request is dropped and
				// blurred is reset.
				if((w == 0) || (h == 0)){//don't try to blur if the root is zero
					this.blurred = false;//in size.
					return;
				}
				
				//make sure the snapshot image is the right size
				if((snapshot == null) || (snapshot.getWidth() != w) || (snapshot.getHeight() != h))
					snapshot = new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
				// printAll paints the whole root pane, this panel included, into the reused image.
				Graphics2D g = snapshot.createGraphics();
				((JRootPane)root).printAll(g);
				g.dispose();
				                 
				// 1/64 per cell of an 8x8 kernel gives weights that sum to 1, so brightness is
				// kept; EDGE_NO_OP leaves the edge band that the kernel cannot fit unblurred.
				float ninth = 1.0f/64.0f;

				float[] blurKernel = {

					ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth,
					ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth,
					ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth,
					ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth,
					ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth,
					ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth,
					ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth,
					ninth, ninth, ninth, ninth, ninth, ninth, ninth, ninth

				};

				BufferedImageOp blurFilter = new ConvolveOp( new Kernel(8, 8, blurKernel), ConvolveOp.EDGE_NO_OP, null);
				snapshot = blurFilter.filter(snapshot, null);

				// blurred is true here, so the setVisible override always shows the panel.
				setVisible( blurred );
			}
		}
		else{
			snapshot = null;
			setVisible( blurred );
		}
	}
	
	
	/**
	 * Make it impossible to make the panel not visible
	 * while it's in the blurred state.
	 */
	@Override
	public void setVisible(boolean visible){
		// While blurred, every call shows the panel, so the only way to hide it is
		// setBlurred(false).
		if(blurred)//ignore requests to hide the panel
			super.setVisible( true );
		else
			super.setVisible( visible );
	}

	
	/**
	 * Paints the blurred snapshot and a translucent fill if blurred is set.
	 */
	@Override
	public void paintComponent(Graphics graphics){
		
		if(blurred){
			graphics.drawImage(snapshot, 0,0,this);
											
			((Graphics2D)graphics).setComposite(AlphaComposite.SrcOver.derive(0.64f));
			
			// Filled at 64% opacity in the current colour over the snapshot, and only within this
			// panel's own bounds.
			graphics.fillRect(0,0,getSize().width, getSize().height);
			
		}
	}
}
