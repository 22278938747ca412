package com.lf.commons.config2;

import com.lf.commons.config.ConfigUtils;
import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.io.FileNameFilter;
import com.lf.commons.util.ApplicationInfo;
import com.lf.commons.util.FormatProperties;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The workspace of an application: the {@link Configuration} kept in the workspace file, the
 * {@link ConfigurableUnit}s registered in it, the settings table and the file stores (filters)
 * of the application.
 * <p>
 * A unit is configured from the configuration when it is registered, and stores its state into
 * the configuration when it is unregistered and when the workspace is saved.
 */
public class Workspace implements Settings {

	/** The file the configuration is read from and saved to; null for a workspace kept in memory. */
	protected final File file;
	protected final ApplicationInfo application;
	protected final Configuration configuration;
	/** Registered units by identifier, in the order of registration. */
	protected final FormatProperties units = new FormatProperties(0);
	/** The settings table. */
	protected final Hashtable settings = new Hashtable(0);
	protected FileNameFilter[] stores = new FileNameFilter[0];
	/** True when no workspace file existed yet. */
	protected final boolean fresh;
	/** The variables as they were when the workspace was opened. */
	protected final Configuration original = new Configuration();
	protected Workspace backup;

	/**
	 * Opens the workspace kept in the file, reading its configuration when the file exists.
	 *
	 * @param file the workspace file, or null for a workspace kept in memory only
	 * @param application the application the workspace belongs to, or null
	 */
	public Workspace(File file, ApplicationInfo application) {
		this.file = file;
		this.application = application;
		// The configuration is sorted and carries the workspace comment, which the saved file
		// gets.
		this.configuration = createConfiguration();
		boolean read = false;
		// Without a file, or with a folder at the path, the workspace starts empty and counts as
		// fresh.
		if (file != null && file.isFile()) {
			try {
				configuration.read(file);
				read = true;
			} catch (Exception ex) {
				CommonsCore.logException(ex);
			}
		}
		this.fresh = !read;
		// Taken before any unit is registered, so the backup holds the file's values and not what
		// units store later.
		ConfigUtils.copyVariables(configuration, original);
	}

