/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.service;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/** Finds the OSGi-registered services of one DSF session. */
public class DsfServicesTracker {
	private final BundleContext fBundleContext;
	private final String fSessionId;
	private final List<ServiceReference<?>> fGotten = new ArrayList<>();

	public DsfServicesTracker(BundleContext bundleContext, String sessionId) {
		fBundleContext = bundleContext;
		fSessionId = sessionId;
	}

	/** All references registered under the class name for this session, newest first. */
	public ServiceReference<?>[] getServiceReferences(String className) {
		try {
			ServiceReference<?>[] refs = fBundleContext.getServiceReferences(className,
					"(" + IDsfService.PROP_SESSION_ID + "=" + fSessionId + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return refs != null ? refs : new ServiceReference<?>[0];
		} catch (InvalidSyntaxException e) {
			return new ServiceReference<?>[0];
		}
	}

	/**
	 * Looks the service up on every call, where CDT's tracker caches it.
	 */
	public <V> V getService(Class<V> serviceClass) {
		ServiceReference<?>[] refs = getServiceReferences(serviceClass.getName());
		if (refs.length == 0) {
			return null;
		}
		Object service = fBundleContext.getService(refs[0]);
		if (service != null) {
			fGotten.add(refs[0]);
		}
		return serviceClass.cast(service);
	}

	public void dispose() {
		for (ServiceReference<?> ref : fGotten) {
			fBundleContext.ungetService(ref);
		}
		fGotten.clear();
	}
}
