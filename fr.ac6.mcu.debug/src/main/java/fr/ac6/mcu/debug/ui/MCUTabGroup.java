/*
 * Creates the MCU launch dialog's tabs: the debugger tab, kept in a field, then source lookup and
 * common tabs. Applying lets every tab save first, then has the debugger tab update the generated
 * OpenOCD script from the saved configuration.
 */
package fr.ac6.mcu.debug.ui;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * The tabs of an MCU launch configuration. Applying a configuration also updates its generated
 * OpenOCD script.
 */
public class MCUTabGroup extends AbstractLaunchConfigurationTabGroup {
	private MCUDebuggerTab debuggerTab;

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		debuggerTab = new MCUDebuggerTab();
		setTabs(new ILaunchConfigurationTab[] { debuggerTab, new SourceLookupTab(), new CommonTab() });
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Runs before the script update so the update reads the values all tabs just applied.
		super.performApply(configuration);
		debuggerTab.updateDefaultLocalOpenOcdScript(configuration);
	}
}
