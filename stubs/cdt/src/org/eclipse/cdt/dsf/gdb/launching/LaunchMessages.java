/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.Map;

/** Texts of the GDB launch. */
public class LaunchMessages {
	private static final Map<String, String> TEXTS = Map.of(
			"GdbLaunchDelegate.1", "Debugging remote C/C++ application", //$NON-NLS-1$ //$NON-NLS-2$
			"GdbLaunchDelegate.2", "Post Mortem Debugging of C/C++ application", //$NON-NLS-1$ //$NON-NLS-2$
			"GdbLaunchDelegate.3", "Debugging local C/C++ application"); //$NON-NLS-1$ //$NON-NLS-2$

	public static String getString(String key) {
		return TEXTS.getOrDefault(key, '!' + key + '!');
	}
}
