/* Stand-in for CDO (see README.md): the open sessions of a repository and its authenticator. */
package org.eclipse.emf.cdo.spi.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.net4j.util.security.IAuthenticator;

public class InternalSessionManager {
	private final InternalRepository repository;

	private final List<InternalSession> sessions = new CopyOnWriteArrayList<>();

	private IAuthenticator authenticator;

	private int lastSessionID;

	InternalSessionManager(InternalRepository repository) {
		this.repository = repository;
	}

	public InternalRepository getRepository() {
		return repository;
	}

	public InternalSession[] getSessions() {
		return sessions.toArray(new InternalSession[0]);
	}

	/**
	 * The protocol is ignored here, unlike CDO, where the session uses it to reach its client.
	 */
	public InternalSession openSession(Object protocol) {
		InternalSession session = new InternalSession(this, ++lastSessionID);
		sessions.add(session);
		return session;
	}

	void sessionClosed(InternalSession session) {
		sessions.remove(session);
	}

	public IAuthenticator getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(IAuthenticator authenticator) {
		this.authenticator = authenticator;
	}
}
