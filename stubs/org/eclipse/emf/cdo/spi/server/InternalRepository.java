/* Stand-in for CDO (see README.md): a repository and its managers. */
package org.eclipse.emf.cdo.spi.server;

import java.util.List;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.spi.common.branch.InternalCDOBranchManager;
import org.eclipse.emf.cdo.spi.common.model.InternalCDOPackageRegistry;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionManager;
import org.eclipse.net4j.util.concurrent.RWOLockManager.LockType;

public class InternalRepository {
	public static final String PRODUCT_GROUP = "org.eclipse.emf.cdo.server.repositories";

	private final String name;

	private final InternalStore store = new InternalStore();

	private final InternalCDOBranchManager branchManager = new InternalCDOBranchManager();

	private final InternalCDORevisionManager revisionManager = new InternalCDORevisionManager(store);

	private final InternalSessionManager sessionManager = new InternalSessionManager(this);

	private final InternalLockManager lockingManager = new InternalLockManager();

	private final InternalCDOPackageRegistry packageRegistry = new InternalCDOPackageRegistry();

	public InternalRepository(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public InternalStore getStore() {
		return store;
	}

	public InternalCDOBranchManager getBranchManager() {
		return branchManager;
	}

	public InternalCDORevisionManager getRevisionManager() {
		return revisionManager;
	}

	public InternalSessionManager getSessionManager() {
		return sessionManager;
	}

	public InternalLockManager getLockingManager() {
		return lockingManager;
	}

	public InternalCDOPackageRegistry getPackageRegistry() {
		return packageRegistry;
	}

	public void unlock(InternalView view) {
		lockingManager.unlock(view, null);
	}

	/**
	 * Lock type and recursion are ignored here, unlike CDO, which unlocks only that type and, when
	 * recursive, contained objects too.
	 */
	public void unlock(InternalView view, LockType lockType, List<CDOID> ids, boolean recursive) {
		lockingManager.unlock(view, ids);
	}
}
