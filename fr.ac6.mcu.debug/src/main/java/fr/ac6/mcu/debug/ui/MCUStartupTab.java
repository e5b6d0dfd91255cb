package fr.ac6.mcu.debug.ui;

import fr.ac6.mcu.debug.IMCUDebugConstants;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Startup settings of an MCU launch configuration.
 */
public class MCUStartupTab {

	/**
	 * Stops at main by default.
	 */
	public static void doSetStartupDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// This flag and the function name below go together: the flag enables the stop and the
		// name says where.
		configuration.setAttribute(IMCUDebugConstants.DEBUG_CONFIG_SET_STOPAT, true);
		configuration.setAttribute(IMCUDebugConstants.DEBUG_CONFIG_STOPAT_FUNCTION, "main"); //$NON-NLS-1$
	}
}
