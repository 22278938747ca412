package com.lf.commons.io.ds;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.util.FormatProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;
import java.util.Properties;

import javax.swing.Icon;

/**
 * The property data is stored in a <code>Properties</code> object.
 * 
 */
public class PropertiesDataSource extends ActionDataSource implements ConfigurableUnit {

	/**
	 * Constant of format-prooperty of class {@link PropertiesDataSource}.
	 */
	public static final String PROP_FORMAT = PropertiesDataSource.class.getName() + ":PROP_FORMAT";

	/**
	 * Constant of format-prooperty of class {@link PropertiesDataSource}.
	 */
	public static final String PROP_COMMENTS = PropertiesDataSource.class.getName() + ":PROP_COMMENTS";

	/**
	 * Property object, containing the data.
	 */
	protected Properties props = null;

	/**
	 * Comment string of the data.
	 */
	protected String comments = null;

	/**
	 * Model to manage this unit during configuration.
	 */
	protected Workspace model = null;


	/**
	 * Creates a new instance.
	 */
	@Translations(entries = {
		@TranslationEntry(key = "PROP_FORMAT", value = "Format"),
		@TranslationEntry(key = "PROP_COMMENTS", value = "Comments"),
		@TranslationEntry(key="DISPLAY_NAME", value="Properties Data Source")
	})
	public PropertiesDataSource() {
	}

	/**
	 * Creates a new instance.
	 */
	public PropertiesDataSource(String displayname, String location, Date date, String type, Properties props, String comments, int actionMode) {

		super();

		if (props == null)
			throw new NullPointerException();

		this.name = displayname;
		this.path = location;

		// The size is the byte length of the stored form with comments, measured here and again
		// in finish.
		size = Objects.requireNonNull(ConfigUtils.getBytes(props, comments)).length;

		this.date = date;
		this.type = type;
		this.encoding = "ISO-8859-1 Unicode Escapes";
		action = actionMode;

		this.props = props;
		this.comments = comments;
	}


	/**
	 * Method of <code>DataSource</code>: returns an <code>InputStream</code> for the data source.
	 * The stream is in encoding <code>ISO-8859-1</code>.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Properties.store writes ISO-8859-1 with Unicode escapes, which matches the encoding name
		// set in the constructor; each call serializes afresh, so the stream reflects the current
		// props.
		props.store(bos, comments);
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
	 * Method of <code>DataEditSource</code>: the data of the stream are written into the <code>Properties</code>.
	 */
	@Override
	public void finish(OutputStream stream) throws IOException {
		try { stream.flush(); }
		catch (Exception e) {}
		try { stream.close(); }
		catch (Exception e) {}

		// Only streams from getOutputStream are accepted here; any other OutputStream type fails
		// this cast with a ClassCastException.
		ByteArrayInputStream bis = new ByteArrayInputStream(((ByteArrayOutputStream)stream).toByteArray());

		// The no-argument constructor leaves props null, so the first finish creates it.
		if (props == null)
			props = new Properties();
		// The existing entries are cleared before load: keys absent from the new data are dropped, and
		// duplicate keys take the value read last.
		props.clear();
		props.load(bis);
		bis.close();
		size = Objects.requireNonNull(ConfigUtils.getBytes(props, comments)).length;

		date = new Date();
	}

	/**
	 * Returns the properties of format of content of this object.
	 * DEFAULT: "List"
	 */
	@Override
	public FormatProperties getFormatProperties() {

		// Format properties are built once and cached, so a later change of comments is not
		// reflected.
		if (formatProps == null) {
			formatProps = new FormatProperties(1);

			super.setFormatProperty(PROP_FORMAT, "List");
			super.setFormatProperty(PROP_COMMENTS, comments);
		}
		return formatProps;
	}

	/**
	 * Returns the <code>Properties</code> object of this instance.
	 */
	public Properties getProperties() {
		return props;
	}

	/**
	 * Method of <code>DataEditSource</code>: this implementation returns no icon.
	 */
	@Override
	public Icon getIcon() {
		return null;
	}


	/**
	 * Loads and configures this object.
	 */
	@Override
	public void configureUnit(String id, Configuration config) {

		super.configureUnit(id, config);

		// Requires model to be set by unitRegistered before this call, otherwise null is passed
		// for the workspace.
		super.loadTemporaryFile(id, config, model);
	}

	/**
	 * Saves this instance.
	 */
	@Override
	public void storeUnit(String id, Configuration config) {
		super.storeUnit(id, config);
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
		return CommonsCore.getText(this.getClass(), "DISPLAY_NAME");
	}

	/**
	 * Method of <code>DataEditSource</code>: The method indicates whether the source can be reloaded or not.
	 * The method returns always <code>false</code>.
	 */
	@Override
	public boolean canReload() {
		return false;
	}

}
