/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/** A GDB launch: owns a DSF session, its services and the GDB process. */
public class GdbLaunch extends Launch {
	private final DefaultDsfExecutor fExecutor;
	private final DsfSession fSession;
	private DsfServicesTracker fTracker;
	private IDsfDebugServicesFactory fServiceFactory;
	private IGDBControl fControl;

	public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
		fExecutor = new DefaultDsfExecutor("DSF Session Executor"); //$NON-NLS-1$
		fSession = DsfSession.startSession(fExecutor, "org.eclipse.cdt.dsf.gdb"); //$NON-NLS-1$
	}

	public DsfExecutor getDsfExecutor() {
		return fExecutor;
	}

	public DsfSession getSession() {
		return fSession;
	}

	public void initialize() throws DebugException {
		fTracker = new DsfServicesTracker(FrameworkUtil.getBundle(GdbLaunch.class).getBundleContext(), fSession.getId());
	}

	public void setServiceFactory(IDsfDebugServicesFactory factory) {
		fServiceFactory = factory;
	}

	public IDsfDebugServicesFactory getServiceFactory() {
		return fServiceFactory;
	}

	/** Binds the launch to the session's command control, once the services have started. */
	public void initializeControl() throws CoreException {
		fControl = fTracker.getService(IGDBControl.class);
		if (fControl == null) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "GDB command control not started")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Adds the GDB process to the launch through the launch's process factory. */
	public void addCLIProcess(String label) throws CoreException {
		Map<String, String> attributes = new HashMap<>();
		attributes.put("org.eclipse.cdt.dsf.gdb.createProcessType", "org.eclipse.cdt.dsf.gdb.gdbProcess"); //$NON-NLS-1$ //$NON-NLS-2$
		DebugPlugin.newProcess(this, fControl.getGDBProcess(), label, attributes);
	}

	/** Once every process of the launch has ended, its session is shut down too. */
	@Override
	protected void fireTerminate() {
		if (fSession.isActive()) {
			fExecutor.execute(() -> shutdownSession(new RequestMonitor(ImmediateExecutor.getInstance(), null)));
		}
		super.fireTerminate();
	}

	/** Shuts the session's services down, then ends the session. */
	public void shutdownSession(final RequestMonitor rm) {
		final ServiceReference<?>[] refs = fTracker != null ? fTracker.getServiceReferences(IDsfService.class.getName()) : new ServiceReference<?>[0];
		shutdownService(refs, 0, rm);
	}

	private void shutdownService(final ServiceReference<?>[] refs, final int index, final RequestMonitor rm) {
		if (index == refs.length) {
			if (fTracker != null) {
				fTracker.dispose();
			}
			DsfSession.endSession(fSession);
			rm.done();
			return;
		}
		IDsfService service = (IDsfService) FrameworkUtil.getBundle(GdbLaunch.class).getBundleContext().getService(refs[index]);
		if (service == null) {
			shutdownService(refs, index + 1, rm);
			return;
		}
		service.shutdown(new RequestMonitor(fExecutor, null) {
			@Override
			protected void handleCompleted() {
				FrameworkUtil.getBundle(GdbLaunch.class).getBundleContext().ungetService(refs[index]);
				shutdownService(refs, index + 1, rm);
			}
		});
	}
}
