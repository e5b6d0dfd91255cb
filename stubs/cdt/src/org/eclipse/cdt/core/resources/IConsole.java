/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core.resources;

import java.io.OutputStream;

import org.eclipse.core.resources.IProject;

/** The build console of a project. */
public interface IConsole {
	void start(IProject project);

	OutputStream getOutputStream();

	OutputStream getErrorStream();
}
