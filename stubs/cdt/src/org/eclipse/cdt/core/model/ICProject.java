/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/** A C/C++ project. */
public interface ICProject {
	IProject getProject();
}
