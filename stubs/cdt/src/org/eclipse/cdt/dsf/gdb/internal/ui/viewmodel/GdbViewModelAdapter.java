/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** The view-model adapter of a GDB session; the stand-in has no providers of its own. */
@SuppressWarnings("restriction")
public class GdbViewModelAdapter extends AbstractVMAdapter {
	private final DsfSession fSession;

	public GdbViewModelAdapter(DsfSession session, SteppingController controller) {
		fSession = session;
	}

	protected DsfSession getSession() {
		return fSession;
	}

	@Override
	protected IVMProvider createViewModelProvider(IPresentationContext context) {
		// No view gets a provider here, unlike CDT's adapter.
		return null;
	}
}
