/* Stand-in for CDO (see README.md): answers revisions from the cache, else from the store. */
package org.eclipse.emf.cdo.spi.common.revision;

import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.spi.server.InternalStore;

public class InternalCDORevisionManager {
	private final InternalCDORevisionCache cache = new InternalCDORevisionCache();

	private final InternalStore store;

	public InternalCDORevisionManager(InternalStore store) {
		this.store = store;
	}

	public InternalCDORevisionCache getCache() {
		return cache;
	}

	/**
	 * Ignores the branch point, chunk and prefetch arguments, unlike CDO, which uses them.
	 */
	public InternalCDORevision getRevision(CDOID id, CDOBranchPoint branchPoint, int referenceChunk, int prefetchDepth,
			boolean loadOnDemand) {
		InternalCDORevision revision = (InternalCDORevision) cache.getRevision(id);
		if (revision == null && loadOnDemand) {
			revision = store.getRevision(id);
			if (revision != null) {
				cache.addRevision(revision);
			}
		}
		return revision;
	}
}
