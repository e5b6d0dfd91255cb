/*
 * Keeps one adapter set per DSF session of an MCU launch, keyed by session ID. getAdapter builds a
 * session's set lazily on first request while the session is active; sessionEnded removes and
 * disposes it, and dispose does the same for every set and stops listening. getAdapter,
 * sessionEnded and dispose are synchronized, so creating and removing sets never run at the same
 * time on the map.
 */
package fr.ac6.mcu.debug.dsf;

import fr.ac6.mcu.debug.commands.DsfResetHandler;
import fr.ac6.mcu.debug.commands.IResetHandler;
import fr.ac6.mcu.debug.launching.MCUGdbLaunch;
import fr.ac6.mcu.debug.ui.viewmodel.MCUViewModelAdapter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMAdapter;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;

/**
 * Adapters of the DSF session of each MCU launch: the view-model adapter and the reset handler,
 * made once per session and disposed when it ends. The reset handler is also the session's model
 * adapter, so the session's DSF elements adapt to it. Any other adapter comes from the platform.
 */
public class MCUAdapterFactory implements IAdapterFactory, DsfSession.SessionEndedListener {

	/**
	 * The constructor creates the stepping controller before the view-model adapter that is given
	 * it, then registers the reset handler as the session's model adapter. dispose unregisters
	 * that adapter first, then disposes the parts in the reverse order of creation.
	 */
	private static class SessionAdapterSet {
		private final DsfSession fSession;
		private final SteppingController fSteppingController;
		private final MCUViewModelAdapter fViewModelAdapter;
		private final DsfResetHandler fResetHandler;

		SessionAdapterSet(MCUGdbLaunch launch) {
			fSession = launch.getSession();
			fSteppingController = new SteppingController(fSession);
			fViewModelAdapter = new MCUViewModelAdapter(fSession, fSteppingController);
			fResetHandler = new DsfResetHandler(fSession, launch);
			fSession.registerModelAdapter(IResetHandler.class, fResetHandler);
		}

		void dispose() {
			fSession.unregisterModelAdapter(IResetHandler.class);
			fResetHandler.dispose();
			fViewModelAdapter.dispose();
			fSteppingController.dispose();
		}
	}

	private final Map<String, SessionAdapterSet> fSessionAdapterSets = new HashMap<>();

	public MCUAdapterFactory() {
		DsfSession.addSessionEndedListener(this);
	}

	@Override
	public synchronized <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof MCUGdbLaunch) {
			MCUGdbLaunch launch = (MCUGdbLaunch) adaptableObject;
			DsfSession session = launch.getSession();
			if (session != null && session.isActive()) {
				// A set is created for any requested type while the session is active, even one
				// this factory does not supply.
				SessionAdapterSet adapterSet = fSessionAdapterSets.computeIfAbsent(session.getId(), id -> new SessionAdapterSet(launch));
				// isInstance lets IVMAdapter or any type the view-model adapter implements receive
				// it. The reset handler is only returned for an exact IResetHandler request.
				if (adapterType.isInstance(adapterSet.fViewModelAdapter)) {
					return adapterType.cast(adapterSet.fViewModelAdapter);
				}
				if (IResetHandler.class.equals(adapterType)) {
					return adapterType.cast(adapterSet.fResetHandler);
				}
			}
		}
		// Lookups for other launches, for sessions that are null or inactive, and for other types
		// are passed on to the platform's adapter manager.
		return Platform.getAdapterManager().getAdapter(adaptableObject, adapterType);
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IVMAdapter.class, IResetHandler.class };
	}

	@Override
	public synchronized void sessionEnded(DsfSession session) {
		SessionAdapterSet adapterSet = fSessionAdapterSets.remove(session.getId());
		if (adapterSet != null) {
			adapterSet.dispose();
		}
	}

	/**
	 * Disposes the adapters of every session.
	 */
	public synchronized void dispose() {
		DsfSession.removeSessionEndedListener(this);
		fSessionAdapterSets.values().forEach(SessionAdapterSet::dispose);
		fSessionAdapterSets.clear();
	}
}
