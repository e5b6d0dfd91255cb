/*
 * Gives the dynamic variable its value: the absolute path of the OpenOCD folder from
 * MCUExternalToolsPlugin, ignoring both the variable and its argument.
 */
package fr.ac6.mcu.externaltools;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * Resolves <code>${openstm32_openocd_path}</code> to the folder of the installed OpenOCD.
 */
public class OpenOCDPathVariableResolver implements IDynamicVariableResolver {

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		return MCUExternalToolsPlugin.getOpenOcdDir().getAbsolutePath();
	}
}
