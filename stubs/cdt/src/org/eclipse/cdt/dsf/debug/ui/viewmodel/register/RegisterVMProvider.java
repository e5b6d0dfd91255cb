/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.debug.ui.viewmodel.register;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** View-model provider of the Registers view. */
@SuppressWarnings("restriction")
public class RegisterVMProvider extends AbstractDMVMProvider {
	public RegisterVMProvider(AbstractVMAdapter adapter, IPresentationContext presentationContext, DsfSession session) {
		// Adds no layout nodes, unlike CDT's provider.
		super(adapter, presentationContext, session);
	}
}
