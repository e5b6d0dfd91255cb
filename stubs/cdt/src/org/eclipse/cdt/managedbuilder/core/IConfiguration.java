/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/** A managed build configuration. */
public interface IConfiguration {
	String getId();

	String getName();

	IToolChain getToolChain();
}
