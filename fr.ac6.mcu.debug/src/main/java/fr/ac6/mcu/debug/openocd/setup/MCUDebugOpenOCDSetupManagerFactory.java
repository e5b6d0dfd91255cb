package fr.ac6.mcu.debug.openocd.setup;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Creates the OpenOCD setup manager of a launch configuration.
 */
public class MCUDebugOpenOCDSetupManagerFactory {

	/**
	 * @return the setup manager, or <code>null</code> when there is no configuration to set up.
	 */
	public static MCUDebugOpenOCDCommonSetupManager createOpenOCDSetupManager(ILaunchConfiguration configuration) {
		// A null configuration gives null rather than a manager.
		return configuration == null ? null : new MCUDebugOpenOCDCommonSetupManager(configuration);
	}
}
