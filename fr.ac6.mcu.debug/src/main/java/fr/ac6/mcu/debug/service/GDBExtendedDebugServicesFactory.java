/*
 * Extends the CDT GDB services factory so that a request for the reset service yields a
 * GDBResetFunctions for the session. The parent factory creates every other service.
 */
package fr.ac6.mcu.debug.service;

import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.service.DsfSession;

/**
 * The GDB services of a session, with this plug-in's reset service.
 */
public class GDBExtendedDebugServicesFactory extends GdbDebugServicesFactory {

	public GDBExtendedDebugServicesFactory(String version) {
		// The GDB version string is passed to the parent factory, which uses it for the standard
		// services.
		super(version);
	}

	@Override
	public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
		// Matches a requested class equal to IGDBResetFunctions or any subtype of it.
		if (IGDBResetFunctions.class.isAssignableFrom(clazz)) {
			return clazz.cast(new GDBResetFunctions(session));
		}
		return super.createService(clazz, session, optionalArguments);
	}
}
