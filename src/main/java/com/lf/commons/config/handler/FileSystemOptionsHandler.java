/*
 * Converts VFS FileSystemOptions to and from a string in two steps. ConfigUtils maps the options
 * to a Configuration, and the Configuration handler turns that into text; deserialize runs both
 * steps in reverse. Failures inside either step are logged through CommonsCore and reported as
 * IllegalArgumentException.
 */
package com.lf.commons.config.handler;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;
import com.lf.commons.core.CommonsCore;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * <p>
 * <code>FileSystemOptionsHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for org.apache.commons.vfs2.FileSystemOptions type.
 * </p>
 * 
 * 
 */
public class FileSystemOptionsHandler implements TypeHandler {

	/**
	 * <p>
	 * Create Apache Commons VFS FileSystemOptions type handler.
	 * </p>
	 * 
	 */
	public FileSystemOptionsHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return FileSystemOptions.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return FileSystemOptions.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			FileSystemOptions fileSystemOptions = (FileSystemOptions) object;
			// The options object is locked during conversion, so other code that also locks on it
			// waits until the conversion has finished.
			synchronized(fileSystemOptions) {
				String result = null;
				try {
					Configuration configuration = ConfigUtils.convertFromFileSystemOptions(fileSystemOptions);
					result = ConfigFactory.createTypeHandler(Configuration.class).serialize(configuration);
				} catch (Exception e) {
					CommonsCore.logException(e);
				}
				// A null result means the conversion or serialization failed and has already been
				// logged.
				if (result != null)
					return result;
				else
					throw new IllegalArgumentException();
			}
		} catch (Exception e) {
		}
		throw new IllegalArgumentException();
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Object deserialize(final String serialized) {
		try {
			return ConfigUtils.convertToFileSystemOptions(
					(Configuration) ConfigFactory.createTypeHandler(Configuration.class).deserialize(serialized));
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		throw new IllegalArgumentException();
	}

}
