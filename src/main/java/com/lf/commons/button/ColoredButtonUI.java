package com.lf.commons.button;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.beans.Beans;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalButtonUI;

import com.lf.commons.swing.button.BorderedButton;
import com.lf.commons.swing.button.ButtonColors;

/**
 * GUI component to modify the look & feel of a JButton (using the MetalButtonUI class as base).
 * This class allows to modify the normal/pressed/rollover/disabled colors of background and
 * the foreground of the button.
 */
public class ColoredButtonUI extends MetalButtonUI implements Serializable {
	/** Background color when the button  is in "normal" state. */
	protected Color normalBackground  = null;
	/** Background color when the button  is in "pressed" state. */
	protected Color pressedBackground  = null;
	/** Background color when the button  is in "rollover" state. */
	protected Color rolloverBackground  = null;
	/** Background color when the button  is in "disabled" state. */
	protected Color disabledBackground = null;
	/** Foreground color when the button is in "normal" state. */
	protected Color normalForeground   = null;
	/** Foreground color when the button is in "pressed" state. */
	protected Color pressedForeground  = null;
	/** Foreground color when the button is in "rollover" state. */
	protected Color rolloverForeground = null;
	/** Foreground color when the button is in "disabled" state. */
	protected Color disabledForeground = null;
	
    /** 
     * Inhibited empty constructor. Do not use it! It is not possible to use a ColoredButtonUI instance 
     * without specifying the base colors for the button. 
     */
    public ColoredButtonUI() throws InstantiationException {
        // Only a visual design tool may build an instance with this constructor; at run time it
        // always throws, and every color then stays null.
        if (!Beans.isDesignTime()) {
            throw new InstantiationException("Do not use this constructor!");
        }
    }
	
    /**
     * Constructor.
     * @param normalBackgr		The background color when the button  is in "normal" state.
     * @param pressedBackgr		The background color when the button  is in "pressed" state.
     * @param rolloverBackgr	The background color when the button  is in "rollover" state.
     * @param disabledBackgr	The background color when the button  is in "disabled" state.
     * @param normalForegr		The foreground color when the button is in "normal" state.
     * @param pressedForegr		The foreground color when the button is in "pressed" state.
     * @param rolloverForegr	The foreground color when the button is in "rollover" state.
     * @param disabledForegr	The foreground color when the button is in "disabled" state.
     */
    public ColoredButtonUI(Color normalBackgr, Color pressedBackgr, Color rolloverBackgr, Color disabledBackgr,
    		               Color normalForegr, Color pressedForegr, Color rolloverForegr, Color disabledForegr) 
	{
		// Every color may be null; nothing here checks them, and a null is passed as-is to
		// setBackground/setForeground later.
		super();
		this.normalBackground   = normalBackgr;
		this.pressedBackground  = pressedBackgr;
		this.rolloverBackground = rolloverBackgr;
		this.disabledBackground = disabledBackgr;
		this.normalForeground   = normalForegr;
		this.pressedForeground  = pressedForegr;
		this.rolloverForeground = rolloverForegr;
		this.disabledForeground = disabledForegr;
	}
    
    /**
     * Constructor.
	 * @param colors	Background and foreground colors for the button.
     */
    public ColoredButtonUI(ButtonColors colors) {
		// Only the color references are taken from colors; changing that ButtonColors afterwards
		// does not affect this UI. A null colors argument throws NullPointerException.
		super();
		this.normalBackground   = colors.normalBackground;
		this.pressedBackground  = colors.pressedBackground;
		this.rolloverBackground = colors.rolloverBackground;
		this.disabledBackground = colors.disabledBackground;
		this.normalForeground   = colors.normalForeground;
		this.pressedForeground  = colors.pressedForeground;
		this.rolloverForeground = colors.rolloverForeground;
		this.disabledForeground = colors.disabledForeground;
	}
    
