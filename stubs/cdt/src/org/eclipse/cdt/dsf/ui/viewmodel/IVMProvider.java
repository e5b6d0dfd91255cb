/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** Builds the view model of one view (presentation context). */
@SuppressWarnings("restriction")
public interface IVMProvider {
	IPresentationContext getPresentationContext();

	void dispose();
}
