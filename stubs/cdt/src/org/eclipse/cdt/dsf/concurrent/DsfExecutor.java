/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledExecutorService;

/** The single-threaded executor of a DSF session. */
public interface DsfExecutor extends ScheduledExecutorService {
}
