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
 * created first when it has none, for the selected binary or else the first one of the project.
 */
public class MCULaunchShortcut implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection) {
			// Only the first element of the selection is launched. An element that does not adapt
			// to a resource gives null, and then nothing happens.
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
		// An existing configuration of the project is reused as it is, so the selected binary only
		// matters when a new configuration has to be created.
		ILaunchConfiguration configuration = getLaunchConfiguration(resource.getProject());
		if (configuration == null) {
			IBinary binary = findBinary(resource);
			// When the resource holds no binary, the configuration is created for the project
			// alone.
			configuration = binary != null ? MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(binary, mode)
					: MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(resource.getProject(), mode);
		}
		// A null configuration launches nothing.
		if (configuration != null) {
			DebugUITools.launch(configuration, mode);
		}
	}

	/**
	 * @return the selected binary, or the first one of the selected folder or project.
	 */
	private static IBinary findBinary(IResource resource) {
		// This is a one-element array so that the visitor lambda can store its result.
		final IBinary[] binary = new IBinary[1];
		try {
			resource.accept(member -> {
				ICElement element = member instanceof IFile ? CoreModel.getDefault().create((IFile) member) : null;
				if (binary[0] == null && element instanceof IBinary) {
					binary[0] = (IBinary) element;
				}
				// Returning false only skips the children of this member. Its siblings are still
				// visited, which is why the check above keeps the first binary found.
				return binary[0] == null;
			});
		} catch (CoreException e) {
			// the resource cannot be read: no binary
		}
		return binary[0];
	}

	/**
	 * @return the first MCU launch configuration of the project, or <code>null</code>.
	 */
	public static ILaunchConfiguration getLaunchConfiguration(IProject project) {
		try {
			for (ILaunchConfiguration configuration : MCUGDBJtagDSFLaunchConfigurationDelegate.getLaunchManager()
					.getLaunchConfigurations(MCUGDBJtagDSFLaunchConfigurationDelegate.getMCULaunchConfigType())) {
				// The call is made on the project, so a configuration without a project never
				// matches.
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
