package com.lf.commons.renderer;

import com.lf.vfslib.net.VFSURI;

import java.beans.Beans;

/**
 * Navigation entry with an URI or a callback as target.
 */
public class LocationEntry {
	/** display name */
	protected String name = null;
	/** target URI path */
	protected VFSURI uri = null;
	/** target callback run */
	protected NodeCallback callback = null;
	/** tool tip text */
	protected String tooltip = null;
	/** is flagged */
	protected boolean flagged = false;
	/** associated item object*/
	protected Object userObject = null;

	/**
	 * Design-time constructor only.
	 * 
	 * @throws InstantiationException if not in design time
	 */
	public LocationEntry() throws InstantiationException {
		super();
		if(!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 * @param uri
	 * @param tooltip
	 */
	public LocationEntry(final String name, final VFSURI uri, final String tooltip) {
		super();
		this.name = name;
		this.uri = uri;
		this.callback = null;
		this.tooltip = tooltip;
	}
	
	/**
	 * Constructor. An URI that cannot be parsed leaves the entry without URI.
	 * 
	 * @param name
	 * @param uri
	 * @param tooltip
	 */
	public LocationEntry(final String name, final String uri, final String tooltip) {
		super();
		this.name = name;
		VFSURI fileObj;
		try {
			// Any parse failure leaves uri null, so getTooltip and toString must cope with that.
			fileObj = new VFSURI(uri);
		} catch(Exception e) {
			fileObj = null;			
		}
		this.uri = fileObj;
		this.callback = null;
		this.tooltip = tooltip;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param name
	 * @param callback
	 * @param tooltip
	 */
	public LocationEntry(final String name, final NodeCallback callback, final String tooltip) {
		super();
		this.name = name;
		this.uri = null;
		this.callback = callback;
		this.tooltip = tooltip;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return the URI
	 */
	public VFSURI getUri() {
		return this.uri;
	}

	/**
	 * @param uri set the uri
	 */
	public void setUri(VFSURI uri) {
		this.uri = uri;
	}

	/**
	 * @return the callback
	 */
	public NodeCallback getCallback() {
		return this.callback;
	}

	/**
	 * @param callback the callback to set
	 */
	public void setCallback(final NodeCallback callback) {
		this.callback = callback;
	}

	/**
	 * @return the tooltip, or the URI path if no tooltip is set
	 */
	public String getTooltip() {
		// An explicit tool tip wins; otherwise the URI path is used, or null if there is neither.
		final String tooltip = (this.tooltip != null ? this.tooltip : this.uri != null ? this.uri.getPath() : null);
		return tooltip;
	}

	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	@Override
	public String toString() {
		// If both name and uri are null this throws a NullPointerException, for example after the
		// String constructor failed to parse.
		return this.name != null ? this.name : this.uri.toString();
	}
}
