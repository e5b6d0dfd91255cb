/*
 * Chooses the IProcess wrapper for a launched system process from its createProcessType attribute.
 * GDB, inferior and OpenOCD processes each get a dedicated class; any other value, and a null
 * attribute map, get a plain RuntimeProcess.
 */
package fr.ac6.mcu.debug.launching;

import fr.ac6.mcu.debug.IMCUDebugConstants;
import fr.ac6.mcu.debug.openocd.processanalyzer.logger.OpenOCDRuntimeProcess;

import java.util.Map;

import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.cdt.dsf.gdb.launching.InferiorRuntimeProcess;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;

@SuppressWarnings("restriction")
public class MCUGdbProcessFactory implements IProcessFactory {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public IProcess newProcess(ILaunch launch, Process process, String label, Map attributes) {

		if (attributes != null) {
			// The OpenOCD value checked below is the one that MCUGdbLaunch.addOpenOCDProcess sets,
			// which is how the server process becomes an OpenOCDRuntimeProcess.
			if ("org.eclipse.cdt.dsf.gdb.gdbProcess".equals(attributes.get("org.eclipse.cdt.dsf.gdb.createProcessType"))) {
				return new GDBProcess(launch, process, label, attributes);
			} else if ("org.eclipse.cdt.dsf.gdb.inferiorProcess"
					.equals(attributes.get("org.eclipse.cdt.dsf.gdb.createProcessType"))) {
				return new InferiorRuntimeProcess(launch, process, label, attributes);
			} else if (IMCUDebugConstants.OPENOCD_PROCESS_CREATION_VALUE
					.equals(attributes.get("org.eclipse.cdt.dsf.gdb.createProcessType"))) {
				return new OpenOCDRuntimeProcess(launch, process, label, attributes);
			}
		}

		return new RuntimeProcess(launch, process, label, attributes);
	}
}
