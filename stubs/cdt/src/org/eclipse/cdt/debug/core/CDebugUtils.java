/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

/** Helpers over C/C++ launch configurations. */
public class CDebugUtils {

	/** The program of the configuration (project relative or absolute), or null when none is set. */
	public static IPath getProgramPath(ILaunchConfiguration configuration) throws CoreException {
		String path = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
		path = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(path);
		return path.trim().isEmpty() ? null : IPath.fromOSString(path);
	}
}
