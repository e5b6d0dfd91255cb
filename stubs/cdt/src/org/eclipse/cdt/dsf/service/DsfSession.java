/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;

/**
 * A debug session: an id, its executor, its services (registered in OSGi under the id) and the
 * model adapters its data model contexts answer with.
 */
public class DsfSession {

	/** Told when a session ends. */
	public interface SessionEndedListener {
		void sessionEnded(DsfSession session);
	}

	private static final AtomicInteger fgSessionIdCounter = new AtomicInteger();
	private static final Map<String, DsfSession> fgActiveSessions = new ConcurrentHashMap<>();
	private static final List<SessionEndedListener> fgSessionEndedListeners = new CopyOnWriteArrayList<>();

	private final String fId;
	private final DsfExecutor fExecutor;
	private final Map<Class<?>, Object> fAdapters = new ConcurrentHashMap<>();

	private DsfSession(DsfExecutor executor) {
		fId = Integer.toString(fgSessionIdCounter.getAndIncrement());
		fExecutor = executor;
	}

	/**
	 * ownerId is ignored here. CDT keeps it and tells session-started listeners.
	 */
	public static DsfSession startSession(DsfExecutor executor, String ownerId) {
		DsfSession session = new DsfSession(executor);
		fgActiveSessions.put(session.getId(), session);
		return session;
	}

	public static void endSession(DsfSession session) {
		if (fgActiveSessions.remove(session.getId()) != null) {
			for (SessionEndedListener listener : fgSessionEndedListeners) {
				listener.sessionEnded(session);
			}
		}
	}

	public static boolean isSessionActive(String sessionId) {
		return fgActiveSessions.containsKey(sessionId);
	}

	public static void addSessionEndedListener(SessionEndedListener listener) {
		fgSessionEndedListeners.add(listener);
	}

	public static void removeSessionEndedListener(SessionEndedListener listener) {
		fgSessionEndedListeners.remove(listener);
	}

	public String getId() {
		return fId;
	}

	public DsfExecutor getExecutor() {
		return fExecutor;
	}

	public boolean isActive() {
		return isSessionActive(fId);
	}

	public void registerModelAdapter(Class<?> adapterType, Object adapter) {
		fAdapters.put(adapterType, adapter);
	}

	public void unregisterModelAdapter(Class<?> adapterType) {
		fAdapters.remove(adapterType);
	}

	public Object getModelAdapter(Class<?> adapterType) {
		return fAdapters.get(adapterType);
	}
}
