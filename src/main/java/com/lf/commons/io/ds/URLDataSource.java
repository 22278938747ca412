package com.lf.commons.io.ds;

import com.lf.commons.config.Configuration;
import com.lf.commons.config2.ConfigurableUnit;
import com.lf.commons.config2.Workspace;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ActionDataSource;
import com.lf.commons.io.FileInfoCache;
import com.lf.commons.ui.GuiUtils;
import com.lf.commons.ui.IconCache;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.vfs2.FileObject;

/**
 * This datasource is a binary data object referenced by an URL.
 * 
 */
public class URLDataSource extends ActionDataSource implements ConfigurableUnit {


	/**
	 * Icon for URLs.
	 */
	public static final URL ICON_DEFAULT = URLDataSource.class.getResource("/com/lf/commons/resource/document_16.png");

	/**
	 * Icon for URLs with errors.
	 */
	public static final URL ICON_ERROR = URLDataSource.class.getResource("/com/lf/commons/resource/flash_16.png");


	/**
	 * Resource of this data source.
	 */
	protected FileObject url = null;

	/**
	 * {@link VFSConnection} of {@link FileObject} <code>url</code>.
	 */
	protected VFSConnection vfsConn = null;



	/**
	 * Creates a new instance.
	 */
	@Translations(entries = {@TranslationEntry(key="DISPLAY_NAME", value="URL Data Source")})
	public URLDataSource() {
	}

	/**
	 * Creates a new instance.
	 * @param mimetype	MIME type of the data source.
	 * @param url					URL object, representing the resource.
	 * @param conn			VFS connection of the resource.
	 * @param modus			Access modus: read, edit, read-write
	 * @throws NullPointerException  If url is <code>null</code>.
	 */
	public URLDataSource(String mimetype, FileObject url, VFSConnection conn, int modus) {

		super();

		if (url == null)
			throw new NullPointerException();

		name = url.getName().getBaseName();
		path = String.valueOf(url);
		
		// Length and date fall back to 0 when VFS cannot supply them, so an unreachable resource
		// gives size 0 and the epoch as date.
		size = VFSUtils.getLength(url, 0L);
		date = new Date(VFSUtils.lastModified(url, 0L));
		
		this.type = mimetype;
		action = modus;
		vfsConn = conn;
		this.url = url;
	}


	/**
	 * Method of <code>DataSource</code>: returns an <code>InputStream</code> for the url.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		return url.getContent().getInputStream();
	}

	/**
	 * Method of <code>DataEditSource</code>: returns an <code>OutputStream</code> for the url.
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		// Writes go straight to the resource; finish only flushes and closes, so nothing is
		// buffered in this object.
		return url.getContent().getOutputStream();
	}

	/**
	 * Method of <code>DataEditSource</code>: closes the stream.
	 */
	@Override
	public void finish(OutputStream stream) {
		boolean written = true;
		try { stream.flush(); }
		catch (Exception e) { written = false; CommonsCore.logException(e); }
		try { stream.close(); }
		catch (Exception e) { written = false; CommonsCore.logException(e); }

		if (written)
			date = new Date();
	}

	/**
	 * Returns the URL.
	 */
	public FileObject getURL() {
		return url;
	}

	/**
	 * Sets a new URL.
	 */
	public void setURL(FileObject url) {
		this.url = url;
	}


	/**
	 * Method of <code>DataEditSource</code>: this implementation returns an icon for the resource,
	 * or an error icon if the resource doesn't exist.
	 */
	@Override
	public Icon getIcon() {

		Icon icon = null;
		if (VFSUtils.exists(url, false)) {

			// The event value defaults to false, in which case only the default or error icon is
			// used.
			if ((Boolean)CommonsCore.getEventValue("URLLocalData", false)) {
				if (VFSUtils.isDirectory(url, false)) {
					FileInfoCache infoCache = FileInfoCache.getInstance();
					try {
						if (infoCache.getDirectory().exists()) {
							icon = GuiUtils.getFileIcon(infoCache.getDirectory());
						}
					} catch (Exception e) {
					}
				}
				else {
					try {
						FileInfoCache infoCache = FileInfoCache.getInstance();
						Hashtable<?,?> info = null;
						// This branch runs only when the outer check found no directory, so the
						// directory lookup here is never taken.
						if (VFSUtils.isDirectory(url, false)) {
							info = infoCache.getProperties(infoCache.getDirectory());
						} else {
							info = infoCache.getProperties(url);
						}

						// A missing info table or icon entry is caught or yields null and falls
						// back to the default icon below.
						icon = (Icon)info.get("KEY_ICON");

					} catch (Exception e) {
					}
				}
			}

			if (icon == null) {
				icon = (ImageIcon)IconCache.getInstance().request(String.valueOf(ICON_DEFAULT));
			}
		}
		else {
			icon = (ImageIcon)IconCache.getInstance().request(String.valueOf(ICON_ERROR));
		}

		return icon;
	}


	/**
	 * Loads and configures this object.
	 */
	@Override
	public void configureUnit(String id, Configuration config) {

		super.configureUnit(id, config);

		try {
			// The path restored by super.configureUnit is resolved again through the network
			// manager; vfsConn is null unless set otherwise, and on failure url keeps its previous
			// value.
			url = VFSLibSettings.getManagerNetwork().resolveFile(path, vfsConn);
			size = VFSUtils.getLength(url, 0L);
			date = new Date(VFSUtils.lastModified(url, 0L));
		} catch(Exception e) {
			CommonsCore.logException(e);
		}

	}

	/**
	 * Saves this instance.
	 */
	@Override
	public void storeUnit(String id, Configuration config) {
		super.storeUnit(id, config);
	}

	/**
	 * Method of <code>ConfigurableUnit</code>: nothing implemented.
	 */
	@Override
	public void unitRegistered(Workspace model, String id) {
		// Nothing to implement.
	}

	/**
	 * Method of <code>ConfigurableUnit</code>: nothing implemented.
	 */
	@Override
	public void unitUnregistered(Workspace model, String id) {
		// Nothing to implement.
	}

	/**
	 * Returns the display URI of the resource without credentials.
	 */
	@Override
	public String getPath() {
		// Overrides the stored path so credentials embedded in the URI are not shown.
		return VFSUtils.getDisplayURIWithoutCredentials(url, vfsConn);
	}

	/**
	 * Returns the VFS connection.
	 */
	public VFSConnection getConnection() {
		return vfsConn;
	}
	
	@Override
	public String getDisplayName() {
		return CommonsCore.getText(this.getClass(), "DISPLAY_NAME");
	}

	/**
	 * Method of <code>DataEditSource</code>: The method indicates whether the source can be reloaded or not.
	 * The method returns always <code>true</code>.
	 *
	 * @return true if source can be reloaded
	 */
	@Override
	public boolean canReload() {
		return true;
	}

}
