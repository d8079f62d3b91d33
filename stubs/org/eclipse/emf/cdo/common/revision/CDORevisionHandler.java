/* Stand-in for CDO (see README.md): takes revisions one by one, answering false to stop. */
package org.eclipse.emf.cdo.common.revision;

public interface CDORevisionHandler {
	boolean handleRevision(CDORevision revision);
}
