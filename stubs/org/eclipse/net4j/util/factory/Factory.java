/* Stand-in for CDO (see README.md): creates the elements of one type of a product group. */
package org.eclipse.net4j.util.factory;

public abstract class Factory {
	private final String productGroup;

	private final String type;

	public Factory(String productGroup, String type) {
		this.productGroup = productGroup;
		this.type = type;
	}

	public String getProductGroup() {
		return productGroup;
	}

	public String getType() {
		return type;
	}

	public abstract Object create(String description);
}
