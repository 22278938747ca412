package com.lf.commons.swing.button;

import java.awt.Color;

/**
 * The background and foreground colors of a button in its normal, pressed, rollover and disabled
 * states, as read by ColoredButtonUI, ThreeDButtonUI, BorderedButton and FlatButton.
 */
public class ButtonColors {
	/** Light gray buttons with dark text, the default of BorderedButton and FlatButton. */
	public static final ButtonColors LIGHT = new ButtonColors(
			new Color(238, 238, 238), new Color(200, 200, 200), new Color(250, 250, 250), new Color(238, 238, 238),
			Color.black, Color.black, Color.black, Color.gray);

	/**
	 * The fields are public and writable. LIGHT is one shared instance, so changing its fields
	 * changes it for every holder.
	 */
	public Color normalBackground;
	public Color pressedBackground;
	public Color rolloverBackground;
	public Color disabledBackground;
	public Color normalForeground;
	public Color pressedForeground;
	public Color rolloverForeground;
	public Color disabledForeground;

	/**
	 * The argument order is four backgrounds, then four foregrounds, each as normal, pressed,
	 * rollover, disabled.
	 */
	public ButtonColors(Color normalBackground, Color pressedBackground, Color rolloverBackground, Color disabledBackground,
			Color normalForeground, Color pressedForeground, Color rolloverForeground, Color disabledForeground) {
		this.normalBackground = normalBackground;
		this.pressedBackground = pressedBackground;
		this.rolloverBackground = rolloverBackground;
		this.disabledBackground = disabledBackground;
		this.normalForeground = normalForeground;
		this.pressedForeground = pressedForeground;
		this.rolloverForeground = rolloverForeground;
		this.disabledForeground = disabledForeground;
	}
}
