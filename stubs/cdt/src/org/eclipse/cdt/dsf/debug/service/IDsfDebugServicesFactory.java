/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.service.DsfSession;

/** Creates the services of a debug session. */
public interface IDsfDebugServicesFactory {
	<V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments);
}
