/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** Gives each view its view-model provider. */
@SuppressWarnings("restriction")
public interface IVMAdapter {
	IVMProvider getVMProvider(IPresentationContext context);
}
