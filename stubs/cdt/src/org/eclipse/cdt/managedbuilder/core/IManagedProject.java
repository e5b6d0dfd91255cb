/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/** The build configurations of a managed project. */
public interface IManagedProject {
	IConfiguration[] getConfigurations();

	IConfiguration getConfiguration(String id);
}
