package com.lf.commons.resource;

/**
 * Anchor class of the module's resources: they are loaded with
 * <code>ResourceLocator.class.getResource(name)</code> from this package.
 */
public final class ResourceLocator {

	/**
	 * Private, so no instance can be made outside this class.
	 */
	private ResourceLocator() {
	}
}
