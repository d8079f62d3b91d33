/* Stand-in for CDO (see README.md): a view, or the owner that keeps a closed durable view's locks. */
package org.eclipse.emf.cdo.server;

public interface IView {
	String getDurableLockingID();
}
