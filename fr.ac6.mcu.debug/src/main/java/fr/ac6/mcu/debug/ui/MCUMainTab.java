package fr.ac6.mcu.debug.ui;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Main settings of an MCU launch configuration.
 */
public class MCUMainTab {

	/**
	 * Binds the configuration to the project.
	 */
	public static void doSetMainDefaults(IProject project, ILaunchConfigurationWorkingCopy configuration) {
		// The project is stored by its name, in the CDT project-name attribute.
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());
	}
}
