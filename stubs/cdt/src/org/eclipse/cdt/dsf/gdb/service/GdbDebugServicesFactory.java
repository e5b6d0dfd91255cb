/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/** Creates the GDB services of a session; the stand-in only has the command control. */
public class GdbDebugServicesFactory implements IDsfDebugServicesFactory {
	private final String fVersion;

	public GdbDebugServicesFactory(String version) {
		fVersion = version;
	}

	public String getVersion() {
		return fVersion;
	}

	@Override
	public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
		if (ICommandControlService.class.isAssignableFrom(clazz)) {
			for (Object arg : optionalArguments) {
				if (arg instanceof ILaunchConfiguration) {
					return clazz.cast(createCommandControl(session, (ILaunchConfiguration) arg));
				}
			}
		}
		// Every other service type gives null here, while CDT's factory creates them.
		return null;
	}

	protected ICommandControlService createCommandControl(DsfSession session, ILaunchConfiguration config) {
		return new GDBControl(session, config);
	}
}
