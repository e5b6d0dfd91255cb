/*
 * Runs the standard GDB services launch sequence with one extra step at the end. That step asks
 * the launch's service factory for an IGDBResetFunctions service for this session and initializes
 * it. The step only runs after every standard service has been started.
 */
package fr.ac6.mcu.debug.launching;

import fr.ac6.mcu.debug.service.IGDBResetFunctions;

import java.util.Arrays;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.launching.ServicesLaunchSequence;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Starts the standard GDB services, then this plug-in's own: the reset service.
 */
public class GDBExtendedServicesLaunchSequence extends ServicesLaunchSequence {
	private final DsfSession fSession;
	private final MCUGdbLaunch fLaunch;

	public GDBExtendedServicesLaunchSequence(DsfSession session, MCUGdbLaunch launch, IProgressMonitor pm) {
		super(session, launch, pm);
		fSession = session;
		fLaunch = launch;
	}

	@Override
	public Step[] getSteps() {
		Step[] steps = super.getSteps();
		// The copy adds a single slot, so the reset step comes after all of the parent's steps.
		steps = Arrays.copyOf(steps, steps.length + 1);
		steps[steps.length - 1] = new Step() {
			@Override
			public void execute(RequestMonitor rm) {
				IGDBResetFunctions resetFunctions = fLaunch.getServiceFactory().createService(IGDBResetFunctions.class, fSession);
				// When the factory makes no reset service, the request monitor is completed
				// directly so the sequence goes on.
				if (resetFunctions != null) {
					resetFunctions.initialize(rm);
				} else {
					rm.done();
				}
			}
		};
		return steps;
	}
}
