/*
 * Prints how many revisions the repository's revision cache currently holds, counting them by
 * visiting each cached revision once through forEachRevision. When the repository has no revision
 * manager, or its cache is not a CDORevisionCache, only a message saying the cache is not
 * compatible is printed.
 */
package fr.brarivan.dsl.viewpoint.collab.server.osgi;

import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.emf.cdo.common.revision.CDORevisionCache;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionManager;
import org.eclipse.emf.cdo.spi.server.CDOCommand;
import org.eclipse.emf.cdo.spi.server.InternalRepository;

/**
 * {@link CDOCommand} to display information about CDO Revision cache of the given
 * repository.
 * 
 *
 */
public class CDORevisionCacheInfoCDOCommand extends CDOCommand.WithRepository {

	private static final String DOT = ".";

	public CDORevisionCacheInfoCDOCommand() {
		super("revisionCacheInfo", "display information about CDO Revision cache of the repository.");
	}

	@Override
	public void execute(InternalRepository repository, String[] args) throws Exception {
		InternalCDORevisionManager revisionManager = repository.getRevisionManager();
		if (revisionManager != null && revisionManager.getCache() instanceof CDORevisionCache) {
			CDORevisionCache crc = revisionManager.getCache();

			println("CDO revision cache info lookup for repository " + repository.getName() + DOT);
			// An AtomicLong is used because the lambda below cannot reassign a captured local;
			// with an empty cache the printed count stays 0.
			AtomicLong accumulator = new AtomicLong(0);
			crc.forEachRevision(rev -> accumulator.incrementAndGet());
			println("Found " + accumulator.get() + " revisions in cache for repository " + repository.getName()
					+ DOT);
		} else {
			println("No revision cache compatible with the revisionCacheInfo command for repository "
					+ repository.getName() + DOT);
		}
	}

}
