package com.lf.commons.io.ds;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.message2.XmlMessage;
import com.lf.commons.xml.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;

import javax.swing.Icon;

/**
 * The XML data is stored in a XML object.
 * 
 */
public class XMLMessageDataSource extends ActionDataSource implements ConfigurableUnit {


	/**
	 * XML message object, containing the data.
	 */
	protected XmlMessage xmlMessage = null;

	/**
	 * Model to manage this unit during configuration.
	 */
	protected Workspace model = null;


	/**
	 * Creates a new instance.
	 */
	@Translations(entries = {@TranslationEntry(key="DISPLAY_NAME", value="XML Message Data Source")})
	public XMLMessageDataSource() {
	}

	/**
	 * Creates a new instance.
	 * @param displayname	Display name of the data source.
	 * @param location			Informative location name of the data source.
	 * @param date				Date of last modification.
	 * @param type				MIME type of the data source.
	 * @param xml					XML message object.
	 * @param encoding		Encoding type of the data source.
	 * @param modus				Access modus: read, edit, read-write.
	 * @throws   NullPointerException   If xml or encoding is <code>null</code>.
	 */
	public XMLMessageDataSource(String displayname, String location, Date date, String type, XmlMessage xml, String encoding, int modus) {

		super();

		if (xml == null || encoding == null)
			throw new NullPointerException();

		this.name = displayname;
		this.path = location;

		// The message is serialized once only to measure its byte length; a null result throws
		// here rather than later.
		size = Objects.requireNonNull(XmlUtils.writeToBytes(xml, encoding)).length;

		this.date = date;
		this.type = type;
		this.encoding = encoding;
		action = modus;

		xmlMessage = xml;
	}


	/**
	 * Method of <code>DataSource</code>: returns an <code>InputStream</code> for the XML data source.
	 */
	@Override
	public InputStream getInputStream() throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		xmlMessage.write(bos, encoding);
		bos.flush();
		bos.close();

		return new ByteArrayInputStream(bos.toByteArray());
	}

	/**
	 * Method of <code>DataEditSource</code>: returns an <code>OutputStream</code>, but byte data are buffered as byte array.
	 */
	@Override
	public OutputStream getOutputStream() {
		return new ByteArrayOutputStream();
	}

	/**
	 * Method of <code>DataEditSource</code>: the data of the stream are read into the XML message object.
	 */
	@Override
	public void finish(OutputStream stream) {

		try { stream.flush(); }
		catch (Exception e) {}
		try { stream.close(); }
		catch (Exception e) {}

		try {
			// Only streams from getOutputStream are accepted; the cast fails otherwise and the
			// error is logged.
			ByteArrayInputStream bis = new ByteArrayInputStream(((ByteArrayOutputStream)stream).toByteArray());

			// With no message object the data are discarded and the date is left unchanged.
			if (xmlMessage != null) {
				xmlMessage.read(bis);
				bis.close();

				date = new Date();
				// Size is set to -1 because the new length is not measured.
				size = -1;
			}
		} catch (Exception e) {
			CommonsCore.logException(e);
		}
	}

	/**
	 * Returns the XML message object of this source.
	 */
	public XmlMessage getXMLMessage() {
		return xmlMessage;
	}

	/**
	 * Method of <code>DataEditSource</code>: this implementation returns no icon.
	 */
	@Override
	public Icon getIcon() {
		Icon icon = null;

		return icon;
	}



	/**
	 * Loads and configures this object.
	 */
	@Override
	public void configureUnit(String id, Configuration config) {

		super.configureUnit(id, config);

		try {
			// The message is recreated by class name stored under id + ".xmlmessage"; the class
			// needs a public no-argument constructor. Failure is logged and xmlMessage keeps its
			// previous value.
			xmlMessage = (XmlMessage)Class.forName((String)config.getObject(id + ".xmlmessage", String.class, "")).newInstance();
		} catch(Exception e) {
			CommonsCore.logException(e);
		}

		// The temporary file loads after the message object exists, so its content can be read
		// into it.
		super.loadTemporaryFile(id, config, model);
	}

	/**
	 * Saves this instance.
	 */
	@Override
	public void storeUnit(String id, Configuration config) {
		super.storeUnit(id, config);
		// Throws a NullPointerException if no message object is set.
		config.setObject(id + ".xmlmessage", xmlMessage.getClass().getName());
		super.storeTemporaryFile(id, config, model);
	}

	/**
	 * Method of <code>ConfigurableUnit</code>.
	 */
	@Override
	public void unitRegistered(Workspace model, String id) {
		this.model = model;
	}

	/**
	 * Method of <code>ConfigurableUnit</code>.
	 */
	@Override
	public void unitUnregistered(Workspace model, String id) {
		this.model = null;
	}
	
	@Override
	public String getDisplayName() {
		return CommonsCore.getText(XMLMessageDataSource.class, "DISPLAY_NAME");
	}

	/**
	 * Method of <code>DataEditSource</code>: The method indicates whether the source can be reloaded or not.
	 * The method returns always <code>false</code>.
	 *
	 * @return true if source can be reloaded
	 */
	@Override
	public boolean canReload() {
		return false;
	}

}
