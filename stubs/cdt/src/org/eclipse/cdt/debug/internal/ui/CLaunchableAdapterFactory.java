/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.debug.internal.ui;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

/** Makes the resources of C/C++ projects launchable, so Run As / Debug As offer their shortcuts. */
public class CLaunchableAdapterFactory implements IAdapterFactory {
	private static final ILaunchable LAUNCHABLE = new ILaunchable() {
	};

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		IResource resource = (IResource) adaptableObject;
		boolean isCProject = resource.getProject() != null && CoreModel.getDefault().getProjectDescription(resource.getProject()) != null;
		return ILaunchable.class.equals(adapterType) && isCProject ? adapterType.cast(LAUNCHABLE) : null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { ILaunchable.class };
	}
}
