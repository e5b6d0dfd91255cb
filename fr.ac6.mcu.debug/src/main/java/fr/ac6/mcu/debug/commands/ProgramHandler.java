package fr.ac6.mcu.debug.commands;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * Program chip: programs the selected project's ELF with OpenOCD, then resets the MCU.
 */
public class ProgramHandler extends FlashHandler {

	/**
	 * Runs the programming in a user job for the selected project's configuration.
	 */
	@Override
	public Object execute(ExecutionEvent event) {
		return doFlashSelectedProject(event, FlashMode.PROGRAM);
	}
}
