package fr.ac6.mcu.debug.commands;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * Erase chip: erases the flash of the selected project's MCU with OpenOCD.
 */
public class EraseHandler extends FlashHandler {

	/**
	 * Runs the erase in a user job for the selected project's configuration.
	 */
	@Override
	public Object execute(ExecutionEvent event) {
		return doFlashSelectedProject(event, FlashMode.ERASE);
	}
}
