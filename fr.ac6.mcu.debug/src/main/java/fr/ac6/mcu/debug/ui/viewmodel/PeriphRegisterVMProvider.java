package fr.ac6.mcu.debug.ui.viewmodel;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterVMProvider;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * View-model provider of the peripheral and IO register views: the registers of the session's
 * target, laid out as the register view does.
 */
@SuppressWarnings("restriction")
public class PeriphRegisterVMProvider extends RegisterVMProvider {

	/**
	 * All behaviour comes from RegisterVMProvider. This subclass only gives the peripheral
	 * register views a type of their own.
	 */
	public PeriphRegisterVMProvider(AbstractVMAdapter adapter, IPresentationContext context, DsfSession session) {
		super(adapter, context, session);
	}
}
