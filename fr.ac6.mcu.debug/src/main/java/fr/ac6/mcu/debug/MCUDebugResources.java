/*
 * Locates the OpenOCD trace reference XML in the plug-in's resources. The path joins the plug-in
 * resource location, the openocd folder and the relative file name. If the resource location
 * cannot be resolved, an error dialog is shown and null is returned.
 */
package fr.ac6.mcu.debug;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Get resources (OpenOCD errors references, ...) getters.
 */
public class MCUDebugResources {
	
	/**
	 * Relative to the openocd resource folder, so it resolves as a subfolder plus a file on each
	 * platform.
	 */
	public static String OPENOCD_TRACE_REFERENCE_FILE = "st_trace_analyzer" + File.separator + "openOcdTraceReferences.xml";   //$NON-NLS-1$ //$NON-NLS-2$
	public static String OPENOCD_DIR = "openocd"; //$NON-NLS-1$
	
	/**
	 * Get the OpenOCD error reference file object in the local plug-ins resources.
	 * @return the resource file object.
	 */
	public static File getOpenOcdProcessErrorTrace() {
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		File openOcdTraceReferenceFile = null;
		try {
			// Only the resource location lookup can throw here. The file itself is not checked for
			// existence, so a non-null result may still name a missing file.
			openOcdTraceReferenceFile = new File(MCUDebugPlugin.getResourceLocation() 
					+ File.separatorChar + OPENOCD_DIR 
					+ File.separatorChar + OPENOCD_TRACE_REFERENCE_FILE);
		} catch (URISyntaxException e) {
			ErrorDialog.openError(activeShell, IMCUDebugConstants.INTERNAL_ERROR_LOADING_OPENOCD_TRACE_REFERENCE, IMCUDebugConstants.INTERNAL_ERROR_LOADING_OPENOCD_TRACE_REFERENCE_MSG, new Status(IStatus.ERROR, "fr.ac6.mcu.debug", IMCUDebugConstants.INTERNAL_ERROR_LOADING_OPENOCD_TRACE_REFERENCE)); //$NON-NLS-1$
			e.printStackTrace();
		} catch (IOException e) {
			ErrorDialog.openError(activeShell, IMCUDebugConstants.INTERNAL_ERROR_LOADING_OPENOCD_TRACE_REFERENCE, IMCUDebugConstants.INTERNAL_ERROR_LOADING_OPENOCD_TRACE_REFERENCE_MSG, new Status(IStatus.ERROR, "fr.ac6.mcu.debug", IMCUDebugConstants.INTERNAL_ERROR_LOADING_OPENOCD_TRACE_REFERENCE)); //$NON-NLS-1$
			e.printStackTrace();
		}
		return openOcdTraceReferenceFile;
	}

}
