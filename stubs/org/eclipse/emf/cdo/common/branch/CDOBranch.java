/* Stand-in for CDO (see README.md): the one main branch, whose head is itself. */
package org.eclipse.emf.cdo.common.branch;

public class CDOBranch implements CDOBranchPoint {
	public CDOBranchPoint getHead() {
		return this;
	}
}
