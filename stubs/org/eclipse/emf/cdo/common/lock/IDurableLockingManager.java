/* Stand-in for CDO (see README.md): the types of durable locking. */
package org.eclipse.emf.cdo.common.lock;

import java.util.Map;

import org.eclipse.emf.cdo.common.id.CDOID;

public interface IDurableLockingManager {
	/**
	 * Only WRITE here; CDO's LockGrade also has NONE and READ.
	 */
	enum LockGrade {
		WRITE
	}

	interface LockArea {
		String getDurableLockingID();

		String getUserID();

		Map<CDOID, LockGrade> getLocks();

		interface Handler {
			boolean handleLockArea(LockArea area);
		}
	}
}
