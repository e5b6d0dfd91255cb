/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.service;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/** Base of DSF services: registers the service in OSGi for its session, unregisters on shutdown. */
public abstract class AbstractDsfService implements IDsfService {
	private final DsfSession fSession;
	private ServiceRegistration<?> fRegistration;

	public AbstractDsfService(DsfSession session) {
		fSession = session;
	}

	@Override
	public DsfSession getSession() {
		return fSession;
	}

	@Override
	public DsfExecutor getExecutor() {
		return fSession.getExecutor();
	}

	/**
	 * Here the bundle is found from the class. In CDT each service supplies its own.
	 */
	protected BundleContext getBundleContext() {
		return FrameworkUtil.getBundle(getClass()).getBundleContext();
	}

	@Override
	public void initialize(RequestMonitor rm) {
		rm.done();
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		unregister();
		rm.done();
	}

	protected void register(String[] classes, Dictionary<String, String> properties) {
		String[] names = Arrays.copyOf(classes, classes.length + 1);
		names[classes.length] = IDsfService.class.getName();
		Dictionary<String, String> props = properties != null ? properties : new Hashtable<>();
		props.put(PROP_SESSION_ID, fSession.getId());
		fRegistration = getBundleContext().registerService(names, this, props);
	}

	protected void unregister() {
		if (fRegistration != null) {
			fRegistration.unregister();
			fRegistration = null;
		}
	}
}
