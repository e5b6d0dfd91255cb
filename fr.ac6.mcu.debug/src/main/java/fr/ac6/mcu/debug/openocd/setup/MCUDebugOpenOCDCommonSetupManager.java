package fr.ac6.mcu.debug.openocd.setup;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * OpenOCD setup of a launch configuration.
 */
public class MCUDebugOpenOCDCommonSetupManager {

	/**
	 * How the OpenOCD configuration script of a launch configuration is made.
	 */
	public static enum OpenOCDScriptingMode {
		/** Generated from the configuration's settings. */
		AUTOMATED_BUILD("automated"), //$NON-NLS-1$
		/** Written by the user. */
		END_USER_PROVIDED("user_defined"); //$NON-NLS-1$

		private final String attributeKey;

		/**
		 * These keys are stored in launch configurations; changing one makes stored values
		 * unknown.
		 */
		private OpenOCDScriptingMode(String attributeKey) {
			this.attributeKey = attributeKey;
		}

		/**
		 * @return the mode stored under this key, or <code>null</code> if the key is unknown.
		 */
		public static OpenOCDScriptingMode fromConfigurationAttributeKey(String attributeKey) {
			for (OpenOCDScriptingMode mode : values()) {
				if (mode.attributeKey.equals(attributeKey)) {
					return mode;
				}
			}
			// An unknown or null key gives null, which callers must handle.
			return null;
		}

		public String getConfigurationAttributeKey() {
			return attributeKey;
		}
	}

	/**
	 * @param configuration the launch configuration to set up.
	 */
	public MCUDebugOpenOCDCommonSetupManager(ILaunchConfiguration configuration) {
	}
}
