package com.lf.commons.config2;

import com.lf.commons.config.Configuration;

/**
 * A unit whose state is kept in the configuration of a {@link Workspace}. The workspace
 * configures the unit when it is registered and has it store its state before it is saved or
 * the unit is unregistered; each unit keeps its variables under the prefix (its identifier) it is
 * given.
 *
 * @see Workspace#registerUnit(String, ConfigurableUnit)
 */
public interface ConfigurableUnit {

	/** Sets the unit's state from the variables stored under the prefix. */
	public void configureUnit(String prefix, Configuration config);

	/** Stores the unit's state into the configuration under the prefix. */
	public void storeUnit(String prefix, Configuration config);

	/** Called after the unit was registered in the workspace under the identifier. */
	public void unitRegistered(Workspace workspace, String id);

	/** Called after the unit was removed from the workspace. */
	public void unitUnregistered(Workspace workspace, String id);
}
