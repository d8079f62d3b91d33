/* Stand-in for CDO (see README.md): the EMF package registry of a repository. */
package org.eclipse.emf.cdo.spi.common.model;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageRegistryImpl;

public class InternalCDOPackageRegistry extends EPackageRegistryImpl {
	private static final long serialVersionUID = 1L;

	public EPackage[] getEPackages() {
		return values().stream().filter(EPackage.class::isInstance).toArray(EPackage[]::new);
	}
}
