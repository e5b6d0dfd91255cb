/*
 * Gathers the launch-configuration attribute keys, their default values, the error codes with
 * their messages, and the reset modes used by the OpenOCD launch. Several defaults are computed
 * once, when the interface is first initialised, from other plugins: the debug device, the default
 * interface with its highest frequency, the scripting mode, the GDB command preference and the
 * OpenOCD binary name. ResetMode maps each stored attribute key to a display label.
 */
package fr.ac6.mcu.debug.openocd;

import fr.ac6.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager;
import fr.ac6.mcu.debug.ui.LaunchMessages;
import fr.ac6.mcu.externaltools.os.MCUOSToolsPlugin;
import fr.ac6.mcu.ide.core.ITargetPart;

import java.io.File;

import org.eclipse.core.runtime.Platform;

/**
 * Constants used in OPENOCD launch configurations
 */
public interface IOPENOCDLaunchConfigurationConstants {

	// Project & Board
	public static final String ATTR_PROJECT_MCU = "DEBBUGER_MCU_NAME";
	/**
	 * Saved configurations store values under these exact strings, so changing a key stops
	 * existing values from being found.
	 */
	public static final String ATTR_PROJECT_BOARD = "DEBBUGER_BOARD_NAME";

	// Main
	public static final String ATTR_OPENOCD_NAME = "fr.ac6.mcu.ide.OPENOCD_NAME";
	/**
	 * MCUGdbLaunch reads this same literal when it tokenises the extra options.
	 */
	public static final String ATTR_OPENOCD_OTHER_OPTIONS = "fr.ac6.mcu.ide.OPENOCD_OTHER_OPTIONS";

	// Debugger TAB - Main
	// configuration scripting 
	public static final String ATTR_OPENOCD_SCRIPTING_MODE = "fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE";
	public static final String ATTR_OPENOCD_GENERATOR_OPTION = "fr.ac6.mcu.ide.OPENOCD_GENERATOR_OPTION";
	public static final String ATTR_OPENOCD_SCRIPT_IS_LEGACY = "fr.ac6.mcu.ide.OPENOCD_SCRIPT_IS_LEGACY";
	public static final String ATTR_OPENOCD_SCRIPT = "fr.ac6.mcu.ide.OPENOCD_SCRIPT";
	public static final String ATTR_DEBUG_INTERFACE = "fr.ac6.mcu.ide.DBG_INTERFACE";
	public static final String ATTR_DEBUG_DEVICE = "fr.ac6.mcu.ide.DBG_DEVICE";
	public static final String ATTR_DEBUG_INTERFACE_FREQUENCY = "fr.ac6.mcu.ide.DBG_INTERFACE_FREQUENCY";

	// configuration options
	public static final String ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED = "fr.ac6.mcu.ide.DBG_DEVICE_SHAREABLE_ALLOWED";
	public static final String ATTR_DEBUG_RESET_MODE = "fr.ac6.mcu.ide.DBG_RESET_MODE";
	public static final String ATTR_DEBUG_LOW_POWER_MODE_ALLOWED = "fr.ac6.mcu.ide.DBG_LOW_POWER_MODE_ALLOWED";
	public static final String ATTR_DEBUG_STOP_WATCHDOG_WHEN_HALTED_ALLOWED = "fr.ac6.mcu.ide.DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED";

	// Defaults
	public static final String DEFAULT_OPENOCD_PATHVAR = "${openstm32_openocd_path}";
	/**
	 * Used when a configuration has no stored port; MCUGdbLaunch passes on only ports from 1 to
	 * 65535.
	 */
	public static final int DEFAULT_OPENOCD_PORT= 3333;
	public static final String DEFAULT_OPENOCD_SCRIPT = "";
	/**
	 * Boolean defaults are kept as the strings "true" or "false".
	 */
	public static final String DEFAULT_OPENOCD_SCRIPT_IS_LEGACY = Boolean.toString(false);

	public static final String DEFAULT_OPENOCD_OTHER_OPTIONS = "";

	// Debugger TAB - Main
	public static final String DEFAULT_OPENOCD_DEVICE = ITargetPart.DebugDevice.getDefault().getXmlKey();
	public static final String DEFAULT_OPENOCD_INTERFACE = ITargetPart.DebugInterface.getDefault().getXmlKey();
	/**
	 * The default frequency is the highest one the default interface supports, converted to text.
	 */
	public static final String DEFAULT_OPENOCD_INTERFACE_FREQUENCY = ITargetPart.DebugInterface.getDefault().getMaxSupportedFrequency().toString();
	public static final String DEFAULT_OPENOCD_SCRIPTING_MODE = MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.AUTOMATED_BUILD.getConfigurationAttributeKey();

	// Debugger TAB - Common settings
	public static final String DEFAULT_OPENOCD_DEVICE_SHAREABLE_ALLOWED = Boolean.toString(false);
	public static final String DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED = Boolean.toString(true);
	public static final String DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED = Boolean.toString(true);

