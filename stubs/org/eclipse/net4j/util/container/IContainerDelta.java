/* Stand-in for CDO (see README.md): what happened to an element of a container. */
package org.eclipse.net4j.util.container;

public interface IContainerDelta {
	/**
	 * Only ADDED here, unlike Net4j, whose Kind also has REMOVED.
	 */
	enum Kind {
		ADDED
	}
}