	/** A new, empty configuration in the format of the workspace. */
	public Configuration createConfiguration() {
		Configuration config = new Configuration();
		config.setComment(CommonsCore.getText(Workspace.class, "CONFIG_COMMENT"));
		config.setSorting(true);
		return config;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public File getFile() {
		return file;
	}

	public ApplicationInfo getApplication() {
		return application;
	}

	/** True when the workspace was not read from an existing file. */
	public boolean isFresh() {
		return fresh;
	}

	/** The folder for the data files kept with the workspace, beside the workspace file. */
	public File getDataSourceDir() {
		// A workspace kept in memory uses the temporary folder instead.
		File parent = file != null ? file.getAbsoluteFile().getParentFile() : new File(System.getProperty("java.io.tmpdir"));
		return new File(parent, "datasources");
	}

	// ---------------------------------------------------------------- units

	/**
	 * Registers the unit under the identifier, configures it from the configuration and tells it
	 * that it is registered. A unit already registered under the identifier is replaced (it stores
	 * its state first).
	 */
	public synchronized void registerUnit(String id, ConfigurableUnit unit) {
		ConfigurableUnit old = (ConfigurableUnit) units.get(id);
		// Registering the same unit again does not remove it; it is only configured and told
		// again.
		if (old != null && old != unit)
			removeUnit(old, true);
		units.put(id, unit);
		unit.configureUnit(id, configuration);
		unit.unitRegistered(this, id);
	}

	/** Stores the unit's state and removes it. */
	public void unregisterUnit(ConfigurableUnit unit) {
		removeUnit(unit, true);
	}

	/**
	 * Removes the unit, storing its state into the configuration first when store is true.
	 *
	 * @return true when the unit was registered
	 */
	public synchronized boolean removeUnit(ConfigurableUnit unit, boolean store) {
		// Units are found by identity, not equals.
		String id = findUnitId(unit);
		if (id == null)
			return false;
		if (store)
			unit.storeUnit(id, configuration);
		units.remove(id);
		// The unit is told only after it is out of the table and its state is stored.
		unit.unitUnregistered(this, id);
		return true;
	}

	public synchronized boolean containsUnit(ConfigurableUnit unit) {
		return findUnitId(unit) != null;
	}

	/** The identifier the unit is registered under, or null. */
	protected synchronized String findUnitId(ConfigurableUnit unit) {
		for (Enumeration e = units.keys(); e.hasMoreElements();) {
			String id = (String) e.nextElement();
			if (units.get(id) == unit)
				return id;
		}
		return null;
	}

	/** The identifier of the first registered unit of the class, or null. */
	public synchronized String findOptionUnitId(Class unitClass) {
		for (Enumeration e = units.keys(); e.hasMoreElements();) {
			String id = (String) e.nextElement();
			if (unitClass.isInstance(units.get(id)))
				return id;
		}
		return null;
	}

	/** Has every registered unit store its state into the configuration. */
	public synchronized void storeUnits() {
		for (Enumeration e = units.keys(); e.hasMoreElements();) {
			// Units store in the order they were registered.
			String id = (String) e.nextElement();
			((ConfigurableUnit) units.get(id)).storeUnit(id, configuration);
		}
	}

	/** Stores the units' state and writes the configuration into the workspace file. */
	public synchronized void save() throws IOException {
		// Units store first so the file gets their current state; a workspace without file only
		// updates its configuration.
		storeUnits();
		if (file != null) {
			File parent = file.getAbsoluteFile().getParentFile();
			// The result of mkdirs is not checked; a folder that cannot be made shows as the
			// IOException of the write.
			if (parent != null)
				parent.mkdirs();
			configuration.write(file);
		}
	}

	// ---------------------------------------------------------------- stores

	public FileNameFilter[] getStores() {
		return stores;
	}

	public void setStores(FileNameFilter[] stores) {
		// Null becomes an empty array, so getStores never returns null.
		this.stores = stores != null ? stores : new FileNameFilter[0];
	}

	/** The store whose pattern is the given one, or null. */
	public FileNameFilter getStore(String pattern) {
		for (FileNameFilter store : stores)
			if (store.getPattern() != null && store.getPattern().equals(pattern))
				return store;
		return null;
	}

	// ---------------------------------------------------------------- Settings

	/** Registers the unit under the identifier as a shared entry. */
	@Override
	public void setEntry(String id, ConfigurableUnit entry) {
		registerUnit(id, entry);
	}

	/** Registers the unit as a private entry under the name of its class, replacing the entry of that class. */
	@Override
	public void addEntry(ConfigurableUnit entry) {
		// A second entry of the same class replaces the first, which stores its state before it
		// goes.
		registerUnit(entry.getClass().getName(), entry);
	}

	@Override
	public void removeEntry(String id) {
		ConfigurableUnit unit = (ConfigurableUnit) units.get(id);
		if (unit != null)
			removeUnit(unit, true);
	}

	@Override
	public Object getSetting(String id, Object def) {
		Object value = settings.get(id);
		// A stored value is never null, since setSetting removes on null, so null here means
		// missing.
		return value != null ? value : def;
	}

	/** Sets the setting; a null value removes it. */
	@Override
	public void setSetting(String id, Object value) {
		if (value == null)
			settings.remove(id);
		else
			settings.put(id, value);
	}

	/** A workspace in memory holding the configuration as it was when the workspace was opened. */
	@Override
	public synchronized Workspace getBackupSettings() {
		if (backup == null) {
			// Made once and kept in memory only (no file), so saving it writes nothing.
			backup = new Workspace(null, application);
			ConfigUtils.copyVariables(original, backup.getConfiguration());
		}
		return backup;
	}

	@Override
	public Workspace getWorkspace() {
		return this;
	}
}
