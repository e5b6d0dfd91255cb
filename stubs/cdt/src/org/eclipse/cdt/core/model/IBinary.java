/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core.model;

/** An executable or library file of a C/C++ project. */
public interface IBinary extends ICElement {
}
