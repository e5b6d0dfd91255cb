/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core;

import java.net.URI;

import org.eclipse.core.resources.IProject;

/** Error parsing of a build; the stand-in has no error parsers, so output goes to the console as is. */
public class ErrorParserManager {

	public ErrorParserManager(IProject project, URI baseDirectoryURI, IMarkerGenerator markerGenerator, String[] parsersIDs) {
		// no error parser runs in the stand-in
	}
}
