/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.core.runtime.IAdaptable;

/** A data model context: an element of a session's data model, with its parents. */
public interface IDMContext extends IAdaptable {
	String getSessionId();

	IDMContext[] getParents();
}
