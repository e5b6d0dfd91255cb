/*
 * Shows a reported status as an error dialog. The message is taken from the status's exception
 * when it has one, else from the status itself. It is split into lines, and each line becomes a
 * child status with the original severity. The dialog opens later on the UI thread and does not
 * block.
 */
package fr.ac6.mcu.debug.openocd.processanalyzer.logger;

import fr.ac6.mcu.debug.IMCUDebugConstants;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the trace of an OpenOCD process that ended (status code 666) in an error dialog, one
 * detail line per trace line.
 */
public class OpenOCDStatusHandler implements IStatusHandler {

	@Override
	public Object handleStatus(IStatus status, Object source) {
		final MultiStatus trace = new MultiStatus(IMCUDebugConstants.PLUGIN_ID, IMCUDebugConstants.OPENOCD_EXCEPTION_CODE, IMCUDebugConstants.OPENOCD_EXCEPTION_MSG, null);
		String message = status.getException() != null ? status.getException().getMessage() : status.getMessage();
		// \R matches any line break, so LF, CRLF and CR all split the text.
		for (String line : (message != null ? message : "").split("\\R")) { //$NON-NLS-1$ //$NON-NLS-2$
			trace.add(new Status(status.getSeverity(), IMCUDebugConstants.PLUGIN_ID, line));
		}
		// asyncExec lets this be called off the UI thread and return at once; the mask below shows
		// child statuses of every severity.
		Display.getDefault().asyncExec(() -> {
			ErrorDialog dialog = new ErrorDialog(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
					IMCUDebugConstants.OPENOCD_EXCEPTION_TITLE, null, trace, IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
			dialog.setBlockOnOpen(false);
			dialog.open();
		});
		return null;
	}
}
