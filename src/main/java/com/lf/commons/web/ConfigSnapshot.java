package com.lf.commons.web;

import com.lf.commons.util.FieldAccessor;

import java.beans.Beans;
import java.io.File;
import java.util.Date;
import java.util.Properties;

/**
 * Stores a configuration file snapshot at a point in time.
 */
public class ConfigSnapshot {
	
  private File file;
	private Date date;
	private Properties properties;
	private String label;
  
	/**
	 * Constructor.
	 */
	public ConfigSnapshot() throws InstantiationException {
	  // Only design-time tools may use the no-argument constructor; at runtime it always throws.
	  if (!Beans.isDesignTime()) {
	    throw (
	    	new InstantiationException(
	    		"Do not use this constructor!"
	    	)
	    );
	  }
	}
	
	/**
	 * Constructor.
	 * @param file Current configuration file
	 * @param date Modification date
	 * @param properties Snapshot properties
	 * @param label Descriptive label
	 */
	public ConfigSnapshot(
		File file,
		Date date,
		Properties properties,
		String label
	) {
	  this.file = file;
	  this.date = date;
	  this.properties = properties;
	  this.label = label;
	}
	
	/**
	 * Drops this snapshot's reference to the Properties object handed to the constructor, leaving
	 * any other holder of that reference unaffected.
	 */
	protected void finalize() throws Throwable {
	  super.finalize();
	  if (properties != null) {
	    properties = null;
	  }
	}
	
	public String toString() {
	  return (
	    file == null ? "" : file.toString()
	  );
	}
	
	/**
	 * Compares fields between snapshots.
	 * @param snap Source snapshot
	 * @return True if fields are equal
	 */
	public boolean matches(ConfigSnapshot snap) {
		// Equality is field by field through FieldAccessor, so every field, including the label
		// and date, must match.
		return (
			FieldAccessor.equalFields(
				this, 
				snap
			)
		);
	}
	
	/**
	 * Returns Current configuration file.
	 * @return File object
	 */
	public File getFile() {
	  return (file);
	}
	
	/**
	 * Returns Modification date.
   * @return Modification date
	 */
	public Date getDate() {
	  return (date);
	}
	
	/**
	 * Returns Snapshot properties.
   * @return Snapshot properties
	 */
	public Properties getProperties() {
	  return (properties);
	}
	
	/**
	 * Returns the descriptive label for this snapshot.
	 * @return Descriptive label
	 */
	public String getLabel() {
	  return (label);
	}
}
