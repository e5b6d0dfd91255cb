package fr.ac6.mcu.debug.commands;

import org.eclipse.debug.ui.actions.DebugCommandHandler;

/**
 * Enable/disable the reset command handler per debugging context
 * and make the connexion to the DSF reset implementation 
 * (see DsfResetHandler). 
 */
public class ResetHandler extends DebugCommandHandler {
	/**
	 * The debug framework routes the command to the IResetHandler that the selected context adapts
	 * to, e.g. DsfResetHandler.
	 */
	@Override
	protected Class<IResetHandler> getCommandType() {
		return IResetHandler.class;
	}
}
