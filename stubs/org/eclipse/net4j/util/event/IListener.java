/* Stand-in for CDO (see README.md): a listener of events. */
package org.eclipse.net4j.util.event;

public interface IListener {
	void notifyEvent(IEvent event);
}
