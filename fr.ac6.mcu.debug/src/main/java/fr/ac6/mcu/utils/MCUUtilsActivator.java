package fr.ac6.mcu.utils;

import org.eclipse.core.runtime.Platform;

/**
 * Facts about the runtime the IDE runs on.
 */
public class MCUUtilsActivator {

	/**
	 * @return <code>true</code> on the systems the ST-LINK server runs on (Windows, Linux, macOS).
	 */
	public static boolean isSTLinkServerRuntime() {
		// Only the OS is checked, not the architecture; every other OS gives false.
		return Platform.OS_WIN32.equals(Platform.getOS()) || Platform.OS_LINUX.equals(Platform.getOS()) || Platform.OS_MACOSX.equals(Platform.getOS());
	}
}
