/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.debug.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

/** The C/C++ debug UI plug-in; here only its log. */
public class CDebugUIPlugin {

	public static void log(Throwable e) {
		IStatus status = e instanceof CoreException ? ((CoreException) e).getStatus()
				: new Status(IStatus.ERROR, "org.eclipse.cdt.debug.ui", e.getMessage(), e); //$NON-NLS-1$
		Platform.getLog(FrameworkUtil.getBundle(CDebugUIPlugin.class)).log(status);
	}
}
