/*
 * Builds an OpenOCD configuration script from a launch configuration's attributes and writes it in
 * UTF-8. getLocalScriptFile names the file after the configuration, inside its project folder.
 * generate resolves the MCU, interface and debug device, returns null if any of them or the file
 * is missing, writes the script lines in a fixed order and refreshes the project. A CoreException,
 * an IOException or an unparsable frequency also gives null instead of an exception.
 */
package fr.ac6.mcu.debug.openocd.engine.generator;

import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.ResetMode;
import fr.ac6.mcu.debug.stlinkclient.STLinkTcpClient;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.ITargetPart.DebugDevice;
import fr.ac6.mcu.ide.core.ITargetPart.DebugDeviceLegacy;
import fr.ac6.mcu.ide.core.ITargetPart.DebugInterface;
import fr.ac6.mcu.ide.core.Mcu;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Writes the OpenOCD configuration script of a launch configuration: the probe's interface, the
 * transport, the MCU's target, the adapter speed, the reset mode and the debug MCU options.
 */
public class OpenOCDScriptGenerator {
	/**
	 * Lines end with the platform's line separator.
	 */
	private static final String NL = System.lineSeparator();

	private final ILaunchConfiguration configuration;
	private final File scriptFile;

	/**
	 * With no project or no project location, the file is null and generate returns null.
	 */
	public OpenOCDScriptGenerator(ILaunchConfiguration configuration) {
		this(configuration, getLocalScriptFile(configuration));
	}

	public OpenOCDScriptGenerator(ILaunchConfiguration configuration, File scriptFile) {
		this.configuration = configuration;
		this.scriptFile = scriptFile;
	}

	/**
	 * @return the script generated for a configuration, in its project's folder, or
	 *         <code>null</code> without a project.
	 */
	public static File getLocalScriptFile(IProject project, String launchConfigurationName) {
		if (project == null || project.getLocation() == null) {
			return null;
		}
		// Every character that is not a word character, a dot or a hyphen becomes an underscore.
		// For example, "blink Debug/1" gives "blink_Debug_1.cfg".
		return new File(project.getLocation().toFile(), launchConfigurationName.replaceAll("[^\\w.-]", "_") + ".cfg"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static File getLocalScriptFile(ILaunchConfiguration configuration) {
		return getLocalScriptFile(MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration), configuration.getName());
	}

	/**
	 * @return the written script, or <code>null</code> when the configuration names no known MCU,
	 *         interface or device, or the script cannot be written.
	 */
	public File generate() {
		try {
			// An MCU name the resources do not know gives null, which ends generate early.
			Mcu mcu = MCUIdeResources.getInstance().getMcu(getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_PROJECT_MCU, "")); //$NON-NLS-1$
			DebugInterface dbgIF = DebugInterface.fromXmlKey(getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE));
			String deviceKey = getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE);
			// A legacy device key is first mapped to its common device; otherwise the key is
			// looked up as a current device.
			DebugDevice dbgDEV = DebugDeviceLegacy.fromXmlKey(deviceKey) != null ? DebugDeviceLegacy.fromXmlKey(deviceKey).getCommon() : DebugDevice.fromXmlKey(deviceKey);
			if (scriptFile == null || mcu == null || dbgIF == null || dbgDEV == null) {
				return null;
			}
			boolean shareable = isEnabled(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE_SHAREABLE_ALLOWED);
			// parseDouble throws NumberFormatException on a malformed value, which the catch below
			// turns into null.
			double frequency = Double.parseDouble(getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE_FREQUENCY, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE_FREQUENCY));
			// An unknown reset mode key may give null; the reset_config line then falls back to
			// the default mode.
			ResetMode resetMode = ResetMode.fromConfigurationAttributeKey(getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE, ResetMode.getDefault().getConfigurationAttributeKey()));

			StringBuilder script = new StringBuilder();
			script.append("# OpenOCD configuration script generated for ").append(configuration.getName()).append(", ").append(mcu.getName()).append(NL).append(NL); //$NON-NLS-1$ //$NON-NLS-2$
			// The interface script depends on whether the device may be shared.
			script.append("source [find ").append(dbgDEV.getInterfaceScript(shareable)).append(']').append(NL); //$NON-NLS-1$
			if (shareable) {
				// A shareable device gets an ST-LINK tcp backend line with the ST-LINK server
				// port. OpenOCDScriptInterpreter reads this "tcp" choice back to detect a
				// shareable device.
				script.append("st-link backend tcp ").append(STLinkTcpClient.getSTLinkServerPort()).append(NL); //$NON-NLS-1$
			}
			script.append("transport select ").append(dbgIF.getTransport(shareable)).append(NL); //$NON-NLS-1$
			script.append("source [find ").append(mcu.getTargetScript()).append(']').append(NL); //$NON-NLS-1$
			// The frequency is rounded to a whole number, so for example 4000.6 is written as
			// 4001.
			script.append("adapter speed ").append(Math.round(frequency)).append(NL); //$NON-NLS-1$
			script.append("reset_config ").append(getResetConfig(resetMode != null ? resetMode : ResetMode.getDefault())).append(NL); //$NON-NLS-1$
			// Debug MCU options, set once the target is examined (this replaces the target's own handler)
			script.append("$_TARGETNAME configure -event examine-end {").append(NL); //$NON-NLS-1$
			// OpenOCD's mmw takes an address, the bits to set and the bits to clear. Allowing low
			// power sets the lowest three bits of the MCU's debug control register; otherwise it
			// clears them.
			script.append(isEnabled(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_LOW_POWER_MODE_ALLOWED, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED)
					? "\tmmw " + mcu.getDbgmcuCr() + " 0x00000007 0" : "\tmmw " + mcu.getDbgmcuCr() + " 0 0x00000007").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// In the same way, the watchdog freeze mask is set when the watchdog must stop while
			// halted, and cleared otherwise.
			script.append(isEnabled(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_STOP_WATCHDOG_WHEN_HALTED_ALLOWED, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED)
					? "\tmmw " + mcu.getWatchdogFreezeRegister() + " " + mcu.getWatchdogFreezeMask() + " 0" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					: "\tmmw " + mcu.getWatchdogFreezeRegister() + " 0 " + mcu.getWatchdogFreezeMask()).append(NL); //$NON-NLS-1$ //$NON-NLS-2$
			script.append('}').append(NL);

			// The absolute file is used so that a relative script path still has a parent folder
			// to create.
			scriptFile.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(scriptFile.toPath(), script.toString().getBytes(StandardCharsets.UTF_8));
			IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
			if (project != null && project.exists()) {
				// The project's top level, where getLocalScriptFile puts the script, is refreshed
				// so the workspace sees the new file.
				project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			}
			return scriptFile;
		} catch (CoreException | IOException | NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Connect-under-reset and hard reset both use the reset line without gating;
	 * connect-under-reset also asserts it while connecting. Any other mode gives none.
	 */
	private static String getResetConfig(ResetMode resetMode) {
		switch (resetMode) {
		case CONNECT_UNDER_RESET:
			return "srst_only srst_nogate connect_assert_srst"; //$NON-NLS-1$
		case HARD:
			return "srst_only srst_nogate"; //$NON-NLS-1$
		default:
			return "none"; //$NON-NLS-1$
		}
	}

	private String getAttribute(String key, String defaultValue) throws CoreException {
		return configuration.getAttribute(key, defaultValue);
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
	 * including a missing one without a default, gives false.
	 */
	private boolean isEnabled(String key, String defaultValue) throws CoreException {
		return Boolean.parseBoolean(configuration.getAttribute(key, defaultValue));
	}
}
