/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

/** An element of the C model. */
public interface ICElement {
	ICProject getCProject();

	IResource getResource();
}
