/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.debug.gdbjtag.ui;

import java.util.Map;

/** Texts of the GDB hardware debugging UI. */
public class Messages {
	/**
	 * Only these six keys have texts; CDT reads a resource bundle.
	 */
	private static final Map<String, String> TEXTS = Map.of(
			"GDBJtagDebuggerTab.gdbSetupGroup_Text", "GDB Setup", //$NON-NLS-1$ //$NON-NLS-2$
			"GDBJtagDebuggerTab.gdbCommandLabel", "GDB Command:", //$NON-NLS-1$ //$NON-NLS-2$
			"GDBJtagDebuggerTab.gdbCommandBrowse", "Browse...", //$NON-NLS-1$ //$NON-NLS-2$
			"GDBJtagDebuggerTab.gdbCommandBrowse_Title", "Select GDB Binary", //$NON-NLS-1$ //$NON-NLS-2$
			"GDBJtagDebuggerTab.gdbCommandVariable", "Variables...", //$NON-NLS-1$ //$NON-NLS-2$
			"GDBJtagDebuggerTab.portNumberLabel", "Port number:"); //$NON-NLS-1$ //$NON-NLS-2$

	public static String getString(String key) {
		return TEXTS.getOrDefault(key, '!' + key + '!');
	}
}
