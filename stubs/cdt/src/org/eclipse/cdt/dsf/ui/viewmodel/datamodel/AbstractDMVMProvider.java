/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** A view-model provider over the data model of one DSF session. */
@SuppressWarnings("restriction")
public abstract class AbstractDMVMProvider implements IVMProvider {
	private final IPresentationContext fPresentationContext;

	/** A provider for the view of the presentation context, made by the adapter for the session. */
	public AbstractDMVMProvider(AbstractVMAdapter adapter, IPresentationContext presentationContext, DsfSession session) {
		// Adapter and session are unused here, but CDT keeps both.
		fPresentationContext = presentationContext;
	}

	@Override
	public IPresentationContext getPresentationContext() {
		return fPresentationContext;
	}

	@Override
	public void dispose() {
	}
}