	/**
	 * Adds to the button the MouseListener, KeyListener and FocusListener needed to handle rollover, 
	 *   pressed state, colors changing, etc.
     * @param component	The GUI component interested in this button UI user interface.
	 */
	@Override
	public void installUI(JComponent component) {
		// Must run before the listener loops below, so that the key and focus listeners it
		// installs exist and are removed too.
		super.installUI(component);
		
		// Remove all the KeyListeners and FocusListeners of the component, including the ones
		//   added by super.installUI()
		KeyListener[] kls = component.getKeyListeners();
		// Listeners already added to the component by other code are removed as well, not only the
		// ones the Metal UI installed.
		for (KeyListener kl : kls) 
			component.removeKeyListener(kl);
		// Removing the focus listeners also drops the default focus repaint handling;
		// ButtonFocusListener takes over the color changes.
		FocusListener[] fls = component.getFocusListeners();
		for (FocusListener fl : fls)
			component.removeFocusListener(fl);
		
		// The cast throws ClassCastException for any component that is not a JButton, such as a
		// JToggleButton, so this UI is only for JButton.
		JButton button = (JButton)component;
		// The mouse listener is added without removing existing ones, so the default Metal mouse
		// handling still runs alongside it.
		component.addMouseListener(new ButtonMouseListener(this, button));
		component.addKeyListener(new ButtonKeyListener(this, button));
		component.addFocusListener(new ButtonFocusListener(this, button));
		
		// Set button base (normal bkg) and (normal fg) colors
    	SwingUtilities.invokeLater(() -> {
    		// Runs later on the event dispatch thread, so the enabled state is read when the task
    		// runs, not when installUI was called.
    		if (button.isEnabled()) {
    			button.setBackground(this.normalBackground);
    			button.setForeground(this.normalForeground);
    		}
    		else {
    			button.setBackground(this.disabledBackground);
    			button.setForeground(this.disabledForeground);
    		}
    	});
	}
	
	/**
	 * Affects the "paint focus" of the button, that is, for example, the grey dotted rectangular 
	 *   frame drawn around a JButton, when users navigates/scrolls through the buttons panel with the TAB/TAB+SHIFT keys.
	 * This method draws nothing, so no focus frame is drawn on these buttons.
     * @param g			The Java Swing Graphics object used to paint.
     * @param b			The button GUI component.
     * @param vr		View rectangle.
     * @param ir  		Text rectangle. 
     * @param dr 		Icon rectangle.
	 */
	@Override
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle vr, Rectangle ir, Rectangle dr) {
	}
	
	/**
	 * Returns the select (pressed) background color.
	 */
	@Override
	protected Color getSelectColor() {
		// Metal paints the pressed fill with this color, so it matches the background that the
		// listeners set on press.
		return pressedBackground;
	}
	
	/**
	 * Updates the normal/pressed/rollover/disabled colors of background and foreground.
	 * @param borderedButton	The button to modify.
	 * @param normalBackgr		The background color when the button  is in "normal" state.
	 * @param pressedBackgr		The background color when the button  is in "pressed" state.
	 * @param rolloverBackgr	The background color when the button  is in "rollover" state.
	 * @param disabledBackgr	The background color when the button  is in "disabled" state.
	 * @param normalForegr		The foreground color when the button is in "normal" state.
	 * @param pressedForegr		The foreground color when the button is in "pressed" state.
	 * @param rolloverForegr	The foreground color when the button is in "rollover" state.
	 * @param disabledForegr	The foreground color when the button is in "disabled" state.
	 */
	public void updateColors(BorderedButton borderedButton,
			                 Color normalBackgr, Color pressedBackgr, Color rolloverBackgr, Color disabledBackgr,
	                         Color normalForegr, Color pressedForegr, Color rolloverForegr, Color disabledForegr) 
	{
		// Only the fields are updated here. Listeners read them on each event, so the new colors
		// apply from the next state change.
		this.normalBackground   = normalBackgr;
		this.pressedBackground  = pressedBackgr;
		this.rolloverBackground = rolloverBackgr;
		this.disabledBackground = disabledBackgr;
		this.normalForeground   = normalForegr;
		this.pressedForeground  = pressedForegr;
		this.rolloverForeground = rolloverForegr;
		this.disabledForeground = disabledForegr;
		
		// Only the base colors are repainted. A button that is currently hovered or pressed shows
		// normal or disabled colors until its next event.
		SwingUtilities.invokeLater(() -> {
    		if (borderedButton.isEnabled()) {
    			borderedButton.setBackground(this.normalBackground);
    			borderedButton.setForeground(this.normalForeground);
    		}
    		else {
    			borderedButton.setBackground(this.disabledBackground);
    			borderedButton.setForeground(this.disabledForeground);
    		}
    	});
	}

	// Getters
	public Color getNormalBackground() {
		return normalBackground;
	}
	public Color getPressedBackground() {
		return pressedBackground;
	}
	public Color getRolloverBackground() {
		return rolloverBackground;
	}
	public Color getDisabledBackground() {
		return disabledBackground;
	}
	public Color getNormalForeground() {
		return normalForeground;
	}
	public Color getPressedForeground() {
		return pressedForeground;
	}
	public Color getRolloverForeground() {
		return rolloverForeground;
	}
	public Color getDisabledForeground() {
		return disabledForeground;
	}
}
