package fr.ac6.mcu.debug.commands;

import org.eclipse.debug.core.commands.IDebugCommandHandler;

/**
 * This interface defines the reset function.
 */
public interface IResetHandler extends IDebugCommandHandler {

}
