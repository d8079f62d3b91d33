/* Stand-in for CDO (see README.md): a dynamic package is a plain EPackageImpl, not a generated one. */
package org.eclipse.emf.cdo.common.model;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public final class EMFUtil {
	private EMFUtil() {
	}

	public static boolean isDynamicEPackage(EPackage ePackage) {
		return ePackage.getClass() == EPackageImpl.class;
	}
}
