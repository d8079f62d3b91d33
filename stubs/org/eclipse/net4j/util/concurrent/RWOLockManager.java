/* Stand-in for CDO (see README.md): the lock types and the state of one locked object. */
package org.eclipse.net4j.util.concurrent;

public class RWOLockManager {
	/**
	 * Only WRITE here, unlike CDO, whose lock types also include READ and OPTION.
	 */
	public enum LockType {
		WRITE
	}

	public static class LockState<OBJECT, CONTEXT> {
		private final CONTEXT writeLockOwner;

		public LockState(CONTEXT writeLockOwner) {
			this.writeLockOwner = writeLockOwner;
		}

		public CONTEXT getWriteLockOwner() {
			return writeLockOwner;
		}
	}
}
