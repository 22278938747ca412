package com.lf.commons.ui;

/**
 * Provides content for a component and carries an optional user object.
 */
public abstract class ContentProvider {

	/**
	 * Not used by this class; it is kept only for clients to fetch later.
	 */
	private Object userObject = null;

	/**
	 * To be implemented by clients to supply the content for a component.
	 * @param comp the component the content is requested for.
	 * @return supplied content.
	 */
	public abstract String getContent(java.awt.Component comp);

	/**
	 * Set the user object.
	 * @see #getUserObject()
	 */
	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * Return the user object set before or <code>null</code>.
	 */
	public Object getUserObject() {
		return userObject;
	}

}
