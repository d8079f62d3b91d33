/* Stand-in for CDO (see README.md): reads the revisions of a store. */
package org.eclipse.emf.cdo.server;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.revision.CDORevisionHandler;
import org.eclipse.emf.ecore.EClass;

public interface IStoreAccessor {
	void handleRevisions(EClass eClass, CDOBranch branch, long timeStamp, boolean exactTime,
			CDORevisionHandler handler);
}
