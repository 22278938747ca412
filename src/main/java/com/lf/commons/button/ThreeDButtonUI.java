package com.lf.commons.button;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;

import com.lf.commons.swing.button.ButtonColors;

/**
 * A ColoredButtonUI that draws a raised 3D edge around the button while the mouse is over it and a
 * lowered edge while it is pressed, so a button without border (FlatButton) still shows its state.
 */
public class ThreeDButtonUI extends ColoredButtonUI {

	public ThreeDButtonUI(Color normalBackgr, Color pressedBackgr, Color rolloverBackgr, Color disabledBackgr,
			Color normalForegr, Color pressedForegr, Color rolloverForegr, Color disabledForegr) {
		super(normalBackgr, pressedBackgr, rolloverBackgr, disabledBackgr,
				normalForegr, pressedForegr, rolloverForegr, disabledForegr);
	}

	public ThreeDButtonUI(ButtonColors colors) {
		super(colors);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		AbstractButton b = (AbstractButton)c;
		ButtonModel model = b.getModel();
		// Only an enabled button that is hovered or pressed gets an edge; otherwise the face
		// painted by super.paint is left as it is.
		if (!b.isEnabled() || !(model.isRollover() || model.isPressed())) {
			return;
		}
		// Pressed but not armed means the mouse was dragged off while still held, so the edge
		// shows raised again, as releasing there fires nothing.
		boolean lowered = model.isPressed() && model.isArmed();
		Color base = b.getBackground() != null ? b.getBackground() : Color.lightGray;
		Color light = base.brighter(), dark = base.darker().darker();
		// The last pixel is size minus one: an 80x24 button draws its edges at x 79 and y 23.
		int w = c.getWidth() - 1, h = c.getHeight() - 1;
		g.setColor(lowered ? dark : light);
		g.drawLine(0, 0, w, 0);
		g.drawLine(0, 0, 0, h);
		g.setColor(lowered ? light : dark);
		g.drawLine(0, h, w, h);
		g.drawLine(w, 0, w, h);
	}
}
