/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.ui.viewmodel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/** Creates one provider per presentation context and keeps it until disposed. */
@SuppressWarnings("restriction")
public abstract class AbstractVMAdapter implements IVMAdapter {
	private final Map<IPresentationContext, IVMProvider> fViewModelProviders = new HashMap<>();
	private boolean fDisposed;

	@Override
	public synchronized IVMProvider getVMProvider(IPresentationContext context) {
		if (fDisposed) {
			return null;
		}
		IVMProvider provider = fViewModelProviders.get(context);
		if (provider == null) {
			provider = createViewModelProvider(context);
			if (provider != null) {
				fViewModelProviders.put(context, provider);
			}
		}
		return provider;
	}

	public synchronized boolean isDisposed() {
		return fDisposed;
	}

	public synchronized void dispose() {
		fDisposed = true;
		for (IVMProvider provider : fViewModelProviders.values()) {
			provider.dispose();
		}
		fViewModelProviders.clear();
	}

	protected abstract IVMProvider createViewModelProvider(IPresentationContext context);
}
