/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.service;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

/** A service of a DSF session, registered in OSGi with the session id property. */
public interface IDsfService {
	String PROP_SESSION_ID = "org.eclipse.cdt.dsf.service.IService.session_id"; //$NON-NLS-1$

	DsfExecutor getExecutor();

	DsfSession getSession();

	void initialize(RequestMonitor requestMonitor);

	void shutdown(RequestMonitor requestMonitor);
}
