/*
 * Plug-in activator that keeps the plug-in instance, its bundle context and one MCUAdapterFactory
 * in static fields. start sets them and stop clears them, and other classes reach them through the
 * static getters. Before start or after stop, the getters return null, and log and
 * getResourceLocation would fail on the null plug-in.
 */
package fr.ac6.mcu.debug;

import fr.ac6.mcu.debug.dsf.MCUAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the MCU debug plug-in.
 */
public class MCUDebugPlugin extends Plugin {
	private static final String PLUGIN_ID = "fr.ac6.mcu.debug"; //$NON-NLS-1$

	private static MCUDebugPlugin plugin;
	private static BundleContext bundleContext;
	private static MCUAdapterFactory adapterFactory;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		bundleContext = context;
		// The factory registers itself as a DSF session-ended listener in its constructor, so
		// creating it at start is enough to track sessions.
		adapterFactory = new MCUAdapterFactory();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Disposing before clearing the field disposes the adapters of every open session and
		// stops listening for ended sessions.
		adapterFactory.dispose();
		adapterFactory = null;
		bundleContext = null;
		plugin = null;
		super.stop(context);
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	public static MCUAdapterFactory getAdapterFactory() {
		return adapterFactory;
	}

	public static IProject getIProject(String projectName) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}

	public static void log(IStatus status) {
		plugin.getLog().log(status);
	}

	/**
	 * @return the file system path of the plug-in's resources folder.
	 */
	public static String getResourceLocation() throws URISyntaxException, IOException {
		// FileLocator.toFileURL turns the bundle entry into a file: URL, extracting it first when
		// the bundle is not a folder, so the path can be used on disk.
		return new File(FileLocator.toFileURL(plugin.getBundle().getEntry(IMCUDebugConstants.RESOURCES_DIRECTORY + "/")).toURI()).getAbsolutePath();
	}
}
