package fr.ac6.mcu.debug.openocd.processanalyzer.logger;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * The OpenOCD process of a launch, typed "openocd" for the console.
 */
public class OpenOCDRuntimeProcess extends RuntimeProcess {
	public static final String PROCESS_TYPE = "openocd"; //$NON-NLS-1$

	public OpenOCDRuntimeProcess(ILaunch launch, Process process, String name, Map<String, String> attributes) {
		super(launch, process, name, attributes);
		// Set after the superclass constructor, so it replaces any process type passed in the
		// attributes.
		setAttribute(IProcess.ATTR_PROCESS_TYPE, PROCESS_TYPE);
	}
}
