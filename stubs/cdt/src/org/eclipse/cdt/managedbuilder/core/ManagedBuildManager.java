/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IResource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the managed build information of a project from its .cproject file: each
 * cconfiguration element is a build configuration (the first one is the default), with its
 * toolChain element and that tool chain's option elements.
 */
public class ManagedBuildManager {

	/** The build information of the resource's project, or null when it has no readable .cproject. */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		if (resource == null || resource.getProject().getLocation() == null) {
			return null;
		}
		File cproject = new File(resource.getProject().getLocation().toFile(), ".cproject"); //$NON-NLS-1$
		if (!cproject.isFile()) {
			return null;
		}
		final List<IConfiguration> configurations = new ArrayList<>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cproject).getElementsByTagName("cconfiguration"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				configurations.add(toConfiguration((Element) nodes.item(i)));
			}
		} catch (Exception e) {
			return null;
		}
		if (configurations.isEmpty()) {
			return null;
		}
		final IManagedProject managedProject = new IManagedProject() {
			@Override
			public IConfiguration[] getConfigurations() {
				return configurations.toArray(new IConfiguration[0]);
			}

			@Override
			public IConfiguration getConfiguration(String id) {
				return configurations.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
			}
		};
		return new IManagedBuildInfo() {
			@Override
			public IConfiguration getDefaultConfiguration() {
				return configurations.get(0);
			}

			@Override
			public IManagedProject getManagedProject() {
				return managedProject;
			}
		};
	}

	private static IConfiguration toConfiguration(final Element cconfiguration) {
		final Element toolChain = (Element) cconfiguration.getElementsByTagName("toolChain").item(0); //$NON-NLS-1$
		final IToolChain tc = new IToolChain() {
			@Override
			public String getBaseId() {
				return toolChain == null ? "" : toolChain.getAttribute("superClass"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public IOption getOptionBySuperClassId(String id) {
				NodeList options = toolChain == null ? null : toolChain.getElementsByTagName("option"); //$NON-NLS-1$
				for (int i = 0; options != null && i < options.getLength(); i++) {
					final Element option = (Element) options.item(i);
					// Any option whose superClass attribute only starts with the id matches here,
					// unlike CDT, which needs the whole id on the option or its superclass chain.
					if (option.getAttribute("superClass").startsWith(id)) { //$NON-NLS-1$
						return () -> option.getAttribute("value"); //$NON-NLS-1$
					}
				}
				return null;
			}
		};
		return new IConfiguration() {
			@Override
			public String getId() {
				return cconfiguration.getAttribute("id"); //$NON-NLS-1$
			}

			@Override
			public String getName() {
				return cconfiguration.getAttribute("name"); //$NON-NLS-1$
			}

			@Override
			public IToolChain getToolChain() {
				return tc;
			}
		};
	}
}
