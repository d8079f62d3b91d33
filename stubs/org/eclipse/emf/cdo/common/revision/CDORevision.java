/* Stand-in for CDO (see README.md): a revision of an object. */
package org.eclipse.emf.cdo.common.revision;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.ecore.EClass;

public interface CDORevision {
	int UNCHUNKED = -1;

	int DEPTH_NONE = 0;

	CDOID getID();

	EClass getEClass();
}
