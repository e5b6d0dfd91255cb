/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/** Managed build information of a project. */
public interface IManagedBuildInfo {
	IConfiguration getDefaultConfiguration();

	IManagedProject getManagedProject();
}
