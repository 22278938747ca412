package com.lf.commons.ui;

/**
 * This interface collects common methods for each Controller class.
 */
public interface Controllable 
{
	/**
	 * Action names this controller supports.
	 */
	public String[] getSupportedActions();
	public void startControl(ActionCommand[] commands);
	public void stopControl();
	public void processAction(ActionCommand action);
} // end interface Controllable
