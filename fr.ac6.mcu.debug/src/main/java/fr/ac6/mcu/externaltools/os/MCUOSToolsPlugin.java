package fr.ac6.mcu.externaltools.os;

import org.eclipse.core.runtime.Platform;

/**
 * Names of the external tools on the running system.
 */
public class MCUOSToolsPlugin {

	public static String getOpenOcdBinName() {
		// Only Windows gets the .exe suffix; every other system uses the bare name.
		return Platform.OS_WIN32.equals(Platform.getOS()) ? "openocd.exe" : "openocd"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
