package fr.ac6.mcu.ide.core;

import fr.ac6.mcu.ide.MCUIdeResources;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The board of each build configuration of a project, kept in the project's settings
 * (.settings/fr.ac6.mcu.ide.prefs), one entry per usage and configuration.
 */
public class MCUIdeProjectTargetPartsManager {

	/** What the board is used for. */
	public static enum BoardUsageType {
		PRJ_DEBUG
	}

	private final IProject project;
	private final BoardUsageType usage;

	public MCUIdeProjectTargetPartsManager(IProject project, BoardUsageType usage) {
		this.project = project;
		this.usage = usage;
	}

	private IEclipsePreferences getPreferences() {
		return new ProjectScope(project).getNode("fr.ac6.mcu.ide"); //$NON-NLS-1$
	}

	private String getKey(IConfiguration configuration) {
		// For a configuration id "cfg.1" this gives "prj_debug.board.cfg.1", so each usage and
		// each configuration has its own entry.
		return usage.name().toLowerCase() + ".board." + configuration.getId(); //$NON-NLS-1$
	}

	/**
	 * @return the board set for this build configuration, or <code>null</code> when none is set or
	 *         it is not a known board.
	 */
	public Board getBoard(IConfiguration configuration) throws CoreException {
		String boardName = getPreferences().get(getKey(configuration), null);
		return boardName == null ? null : MCUIdeResources.getInstance().getBoard(boardName);
	}

	/**
	 * Sets the board of every build configuration of the project that has none. Only the default
	 * board is applied: without <code>applyDefault</code> the configurations are left as they are.
	 */
	public boolean applyBoard(Shell shell, boolean applyDefault) throws CoreException {
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		// The database is read before the checks below, so a read failure throws even when nothing
		// would be applied.
		Board defaultBoard = MCUIdeResources.getInstance().getDefaultBoard();
		// Returns false when the project has no managed build, when applyDefault is off, or when
		// the database lists no board. The shell is not used.
		if (buildInfo == null || !applyDefault || defaultBoard == null) {
			return false;
		}
		IEclipsePreferences preferences = getPreferences();
		for (IConfiguration configuration : buildInfo.getManagedProject().getConfigurations()) {
			// Existing choices are kept; only configurations without an entry get the default.
			if (preferences.get(getKey(configuration), null) == null) {
				preferences.put(getKey(configuration), defaultBoard.getName());
			}
		}
		try {
			// The settings are written once, after every entry is set.
			preferences.flush();
		} catch (BackingStoreException e) {
			throw new CoreException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", "Cannot save the board of project " + project.getName(), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return true;
	}
}