	// from GDB plugin
	public static final String defaultGdbCommand = Platform.getPreferencesService().getString("org.eclipse.cdt.dsf.gdb",
			"defaultGdbCommand", "", null);

	/**
	 * Builds the default command as a double-quoted path: the path variable, the platform
	 * separator, then the binary name. MCUGdbLaunch substitutes the variable and strips the quotes
	 * from each argument after splitting.
	 */
	public static final String defaultOpenOcdCommand = '\"' + DEFAULT_OPENOCD_PATHVAR + File.separatorChar
			+ MCUOSToolsPlugin.getOpenOcdBinName() + '\"';

	// Error codes

	public static final int ERR_OPENOCD_NOT_FOUND = 200;

	/**
	 * The codes 200 to 205 pair by name with the ERR_MSG_ texts that follow.
	 */
	public static final int ERR_SCRIPT_NOT_FOUND = 201;

	public static final int ERR_DBGIF_NOT_SELECTED = 202;

	public static final int ERR_UNKNOWN = 203;

	public static final int ERR_OPENOCD_NOT_RUNNING = 204;

	public static final int ERR_SCRIPT_NOT_GENERATED = 205;

	public static final String ERR_MSG_OPENOCD_NOT_FOUND = "OpenOCD Binary not found";

	public static final String ERR_MSG_OPENOCD_CANNOT_EXECUTE = "OpenOCD Binary cannot be executed";

	/**
	 * Ends in a colon and a space so the missing script's name can be appended.
	 */
	public static final String ERR_MSG_SCRIPT_NOT_FOUND = "OpenOCD Script not found (or not support yet): ";

	public static final String ERR_MSG_SCRIPT_NOT_GENERATED = "OpenOCD Script not generated";

	public static final String ERR_MSG_DBGIF_NOT_SELECTED = "Debug Interface not selected, Please go to debug configuration and select a device and an interface under Debugger tab";

	public static final String ERR_MSG_UNKNOWN = "Unknown Error, please recreate a debug configuration";

	public static final String ERR_MSG_OPENOCD_NOT_RUNNING = "OpenOCD cannot connect to target, please go to OpenOCD error message in the console (Debug perspective)";

	/**
	 *
	 * Enum mapping that map the JTAG reset mode to the expected textual command accepted by OpenOCD.
	 *
	 */
	public static enum ResetMode {

		/**
		 * Only this constant uses the three-argument constructor with true, so getDefault returns
		 * it.
		 */
		CONNECT_UNDER_RESET(
				"connect_under_reset",
				LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Reset_ConnectUnderReset_Text,
				true),
		/**
		 * The two-argument constructor delegates with isDefault set to false.
		 */
		HARD("hard", LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Reset_Hard_Text),
		SOFT("soft", LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Reset_Soft_Text);

		private final boolean isDefault;

		/**
		 * This value is stored in the configuration and matched without regard to case when the
		 * mode is read back.
		 */
		private final String attributeKey;

		private final String decorationLabel;

		private ResetMode(final String attributeKey, final String decorationLabel) {
			this(attributeKey, decorationLabel, false);
		}

		private ResetMode(final String attributeKey, final String decorationLabel, final boolean isDefault) {
			this.attributeKey = attributeKey;
			this.isDefault = isDefault;
			this.decorationLabel = decorationLabel;
		}

		/**
		 * Gets the <code>ResetMode</code> being the default one.
		 * 
		 * @return the default one or <code>null</code> if there is not default.
		 */
		public static ResetMode getDefault() {
			// Returns the first default in declaration order; with these constants that is
			// CONNECT_UNDER_RESET.
			for (final ResetMode mode : values()) {
				if (mode.isDefault()) {
					return mode;
				}
			}
			return null;
		}

		/**
		 * Returns whether this <code>ResetMode</code> is the default one or not.
		 * 
		 * @return <code>true</code> if this is the default <code>ResetMode</code> otherwise <code>false</code>.
		 */
		public boolean isDefault() {
			return isDefault;
		}

		/**
		 * Converts the passed <code>attributeKey</code> as <code>ResetMode</code>.
		 * 
		 * @param attributeKey the configuration attribute key which will be converted to a <code>ResetMode</code>.
		 * @return the associated <code>ResetMode</code> or <code>null</code> if it cannot be found.
		 */
		public static ResetMode fromConfigurationAttributeKey(final String attributeKey) {
			if (null != attributeKey) {
				for (final ResetMode resetMode : values()) {
					// The match ignores case, so "HARD" and "hard" both give HARD; an unknown or
					// null key gives null.
					if (attributeKey.equalsIgnoreCase(resetMode.attributeKey)) {
						return resetMode;
					}
				}
			}
			return null;
		}

		public String getDecorationLabel() {
			return decorationLabel;
		}

		public String getConfigurationAttributeKey() {
			return this.attributeKey;
		}

		/**
		 * Any string conversion of a mode therefore shows its label from LaunchMessages, not the
		 * constant name.
		 */
		@Override
		public String toString() {
			return getDecorationLabel();
		}

	}

}
