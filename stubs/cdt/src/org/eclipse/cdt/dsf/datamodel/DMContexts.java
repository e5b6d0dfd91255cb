/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.datamodel;

/** Helpers over the parents of data model contexts. */
public class DMContexts {

	/** The context itself or its nearest ancestor that is of the given type, or null. */
	public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType) {
		if (ctx == null) {
			return null;
		}
		if (ancestorType.isInstance(ctx)) {
			return ancestorType.cast(ctx);
		}
		for (IDMContext parent : ctx.getParents()) {
			V ancestor = getAncestorOfType(parent, ancestorType);
			if (ancestor != null) {
				return ancestor;
			}
		}
		return null;
	}
}
