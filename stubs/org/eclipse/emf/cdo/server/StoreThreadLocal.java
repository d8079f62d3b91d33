/* Stand-in for CDO (see README.md): the session and store accessor bound to a thread. */
package org.eclipse.emf.cdo.server;

import org.eclipse.emf.cdo.spi.server.InternalSession;

public final class StoreThreadLocal {
	private static final ThreadLocal<InternalSession> SESSION = new ThreadLocal<>();

	private static final ThreadLocal<IStoreAccessor> ACCESSOR = new ThreadLocal<>();

	private StoreThreadLocal() {
	}

	public static void setSession(InternalSession session) {
		SESSION.set(session);
	}

	public static void setAccessor(IStoreAccessor accessor) {
		ACCESSOR.set(accessor);
	}

	public static void release() {
		SESSION.remove();
		ACCESSOR.remove();
	}
}
