/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** A view-model provider over the data model of one DSF session. */
@SuppressWarnings("restriction")
public abstract class AbstractDMVMProvider implements IVMProvider {
	private final AbstractVMAdapter fAdapter;
	private final IPresentationContext fPresentationContext;
	private final DsfSession fSession;

	public AbstractDMVMProvider(AbstractVMAdapter adapter, IPresentationContext presentationContext, DsfSession session) {
		fAdapter = adapter;
		fPresentationContext = presentationContext;
		fSession = session;
	}

	@Override
	public IVMAdapter getVMAdapter() {
		return fAdapter;
	}

	@Override
	public IPresentationContext getPresentationContext() {
		return fPresentationContext;
	}

	public DsfSession getSession() {
		return fSession;
	}

	@Override
	public void dispose() {
	}
}
