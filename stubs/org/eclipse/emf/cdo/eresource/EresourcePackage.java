/* Stand-in for CDO (see README.md): the resource node classes, built with EMF. */
package org.eclipse.emf.cdo.eresource;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

public interface EresourcePackage {
	interface Literals {
		EClass CDO_RESOURCE_NODE = eClass("CDOResourceNode", null);

		EAttribute CDO_RESOURCE_NODE__NAME = nameAttribute(CDO_RESOURCE_NODE);

		EClass CDO_RESOURCE_FOLDER = eClass("CDOResourceFolder", CDO_RESOURCE_NODE);

		EClass CDO_RESOURCE = eClass("CDOResource", CDO_RESOURCE_NODE);
	}

	/**
	 * Here the classes belong to no EPackage, unlike CDO, where they are classes of the Eresource
	 * package.
	 */
	private static EClass eClass(String name, EClass superType) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setAbstract(superType == null);
		if (superType != null) {
			eClass.getESuperTypes().add(superType);
		}
		return eClass;
	}

	private static EAttribute nameAttribute(EClass eClass) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName("name");
		attribute.setEType(EcorePackage.Literals.ESTRING);
		eClass.getEStructuralFeatures().add(attribute);
		return attribute;
	}
}
