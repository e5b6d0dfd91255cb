/*
 * Chooses the view-model provider for each debug view by matching the presentation context's id
 * against known view ids, and passes this adapter and the DSF session to it. Standard views get
 * the launch, variable, register, expression, module and breakpoint providers. The peripheral
 * register and I/O register views share one peripheral register provider. Any other id yields
 * null.
 */
package fr.ac6.mcu.debug.ui.viewmodel;

import fr.ac6.mcu.debug.IMCUDebugConstants;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.modules.ModulesVMProvider;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterVMProvider;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.GdbExpressionVMProvider;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.GdbVariableVMProvider;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.GdbViewModelAdapter;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.breakpoints.GdbBreakpointVMProvider;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.launch.LaunchVMProvider;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugUIConstants;

public class MCUViewModelAdapter extends GdbViewModelAdapter
{ 
	/**
	 * Passes the session and stepping controller unchanged to the base adapter, and every provider
	 * created below gets the session back through getSession().
	 */
	public MCUViewModelAdapter(DsfSession session, SteppingController steppingController)
	{
		super(session, steppingController);
	}

	@Override
	public void dispose()
	{
		// Only delegates to the base adapter, since this class holds no state of its own to
		// release.
		super.dispose();
	}
	
	@Override
	protected IVMProvider createViewModelProvider(IPresentationContext presentationContext) 
	{
        // Each check calls equals on the constant, so a null context id never throws and falls
        // through every branch to null.
        if (IDebugUIConstants.ID_DEBUG_VIEW.equals(presentationContext.getId())) {
            return new LaunchVMProvider(this, presentationContext, getSession());
        } else if (IDebugUIConstants.ID_VARIABLE_VIEW.equals(presentationContext.getId())) {
            return new GdbVariableVMProvider(this, presentationContext, getSession());
        } else if (IDebugUIConstants.ID_REGISTER_VIEW.equals(presentationContext.getId())) {
            return new RegisterVMProvider(this, presentationContext, getSession()); 
        } else if (IDebugUIConstants.ID_EXPRESSION_VIEW.equals(presentationContext.getId())) {
            return new GdbExpressionVMProvider(this, presentationContext, getSession());
        } else if ("org.eclipse.cdt.dsf.ui.expression_hover".equals(presentationContext.getId())) {
            // The hover context id is matched by a literal string and gets the same expression
            // provider as the Expressions view.
            return new GdbExpressionVMProvider(this, presentationContext, getSession());
        } else if (IDebugUIConstants.ID_MODULE_VIEW.equals(presentationContext.getId())) {
            return new ModulesVMProvider(this, presentationContext, getSession());
        } else if (IDebugUIConstants.ID_BREAKPOINT_VIEW.equals(presentationContext.getId())) {
        	return new GdbBreakpointVMProvider(this, presentationContext, getSession());
        } else if (IMCUDebugConstants.ID_PERIPH_REGISTER_VIEW.equals(presentationContext.getId())) {
        	return new PeriphRegisterVMProvider(this, presentationContext, getSession());
        } else if (IMCUDebugConstants.ID_IO_REGISTER_VIEW.equals(presentationContext.getId())) {
        	// Built exactly as for the peripheral register view, so any difference between the two
        	// views must come from the presentation context passed in.
        	return new PeriphRegisterVMProvider(this, presentationContext, getSession());
        }

        // Ids not matched above get no provider from this adapter.
        return null;
	}
}
