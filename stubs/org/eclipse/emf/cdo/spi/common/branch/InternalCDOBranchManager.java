/* Stand-in for CDO (see README.md): holds the main branch. */
package org.eclipse.emf.cdo.spi.common.branch;

import org.eclipse.emf.cdo.common.branch.CDOBranch;

public class InternalCDOBranchManager {
	private final CDOBranch mainBranch = new CDOBranch();

	public CDOBranch getMainBranch() {
		return mainBranch;
	}
}
