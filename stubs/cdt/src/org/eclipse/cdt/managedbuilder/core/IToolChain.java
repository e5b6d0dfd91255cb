/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/** The tool chain of a build configuration. */
public interface IToolChain {
	String getBaseId();

	IOption getOptionBySuperClassId(String id);
}
