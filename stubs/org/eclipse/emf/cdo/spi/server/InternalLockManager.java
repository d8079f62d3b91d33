/*
 * Stand-in for CDO (see README.md): the write and read locks of a repository, each owned by a view, and
 * the durable lock areas. A durable view's locks are its area's; when the view closes, they stay, owned by
 * a stand-in owner that answers the same durable locking ID, until a view reopens the area.
 */
package org.eclipse.emf.cdo.spi.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.lock.IDurableLockingManager.LockArea;
import org.eclipse.emf.cdo.common.lock.IDurableLockingManager.LockGrade;
import org.eclipse.emf.cdo.server.IView;
import org.eclipse.net4j.util.concurrent.RWOLockManager.LockState;

public class InternalLockManager {
	private final Map<CDOID, IView> writeLocks = new LinkedHashMap<>();

	private final Map<CDOID, IView> readLocks = new LinkedHashMap<>();

	private final Map<String, String> lockAreaUsers = new LinkedHashMap<>();

	/**
	 * A lock held by another view throws at once here, unlike CDO, which waits for it up to a
	 * timeout.
	 */
	public void lock(IView view, CDOID... ids) {
		for (CDOID id : ids) {
			IView owner = writeLocks.putIfAbsent(id, view);
			if (owner != null && owner != view) {
				throw new IllegalStateException(id + " is locked by another view");
			}
		}
	}

	/**
	 * One reader per object, each call replacing the last, unlike CDO, where many views may
	 * read-lock an object.
	 */
	public void readLock(IView view, CDOID id) {
		readLocks.put(id, view);
	}

	public Map<CDOID, LockGrade> getLocks(IView view) {
		return getLocks(owner -> owner == view);
	}

	private Map<CDOID, LockGrade> getLocks(Predicate<IView> owners) {
		Map<CDOID, LockGrade> locks = new LinkedHashMap<>();
		writeLocks.forEach((id, owner) -> {
			if (owners.test(owner)) {
				locks.put(id, LockGrade.WRITE);
			}
		});
		return locks;
	}

	public void getLockStates(Consumer<LockState<Object, IView>> consumer) {
		new ArrayList<>(writeLocks.values()).forEach(owner -> consumer.accept(new LockState<>(owner)));
		readLocks.keySet().stream().filter(id -> !writeLocks.containsKey(id))
				.forEach(id -> consumer.accept(new LockState<>(null)));
	}

	public void createLockArea(InternalView view) {
		String durableLockingID = UUID.randomUUID().toString();
		lockAreaUsers.put(durableLockingID, view.getSession().getUserID());
		view.setDurableLockingID(durableLockingID);
	}

	public void getLockAreas(String userIDPrefix, LockArea.Handler handler) {
		for (String id : new ArrayList<>(lockAreaUsers.keySet())) {
			String userID = lockAreaUsers.get(id);
			if ((userIDPrefix == null || userID != null && userID.startsWith(userIDPrefix)) && !handler
					.handleLockArea(new Area(id, userID, getLocks(owner -> id.equals(owner.getDurableLockingID()))))) {
				return;
			}
		}
	}

	public void openView(InternalSession session, int viewID, boolean readOnly, String durableLockingID,
			Consumer<IView> consumer, BiConsumer<CDOID, LockGrade> lockConsumer) {
		InternalView view = session.openView();
		view.setDurableLockingID(durableLockingID);
		writeLocks.replaceAll((id, owner) -> durableLockingID.equals(owner.getDurableLockingID()) ? view : owner);
		consumer.accept(view);
	}

	void unlock(IView view, List<CDOID> ids) {
		Predicate<Map.Entry<CDOID, IView>> held = lock -> lock.getValue() == view
				&& (ids == null || ids.contains(lock.getKey()));
		writeLocks.entrySet().removeIf(held);
		readLocks.entrySet().removeIf(held);
	}

	void viewClosed(InternalView view) {
		String durableLockingID = view.getDurableLockingID();
		if (durableLockingID == null) {
			unlock(view, null);
		} else {
			IView owner = () -> durableLockingID;
			writeLocks.replaceAll((id, lockOwner) -> lockOwner == view ? owner : lockOwner);
		}
	}

	private record Area(String getDurableLockingID, String getUserID, Map<CDOID, LockGrade> getLocks)
			implements LockArea {
	}
}
