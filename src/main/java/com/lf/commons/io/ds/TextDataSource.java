package com.lf.commons.io.ds;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.LocaleId;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileUtils;
import com.lf.commons.util.FormatProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;

/**
 * The text data is stored in a <code>char</code> array.
 * 
 */
public class TextDataSource extends ActionDataSource implements ConfigurableUnit {

	/**
	 * Constant of format-prooperty of class {@link TextDataSource}.
	 */
	public static final String PROP_LOCALE_639_1 = TextDataSource.class.getName() + ":PROP_LOCALE_639_1";

	/**
	 * Constant of format-prooperty of class {@link TextDataSource}.
	 */
	public static final String PROP_LOCALE_639_2 = TextDataSource.class.getName() + ":PROP_LOCALE_639_2";

	/**
	 * Text data of this source.
	 */
	protected char[] textdata = null;

	/**
	 * <code>Locale</code> of the text content.
	 */
	protected Locale locale639_1 = null;

	/**
	 * <code>LocaleId</code> of the text content.
	 */
	protected LocaleId locale639_2 = null;

	/**
	 * Model to manage this unit during configuration.
	 */
	protected Workspace model = null;


	/**
	 * Creates a new instance.
	 */
	@Translations(entries = {
		@TranslationEntry(key = "PROP_LOCALE_639_1", value = "Locale ISO 639-1"),
		@TranslationEntry(key = "PROP_LOCALE_639_2", value = "Locale ISO 639-2"),
		@TranslationEntry(key="DISPLAY_NAME", value="Text Data Source")
	})
	public TextDataSource() {
	}

	/**
	 * Creates a new instance.
	 */
	public TextDataSource(String displayname, String location, Date date, String mimetype, char[] data, String encoding, Locale l639_1, LocaleId l639_2, int modus) {

		super();

		if (data == null)
			throw new NullPointerException();

		name = displayname;
		path = location;

		// Size counts chars, not bytes, so it differs from the stream length for multibyte
		// encodings.
		size = data.length;

		this.date = date;
		// A null MIME type falls back to "text/plain".
		this.type = (mimetype != null) ? mimetype : "text/plain";
		
		textdata = data;
		this.encoding = encoding;
		this.action = modus;

		locale639_1 = l639_1;
		locale639_2 = l639_2;
	}

	/**
	 * Creates a new instance.
	 * @param displayname		Display name of the data source.
	 * @param location			Informative location name of the data source.
	 * @param date				Date of last modification.
	 * @param mimetype		MIME type of the data source.
	 * @param f						File object, representing the data in the text format.
	 * @param encoding		Encoding type of the data source.
	 * @param l639_1				Content locale ISO 639-1, or null.
	 * @param l639_2				Content localeId ISO 639-2, or null.
	 * @param modus				Access modus: read, edit, read-write
	 * @throws NullPointerException  If file is <code>null</code>.
	 */
	public TextDataSource(String displayname, String location, Date date, String mimetype, File f, String encoding, Locale l639_1, LocaleId l639_2, int modus) {

		super();

		if (f == null)
			throw new NullPointerException();

		name = displayname;
		path = location;
		this.date = date;
		this.type = (mimetype != null) ? mimetype : "text/plain";
		
		// If reading fails an IllegalArgumentException is thrown with the read error as its
		// cause.
		try {
		textdata = FileUtils.readFileChars(f, encoding);
		size = textdata.length;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read text file: " + f, e);
		}
		
		this.encoding = encoding;
		action = modus;

		locale639_1 = l639_1;
		locale639_2 = l639_2;
	}


	/**
	 * Method of <code>DataSource</code>: returns an <code>InputStream</code> for the text data source.
	 */
	@Override
	public InputStream getInputStream() throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		OutputStreamWriter osw;
		// A null encoding uses the platform default charset, both when writing here and when
		// reading in finish, so the two stay symmetric.
		if (encoding != null)
			osw = new OutputStreamWriter(bos, encoding);
		else
			osw = new OutputStreamWriter(bos);

		// Each call encodes the current chars afresh, so the stream always reflects the latest
		// finish.
		osw.write(textdata, 0, textdata.length);
		osw.flush();
		osw.close();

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
	 * Method of <code>DataEditSource</code>: the data of the stream are written into the text object.
	 */
	@Override
	public void finish(OutputStream stream) throws IOException {

		try { stream.flush(); }
		catch (Exception e) {}
		try { stream.close(); }
		catch (Exception e) {}

		// Only streams from getOutputStream are accepted; other stream types fail this cast.
		ByteArrayInputStream bis = new ByteArrayInputStream(((ByteArrayOutputStream)stream).toByteArray());

		InputStreamReader isr;
		if (encoding != null)
			isr = new InputStreamReader(bis, encoding);
		else
			isr = new InputStreamReader(bis);

		// Reads in 1024-char chunks; for example 2500 chars take reads of 1024, 1024 and 452
		// before -1 ends the loop.
		char[] buffer = new char[1024];
		int len;
		StringBuilder builder = new StringBuilder(0);
		while ((len = isr.read(buffer)) != -1)
			builder.append(buffer, 0, len);
		isr.close();

		// The new text replaces the old entirely, and size counts its chars.
		textdata = builder.toString().toCharArray();
		size = textdata.length;

		date = new Date();
	}

	/**
	 * Returns the properties of format of content of this object: the names of the content locales.
	 */
	@Override
	public FormatProperties getFormatProperties() {

		if (formatProps == null) {
			formatProps = new FormatProperties(1);

			// locale name for the language code.
			String l639_1_name = null;
			if (locale639_1 != null) {
				LocaleId appLocale = CommonsCore.getInstance().getLocale();
				l639_1_name = LocaleId.getLocaleName(locale639_1, appLocale);
				// The raw locale is appended only when a name was found; for example a name
				// "English" with locale "en" gives "English   en".
				if (l639_1_name != null)
					l639_1_name += "   " + locale639_1;
			}
			// A null locale or unknown name stores null for this format property.
			super.setFormatProperty(PROP_LOCALE_639_1, l639_1_name);

			String l639_2_name = null;
			if (locale639_2 != null) {
				LocaleId appLocale = CommonsCore.getInstance().getLocale();
				l639_2_name = LocaleId.getLocaleName(locale639_2, appLocale);
				if (l639_2_name != null)
					l639_2_name += "   " + locale639_2;
			}
			super.setFormatProperty(PROP_LOCALE_639_2, l639_2_name);
		}
		return formatProps;
	}

	/**
	 * Returns the text of this object.
	 */
	public char[] getTextData() {
		return textdata;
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
