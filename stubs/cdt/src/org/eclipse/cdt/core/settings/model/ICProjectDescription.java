/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core.settings.model;

/** The settings of a C/C++ project. */
public interface ICProjectDescription {
	ICConfigurationDescription getActiveConfiguration();
}
