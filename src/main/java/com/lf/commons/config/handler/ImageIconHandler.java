/*
 * Converts an ImageIcon to and from a string by way of PNG bytes. serialize draws the icon into a
 * BufferedImage through GuiUtils, writes it with the first PNG writer that ImageIO offers, and
 * hands the bytes to the byte[] handler from ConfigFactory. deserialize decodes the string back to
 * bytes and builds an ImageIcon from them. Errors are logged through CommonsCore and reported as
 * IllegalArgumentException.
 */
package com.lf.commons.config.handler;

import com.lf.commons.config.ConfigFactory;
import com.lf.commons.config.TypeHandler;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.ui.GuiUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.ImageIcon;

/**
 * <p>
 * <code>ImageIconHandler</code>.
 * </p>
 * 
 * <p>
 * Java type handler for javax.swing.ImageIcon type.
 * </p>
 * 
 * 
 */
public class ImageIconHandler implements TypeHandler {

	/**
	 * <p>
	 * Create javax.swing.ImageIcon type handler.
	 * </p>
	 * 
	 */
	public ImageIconHandler() {
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String getType() {
		return ImageIcon.class.getName();
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public Class getClassType() {
		return ImageIcon.class;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * 
	 */
	public String serialize(final Object object) {
		try {
			ImageIcon imageIcon = (ImageIcon) object;
			String result = null;
			try {
			    Iterator iter = ImageIO.getImageWritersBySuffix("png");
			    // If ImageIO has no writer for the png suffix, result stays null and the method
			    // throws.
			    if(iter.hasNext()) {
			    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			    	MemoryCacheImageOutputStream memoryCacheImageOutputStream =
			    			new MemoryCacheImageOutputStream(byteArrayOutputStream);
			    	ImageWriter imageWriter = (ImageWriter) iter.next();
			        imageWriter.setOutput(memoryCacheImageOutputStream);
			        imageWriter.write(GuiUtils.toBufferedImage(imageIcon));
			        // The cache stream is flushed and closed before toByteArray, so every written
			        // byte has reached the array output stream.
			        memoryCacheImageOutputStream.flush();
			        memoryCacheImageOutputStream.close();
			        result = ConfigFactory.createTypeHandler(byte[].class).serialize(byteArrayOutputStream.toByteArray());
			    }
			} catch (Exception e) {
				CommonsCore.logException(e);
			}
			if (result != null)
				return result;
			else
				throw new IllegalArgumentException();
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
			byte[] byteBuffer = new byte[1024];
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// available gives the number of bytes left in the array, so the loop copies in chunks
			// of up to 1024. For example, 2500 bytes take reads of 1024, 1024 and 452, and the
			// count that each read returns is the length written.
			while (byteArrayInputStream.available() > 0) {
				byteArrayOutputStream.write(byteBuffer, 0, byteArrayInputStream.read(byteBuffer));
			}
			byteArrayInputStream.close();
			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
			return new ImageIcon(byteArrayOutputStream.toByteArray());
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
		throw new IllegalArgumentException();
	}

}
