/*
 * Implements the server console command "unlock", which releases locks in a CDO repository for one
 * user ID, or for every user when given "-all". It first unlocks each view of the matching live
 * sessions. It then gathers the durable lock area IDs of matching users and collects the current
 * lock states to find the views that own write locks. For each owner whose durable locking ID is
 * among those areas, it opens a view on that area under a temporary session, unlocks it and closes
 * it. Finally it reports whether anything was unlocked.
 */
package fr.brarivan.dsl.viewpoint.collab.server.osgi;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.cdo.common.lock.IDurableLockingManager;
import org.eclipse.emf.cdo.server.IStoreAccessor;
import org.eclipse.emf.cdo.server.IView;
import org.eclipse.emf.cdo.server.StoreThreadLocal;
import org.eclipse.emf.cdo.spi.server.CDOCommand;
import org.eclipse.emf.cdo.spi.server.InternalLockManager;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.emf.cdo.spi.server.InternalSession;
import org.eclipse.emf.cdo.spi.server.InternalSessionManager;
import org.eclipse.emf.cdo.spi.server.InternalView;
import org.eclipse.net4j.util.concurrent.Holder;
import org.eclipse.net4j.util.concurrent.RWOLockManager;

public class UnlockCDOCommand extends CDOCommand.WithAccessor {
	public static final String ALL = "-all";

	/**
	 * Turns the callback from getLockStates into a list, so the lock states can be iterated after
	 * that call returns.
	 */
	private static final class LockStateCollector
			extends ArrayList<RWOLockManager.LockState<Object, IView>>
			implements Consumer<RWOLockManager.LockState<Object, IView>> {

		private static final long serialVersionUID = 1L;

		@Override
		public void accept(RWOLockManager.LockState<Object, IView> serverLockState) {
			add(serverLockState);
		}
	}

	public UnlockCDOCommand() {
		super("unlock",
				"remove the locks of a given repository. " + ALL + " as username will remove all the locks.\n" + 
				"      Note that the opened CDOSession(s) are not notified. Opened CDOSession(s) will have unsynchronized lock status.",
				new CommandParameter[] { parameter("username") });
	}

	@Override
	public void execute(InternalRepository repository, IStoreAccessor accessor, String[] args)
			throws Exception {
		// Only the first argument is read: ALL matches everyone, and any other value is compared
		// exactly with session and lock-area user IDs.
		final String targetUser = args[0];
		boolean somethingToUnlock = false;

		final InternalSessionManager sessionManager = repository.getSessionManager();
		for (InternalSession session : sessionManager.getSessions()) {
			String userID = session.getUserID();
			if (targetUser.equals(ALL) || targetUser.equals(userID)) {
				for (InternalView view : session.getViews()) {
					// The flag is set per view, so a matching session that has no views does not
					// count as something unlocked.
					somethingToUnlock = true;
					repository.unlock(view);
				}
			}
		}
		Set<String> areaIds = new LinkedHashSet<>();
		repository.getLockingManager().getLockAreas(null, new IDurableLockingManager.LockArea.Handler() {
			@Override
			public boolean handleLockArea(IDurableLockingManager.LockArea area) {
				String user = area.getUserID();
				if (targetUser.equals(ALL) || targetUser.equals(user)) {
					areaIds.add(area.getDurableLockingID());
				}
				// Returning true keeps the iteration going past matches, so every area of a
				// matching user is collected.
				return true;
			}
		});

		LockStateCollector collector = new LockStateCollector();
		repository.getLockingManager().getLockStates(collector);
		// The set keeps each owning view once, even when it holds several write locks. Objects with
		// only read locks have no write-lock owner and are left out.
		Set<IView> views = new LinkedHashSet<>();
		for (RWOLockManager.LockState<Object, IView> lockState : collector) {
			if (lockState.getWriteLockOwner() != null) {
				views.add(lockState.getWriteLockOwner());
			}
		}

		// The temporary session is set on StoreThreadLocal so the store calls below have a
		// session, and the finally block releases it and closes the session even if an unlock
		// throws.
		final InternalSession internalSession = repository.getSessionManager().openSession(null);
		StoreThreadLocal.setSession(internalSession);

		try {
			InternalLockManager lockManager = repository.getLockingManager();
			for (IView view : views) {
				// A write-lock owner whose durable locking ID is not among the matching areas is
				// skipped.
				if (areaIds.contains(view.getDurableLockingID())) {
					somethingToUnlock = true;
					Holder<IView> viewHolder = new Holder<>();
					lockManager.openView(internalSession, 0, false, view.getDurableLockingID(),
							viewHolder, null);
					InternalView iView = (InternalView) viewHolder.get();
					repository.unlock(iView, null, null, false);
					iView.close();
				}
			}
		} finally {
			StoreThreadLocal.release();
			internalSession.close();
		}

		if (somethingToUnlock) {
			println("Unlock succeeded.");
		} else {
			println("There is nothing to unlock.");
		}

	}
}
