/* Stand-in for CDO (see README.md): tells that an element was put into a container. */
package org.eclipse.net4j.util.container;

import org.eclipse.net4j.util.event.IEvent;

public class IContainerEvent implements IEvent {
	private final Object deltaElement;

	private final IContainerDelta.Kind deltaKind;

	public IContainerEvent(Object deltaElement, IContainerDelta.Kind deltaKind) {
		this.deltaElement = deltaElement;
		this.deltaKind = deltaKind;
	}

	public Object getDeltaElement() {
		return deltaElement;
	}

	public IContainerDelta.Kind getDeltaKind() {
		return deltaKind;
	}
}
