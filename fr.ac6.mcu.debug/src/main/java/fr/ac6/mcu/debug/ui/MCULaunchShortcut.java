package fr.ac6.mcu.debug.ui;

import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Debug As / Run As for a project or its ELF binary: launches the project's MCU configuration,
 * created first when it has none.
 */
public class MCULaunchShortcut implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection) {
			launch(Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class), mode);
		}
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		launch(Adapters.adapt(editor.getEditorInput(), IResource.class), mode);
	}

	private void launch(IResource resource, String mode) {
		if (resource == null) {
			return;
		}
		ILaunchConfiguration configuration = getLaunchConfiguration(resource.getProject());
		if (configuration == null) {
			ICElement element = resource instanceof IFile ? CoreModel.getDefault().create((IFile) resource) : null;
			configuration = element instanceof IBinary
					? MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration((IBinary) element, mode)
					: MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(resource.getProject(), mode);
		}
		if (configuration != null) {
			DebugUITools.launch(configuration, mode);
		}
	}

	/**
	 * @return the first MCU launch configuration of the project, or <code>null</code>.
	 */
	public static ILaunchConfiguration getLaunchConfiguration(IProject project) {
		try {
			for (ILaunchConfiguration configuration : MCUGDBJtagDSFLaunchConfigurationDelegate.getLaunchManager()
					.getLaunchConfigurations(MCUGDBJtagDSFLaunchConfigurationDelegate.getMCULaunchConfigType())) {
				if (project.equals(MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration))) {
					return configuration;
				}
			}
		} catch (CoreException e) {
			// no configuration can be read
		}
		return null;
	}
}
