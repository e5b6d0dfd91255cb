/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.debug.ui.actions;

import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.commands.IDebugCommandRequest;

/**
 * Runs a debug command for the execution context of the selected element; a selection without
 * one fails the request.
 */
public abstract class DsfCommandRunnable extends DsfRunnable {
	private final IExecutionDMContext fContext;
	private final DsfServicesTracker fServicesTracker;
	private final IDebugCommandRequest fRequest;

	public DsfCommandRunnable(DsfServicesTracker servicesTracker, Object element, IDebugCommandRequest request) {
		fServicesTracker = servicesTracker;
		fRequest = request;
		fContext = element instanceof IDMVMContext
				? DMContexts.getAncestorOfType(((IDMVMContext) element).getDMContext(), IExecutionDMContext.class)
				: null;
	}

	public IExecutionDMContext getContext() {
		return fContext;
	}

	public DsfServicesTracker getServicesTracker() {
		return fServicesTracker;
	}

	@Override
	public final void run() {
		if (fRequest.isCanceled()) {
			fRequest.done();
		} else if (fContext == null) {
			fRequest.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.ui", "Invalid context")); //$NON-NLS-1$ //$NON-NLS-2$
			fRequest.done();
		} else {
			doExecute();
		}
	}

	protected abstract void doExecute();
}
