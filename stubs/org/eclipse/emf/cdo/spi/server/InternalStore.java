/* Stand-in for CDO (see README.md): the committed revisions of a repository. */
package org.eclipse.emf.cdo.spi.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.server.IStoreAccessor;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevision;

public class InternalStore {
	private final Map<CDOID, InternalCDORevision> revisions = new ConcurrentHashMap<>();

	public void addRevision(InternalCDORevision revision) {
		revisions.put(revision.getID(), revision);
	}

	public InternalCDORevision getRevision(CDOID id) {
		return revisions.get(id);
	}

	public IStoreAccessor getReader(InternalSession session) {
		// Ignores branch, time stamp and exactTime, unlike CDO, which reads revisions as of them.
		return (eClass, branch, timeStamp, exactTime, handler) -> {
			for (InternalCDORevision revision : revisions.values()) {
				if ((eClass == null || revision.getEClass() == eClass) && !handler.handleRevision(revision)) {
					return;
				}
			}
		};
	}
}
