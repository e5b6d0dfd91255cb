/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.concurrent;

/** A runnable meant for a DSF executor. */
public abstract class DsfRunnable implements Runnable {
}
