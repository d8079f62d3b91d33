/* Stand-in for CDO (see README.md): an object ID made from a long; 0 is no object. */
package org.eclipse.emf.cdo.common.id;

public record CDOID(long value) {
	public static final CDOID NULL = new CDOID(0);

	public boolean isObject() {
		return value != 0;
	}

	@Override
	public String toString() {
		return "OID" + value;
	}
}
