/*
 * Turns a Configuration into a string and back by way of the byte[] handler that ConfigFactory
 * supplies. serialize writes the configuration gzipped and in UTF-8 to memory, then turns those
 * bytes into text. deserialize turns the text back into bytes and reads them into a new
 * Configuration. A failure in either direction ends in IllegalArgumentException.
 */
package com.lf.commons.config.handler;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.Configuration;
import com.lf.commons.config.TypeHandler;
import com.lf.commons.core.CommonsCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * <p>
 * <code>ConfigurationHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for Configuration type.
 * </p>
 * 
 * 
 */
public class ConfigurationHandler implements TypeHandler {

	/**
	 * <p>
	 * Create Configuration type handler.
	 * </p>
	 * 
	 */
	public ConfigurationHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return Configuration.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return Configuration.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			Configuration configuration = (Configuration) object;
			// The lock is held while compression and encoding are switched and then restored, so
			// other code that also locks on this object waits and never sees the temporary
			// settings.
			synchronized(configuration) {
				String saveCompression = configuration.getCompression();
				String saveEncoding = configuration.getEncoding();
				String result = null;
				try {
					configuration.setCompression("GZIPPED");
					configuration.setEncoding("UTF-8");
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					configuration.write(byteArrayOutputStream);
					result = ConfigFactory.createTypeHandler(byte[].class).serialize(byteArrayOutputStream.toByteArray());
					byteArrayOutputStream.close();
				} catch (Exception e) {
				} finally {
					// Only settings that were non-null are put back, so a null original
					// compression or encoding is left at the temporary value.
					if (saveCompression != null)
						configuration.setCompression(saveCompression);
					if (saveEncoding != null) {
						try {
							// setEncoding has its own guard so that a failure here cannot escape
							// the finally block and replace the outcome of the write.
							configuration.setEncoding(saveEncoding);
						} catch (Exception e) {
						}
					}
				}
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
			byte[] serializedBytes =
					(byte[]) ConfigFactory.createTypeHandler(byte[].class).deserialize(serialized);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serializedBytes);
			// No compression or encoding is set on the new Configuration before read is called.
			Configuration result = new Configuration();
			result.read(byteArrayInputStream);
			byteArrayInputStream.close();
			return result;
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		throw new IllegalArgumentException();
	}

}
