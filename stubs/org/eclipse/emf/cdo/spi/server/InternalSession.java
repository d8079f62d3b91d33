/* Stand-in for CDO (see README.md): a session of a user with its views. */
package org.eclipse.emf.cdo.spi.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InternalSession {
	private final InternalSessionManager manager;

	private final int sessionID;

	private final List<InternalView> views = new CopyOnWriteArrayList<>();

	private String userID;

	InternalSession(InternalSessionManager manager, int sessionID) {
		this.manager = manager;
		this.sessionID = sessionID;
	}

	public int getSessionID() {
		return sessionID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * Takes no view ID or branch point here, unlike CDO's openView.
	 */
	public InternalView openView() {
		InternalView view = new InternalView(this);
		views.add(view);
		return view;
	}

	public InternalView[] getViews() {
		return views.toArray(new InternalView[0]);
	}

	void viewClosed(InternalView view) {
		manager.getRepository().getLockingManager().viewClosed(view);
		views.remove(view);
	}

	public void close() {
		views.forEach(InternalView::close);
		manager.sessionClosed(this);
	}
}
