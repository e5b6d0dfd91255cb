package fr.ac6.mcu.ide;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;

/**
 * Images of the IDE, from the icons folder of this plug-in.
 */
public class MCUIdePlugin {

	public static ImageDescriptor getImageDescriptor(String path) {
		// Never null: a path that is not found gives the missing-image descriptor.
		return ResourceLocator.imageDescriptorFromBundle(MCUIdePlugin.class, path).orElse(ImageDescriptor.getMissingImageDescriptor());
	}
}
