/* Stand-in for CDO (see README.md): an EMF factory of the given package. */
package org.eclipse.emf.internal.cdo.object;

import org.eclipse.emf.cdo.util.CDOFactory;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class CDOFactoryImpl extends EFactoryImpl implements CDOFactory {
	public CDOFactoryImpl(EPackage ePackage) {
		setEPackage(ePackage);
	}
}
