/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.managedbuilder.core;

/** A build option. */
public interface IOption {
	Object getValue();
}
