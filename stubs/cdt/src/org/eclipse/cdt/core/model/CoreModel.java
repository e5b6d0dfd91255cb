/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** The C model: project descriptions come from the project's .cproject, binaries are ELF files. */
public class CoreModel {
	private static final CoreModel INSTANCE = new CoreModel();
	private static final byte[] ELF_MAGIC = { 0x7f, 'E', 'L', 'F' };

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	/** The description of a C/C++ project, or null for another project. */
	public ICProjectDescription getProjectDescription(IProject project) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null) {
			return null;
		}
		final IConfiguration active = info.getDefaultConfiguration();
		return () -> (ICConfigurationDescription) active::getId;
	}

	/** The C element of a file: an IBinary for an ELF file of a C/C++ project, otherwise null. */
	public ICElement create(final IFile file) {
		if (getProjectDescription(file.getProject()) == null) {
			return null;
		}
		try (InputStream in = file.getContents()) {
			// Only ELF files give an element here, whereas CDT also returns elements for source
			// and other files.
			if (!Arrays.equals(in.readNBytes(4), ELF_MAGIC)) {
				return null;
			}
		} catch (IOException | CoreException e) {
			return null;
		}
		return new IBinary() {
			@Override
			public ICProject getCProject() {
				return file::getProject;
			}

			@Override
			public IResource getResource() {
				return file;
			}
		};
	}
}
