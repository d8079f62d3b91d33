/* Stand-in for CDO (see README.md): a view of a session; closing it releases its locks unless it is durable. */
package org.eclipse.emf.cdo.spi.server;

import org.eclipse.emf.cdo.server.IView;

public class InternalView implements IView {
	private final InternalSession session;

	private String durableLockingID;

	InternalView(InternalSession session) {
		this.session = session;
	}

	public InternalSession getSession() {
		return session;
	}

	@Override
	public String getDurableLockingID() {
		return durableLockingID;
	}

	public void setDurableLockingID(String durableLockingID) {
		this.durableLockingID = durableLockingID;
	}

	public void close() {
		session.viewClosed(this);
	}
}
