/* Stand-in for CDO (see README.md): a cache of revisions. */
package org.eclipse.emf.cdo.common.revision;

import java.util.function.Consumer;

public interface CDORevisionCache {
	void forEachRevision(Consumer<CDORevision> consumer);
}
