/* Stand-in for CDO (see README.md): the revision cache of a repository, by object ID. */
package org.eclipse.emf.cdo.spi.common.revision;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.common.revision.CDORevisionCache;

public class InternalCDORevisionCache implements CDORevisionCache {
	/**
	 * Keyed by ID only, unlike CDO, whose cache keys by branch and version.
	 */
	private final Map<CDOID, CDORevision> revisions = new ConcurrentHashMap<>();

	public CDORevision getRevision(CDOID id) {
		return revisions.get(id);
	}

	public void addRevision(CDORevision revision) {
		revisions.put(revision.getID(), revision);
	}

	public void clear() {
		revisions.clear();
	}

	@Override
	public void forEachRevision(Consumer<CDORevision> consumer) {
		revisions.values().forEach(consumer);
	}
}
