/* Stand-in for CDO (see README.md): an event told to listeners. */
package org.eclipse.net4j.util.event;

public interface IEvent {
}
