/* Stand-in for CDO (see README.md): a revision with its feature values, resource and container. */
package org.eclipse.emf.cdo.spi.common.revision;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.cdo.eresource.EresourcePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A revision here is just an ID, class, values, resource and container, unlike CDO, whose
 * revisions also carry a branch and version.
 */
public class InternalCDORevision implements CDORevision {
	private final CDOID id;

	private final EClass eClass;

	private final Map<EStructuralFeature, Object> values = new HashMap<>();

	private CDOID resourceID = CDOID.NULL;

	private CDOID containerID = CDOID.NULL;

	public InternalCDORevision(CDOID id, EClass eClass) {
		this.id = id;
		this.eClass = eClass;
	}

	@Override
	public CDOID getID() {
		return id;
	}

	@Override
	public EClass getEClass() {
		return eClass;
	}

	public Object getValue(EStructuralFeature feature) {
		return values.get(feature);
	}

	public void setValue(EStructuralFeature feature, Object value) {
		values.put(feature, value);
	}

	public CDOID getResourceID() {
		return resourceID;
	}

	public void setResourceID(CDOID resourceID) {
		this.resourceID = resourceID;
	}

	public CDOID getContainerID() {
		return containerID;
	}

	public void setContainerID(CDOID containerID) {
		this.containerID = containerID;
	}

	public String getResourceNodeName() {
		return (String) getValue(EresourcePackage.Literals.CDO_RESOURCE_NODE__NAME);
	}
}
