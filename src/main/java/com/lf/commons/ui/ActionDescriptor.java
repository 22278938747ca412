package com.lf.commons.ui;

import com.lf.commons.message.MessageLabel;
import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class describes a command to perform some action.
 * The text identifies the command and the icon is displayed
 * as a clickable button.
 * <p>
 */
public class ActionDescriptor
{
	private String             name;
	private ImageIcon          icon;
	private int                position;

	/**
	 * Constructor
	 */
	public ActionDescriptor()
	throws InstantiationException
	{
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");

	} // end constructor()

	/**
	 * Standard constructor
	 * @param name of the action
	 * @param icon of the action
	 * @param position on the button bar
	 */
	public ActionDescriptor(String name, ImageIcon icon, int position)
	{
		if (name == null)
			throw new NullPointerException();
		this.name = name;
		this.icon = icon;
		this.position = position;

	} // end constructor(String, ImageIcon, int)

	/**
	 * @return action name
	 */
	@Override
	public String toString()
	{
		return this.getName() == null ? "" : this.getName();

	} // end toString()

	/**
	 * Determine if two ActionDescriptors are equivalent by
	 * comparing their fields.
	 * @param ad to compare with this Descriptor
	 * @return <code>true</code> if the descriptors are
	 * equivalent
	 */
	public boolean equalsDescriptor(ActionDescriptor ad)
	{
		// Equality is decided by every field value through FieldAccessor, not by identity.
		return FieldAccessor.fieldsEqual(this, ad);

	} // end equalsDescriptor()

	/**
	 * @return name of the action
	 */
	public String getName()
	{
		return this.name;

	} // end getName()

	/**
	 * @return icon of the action
	 */
	public Icon getIcon()
	{
		return this.icon;

	} // end getIcon()

	/**
	 * @return position of the command on the button bar
	 */
	public int getPosition()
	{
		return this.position;

	} // end getPosition()

	/**
	 * Helper method to create an action descriptor with
	 * an icon using message icons.
	 * @param name of the action
	 * @param position on the button bar
	 * @return action descriptor constructed
	 */
	public static ActionDescriptor createWithIconOne(String name, int position)
	{
		// The string form of the message icon is used as the cache key; if it does not load, the
		// cache returns its empty icon.
		ImageIcon icon = (ImageIcon)IconCache.getInstance()
			.request(String.valueOf(MessageLabel.informationIcon));
		ActionDescriptor retVal = new ActionDescriptor(name, icon, position);
		return retVal;

	} // end createWithIconOne()

	/**
	 * Helper method to create an action descriptor with
	 * an icon using message icons.
	 * @param name of the action
	 * @param position on the button bar
	 * @return action descriptor constructed
	 */
	public static ActionDescriptor createWithIconTwo(String name, int position)
	{
		ImageIcon icon = (ImageIcon)IconCache.getInstance()
			.request(String.valueOf(MessageLabel.warningIcon));
		ActionDescriptor retVal = new ActionDescriptor(name, icon, position);
		return retVal;

	} // end createWithIconTwo()

	/**
	 * Helper method to create an action descriptor with
	 * an icon using message icons.
	 * @param name of the action
	 * @param position on the button bar
	 * @return action descriptor constructed
	 */
	public static ActionDescriptor createWithIconThree(String name, int position)
	{
		ImageIcon icon = (ImageIcon)IconCache.getInstance()
			.request(String.valueOf(MessageLabel.flashIcon));
		ActionDescriptor retVal = new ActionDescriptor(name, icon, position);
		return retVal;

	} // end createWithIconThree()

	/**
	 * Helper method to create an action descriptor with
	 * an icon using message icons.
	 * @param name of the action
	 * @param position on the button bar
	 * @return action descriptor constructed
	 */
	public static ActionDescriptor createWithIconFour(String name, int position)
	{
		ImageIcon icon = (ImageIcon)IconCache.getInstance()
			.request(String.valueOf(MessageLabel.gearIcon));
		ActionDescriptor retVal = new ActionDescriptor(name, icon, position);
		return retVal;

	} // end createWithIconFour()

} // end class ActionDescriptor
