/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.gdb.internal;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;

/** Default GDB preferences: the GDB command. */
public class GdbPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// CDT also sets many other GDB defaults here.
		DefaultScope.INSTANCE.getNode("org.eclipse.cdt.dsf.gdb").put("defaultGdbCommand", "gdb"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
