/*
 * Bridges the platform's reset debug command to a DSF reset service for one debug session. Both
 * enablement and execution hop onto the session's DSF executor and look up the reset service
 * through a tracker bound to that session. Each answers the platform request through a
 * DataRequestMonitor callback. The tracker stays open until dispose is called.
 */
package fr.ac6.mcu.debug.commands;

import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.debug.service.IGDBResetFunctions;

import java.util.Optional;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.debug.ui.actions.DsfCommandRunnable;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IEnabledStateRequest;

/**
 * DSF implementation of the reset command handler.
 */
public class DsfResetHandler implements IResetHandler  {
	
	private final DsfExecutor fExecutor;
	/**
	 * Finds only the services registered for this session id, and holds them until dispose
	 * releases it.
	 */
	private final DsfServicesTracker fTracker;
	private final DsfSession fSession;
    private final ILaunch fLaunch;

    public DsfResetHandler(DsfSession session, ILaunch launch) {
    	fSession = session;
        fExecutor = fSession.getExecutor();
        fLaunch = launch;
        fTracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(), fSession.getId());
    }
    
	public void dispose() {
		fTracker.dispose();
	}
	
	/**
	 * Yields the command-control context only when exactly one element is selected and that
	 * element wraps a DSF data model context with such an ancestor. Any other selection gives an
	 * empty result.
	 */
	private Optional<ICommandControlDMContext> getContext(IDebugCommandRequest request) {
        if (request.getElements().length == 1 && request.getElements()[0] instanceof IDMVMContext) {
            IDMVMContext context = (IDMVMContext) request.getElements()[0];
            ICommandControlDMContext controlDmc = DMContexts.getAncestorOfType(context.getDMContext(), ICommandControlDMContext.class);
            if (controlDmc != null) {
                return Optional.of(controlDmc);
            }
        }
        return Optional.empty();
    }
    
	@Override
	public void canExecute(IEnabledStateRequest request) {
        fExecutor.submit(new DsfCommandRunnable(fTracker, request.getElements()[0], request) {
            @Override
            protected void doExecute() {
                // A session with no reset service disables the command instead of failing.
                IGDBResetFunctions funcService = fTracker.getService(IGDBResetFunctions.class);
                if (funcService == null) {
                    request.setEnabled(false);
                    request.done();
                    return;
                }
                final DataRequestMonitor<Boolean> rm = new DataRequestMonitor<Boolean>(fExecutor, null) {
                    @Override
                    protected void handleCompleted() {
                        // A failed query counts as disabled; otherwise the service's boolean
                        // answer decides.
                        request.setEnabled(isSuccess() && getData().booleanValue());
                        request.done();
                    }
                };
                // This no-argument getContext() is the runnable's own, not the private helper that
                // takes a request.
                funcService.canDoReset(getContext(), rm);
            }
        });
    }

	@Override
	public boolean execute(IDebugCommandRequest request) {

        final Optional<ICommandControlDMContext> context = getContext(request);
        // With no usable context the request is completed at once, so the platform is not left
        // waiting.
        if (!context.isPresent()) {
            request.done();
            return false;
        }
        
        // the reset service must be called on the DSF executor thread
        fExecutor.execute(new DsfRunnable() {
            @Override
            public void run() {
                IGDBResetFunctions funcService = fTracker.getService(IGDBResetFunctions.class);
                funcService.doReset(context.get(), request, fLaunch, 
                		new DataRequestMonitor<String>(fExecutor, null) {
		                    @Override
		                    protected void handleCompleted() {
		                        // A cancelled request is not marked done in this callback.
		                        if (!request.isCanceled()) {
		                        	 request.done();
		                        }
		                    }
                		});
            }
        });
        // Returns false on both paths; the reset outcome reaches the platform only through
        // request.done().
        return false;
	}
  
}
