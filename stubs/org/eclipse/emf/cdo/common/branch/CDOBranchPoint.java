/* Stand-in for CDO (see README.md): a point of a branch; the stand-in keeps no history. */
package org.eclipse.emf.cdo.common.branch;

public interface CDOBranchPoint {
	long UNSPECIFIED_DATE = -1L;
}
