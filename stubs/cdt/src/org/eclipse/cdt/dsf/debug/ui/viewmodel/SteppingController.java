/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.debug.ui.viewmodel;

import org.eclipse.cdt.dsf.service.DsfSession;

/** Paces the stepping of one session with the views. */
public final class SteppingController {
	private DsfSession fSession;

	public SteppingController(DsfSession session) {
		fSession = session;
	}

	public void dispose() {
		fSession = null;
	}
}
