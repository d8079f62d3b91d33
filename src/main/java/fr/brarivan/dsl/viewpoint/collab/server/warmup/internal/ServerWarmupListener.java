package fr.brarivan.dsl.viewpoint.collab.server.warmup.internal;

import org.eclipse.emf.cdo.common.branch.CDOBranchPoint;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionCache;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.net4j.util.container.IContainerDelta;
import org.eclipse.net4j.util.container.IContainerEvent;
import org.eclipse.net4j.util.event.IEvent;
import org.eclipse.net4j.util.event.IListener;

/**
 * Warmup worker: preloads the revisions of a repository's store into its revision cache. As a
 * listener of the plugin container, it warms up each repository added to the container.
 *
 */
public class ServerWarmupListener implements IListener {

	@Override
	public void notifyEvent(IEvent event) {
		// Reacts only to repositories being added; removals and other elements pass through.
		if (event instanceof IContainerEvent) {
			IContainerEvent containerEvent = (IContainerEvent) event;
			if (containerEvent.getDeltaKind() == IContainerDelta.Kind.ADDED
					&& containerEvent.getDeltaElement() instanceof InternalRepository) {
				warmup((InternalRepository) containerEvent.getDeltaElement());
			}
		}
	}

	/**
	 * Reads all revisions of the main branch, of any class as the EClass is null, into the cache;
	 * answering true lets the reader go to the end.
	 */
	public void warmup(InternalRepository repository) {
		InternalCDORevisionCache cache = repository.getRevisionManager().getCache();
		repository.getStore().getReader(null).handleRevisions(null, repository.getBranchManager().getMainBranch(),
				CDOBranchPoint.UNSPECIFIED_DATE, false, revision -> {
					cache.addRevision(revision);
					return true;
				});
	}

}
