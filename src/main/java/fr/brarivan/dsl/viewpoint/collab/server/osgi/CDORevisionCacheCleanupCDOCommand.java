package fr.brarivan.dsl.viewpoint.collab.server.osgi;

import fr.brarivan.dsl.viewpoint.collab.server.warmup.internal.ServerWarmupListener;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionCache;
import org.eclipse.emf.cdo.spi.common.revision.InternalCDORevisionManager;
import org.eclipse.emf.cdo.spi.server.CDOCommand;
import org.eclipse.emf.cdo.spi.server.InternalRepository;
import org.eclipse.net4j.util.container.IPluginContainer;

/**
 * {@link CDOCommand} to clean up the revision cache of the given repository and
 * then trigger the warmup operation (i.e revisions preloading) on it.
 * 
 *
 */
public class CDORevisionCacheCleanupCDOCommand extends CDOCommand.WithRepository {

	private static final String DOT = ".";

	public CDORevisionCacheCleanupCDOCommand() {
		super("revisionCacheCleanup", "cleanup CDO revision cache of a repository and call warmup worker on it.");
	}

	@Override
	public void execute(InternalRepository repository, String[] args) throws Exception {
		InternalCDORevisionManager revisionManager = repository.getRevisionManager();
		// Only an InternalCDORevisionCache exposes clear(); any other cache type, or a missing
		// revision manager, leaves the cache untouched and only prints a message.
		if (revisionManager != null && revisionManager.getCache() instanceof InternalCDORevisionCache) {
			InternalCDORevisionCache icrc = revisionManager.getCache();

			// cache cleanup
			println("CDO revision cache cleanup triggered for repository " + repository.getName() + DOT);
			AtomicLong accumulator = new AtomicLong(0);
			// Counting goes through forEachRevision because the cache has no size accessor;
			// AtomicLong is used because a lambda cannot change a plain local.
			icrc.forEachRevision(rev -> accumulator.incrementAndGet());
			println("Found " + accumulator.get() + " revisions in cache for repository " + repository.getName()
					+ DOT);
			icrc.clear();
			AtomicLong accumulator2 = new AtomicLong(0);
			// The second count follows clear() so the printed number shows what clear() left
			// behind, which may be more than zero if revisions are loaded in between.
			icrc.forEachRevision(rev -> accumulator2.incrementAndGet());
			println("CDO revision cache cleanup done for repository " + repository.getName()
					+ "( cached revisions after cleanup: " + accumulator2 + ")");

			// warmup
			// The warmup worker is found among the listeners of the plugin container; only the
			// first ServerWarmupListener is used, and having none just prints a message.
			Optional<ServerWarmupListener> warmupWorkerListener = Arrays.asList(IPluginContainer.INSTANCE.getListeners()).stream()
					.filter(ServerWarmupListener.class::isInstance).map(ServerWarmupListener.class::cast).findFirst();

			if (warmupWorkerListener.isPresent()) {
				// Warmup runs after clear() so the emptied cache is filled again with preloaded
				// revisions.
				warmupWorkerListener.get().warmup(repository);
				println("Warmup triggered for repository " + repository.getName());
			} else {
				println("No warmup worker found for repository " + repository.getName());
			}
		} else {
			println("No revision cache compatible with the revisionCacheCleanup command for repository "
					+ repository.getName() + DOT);
		}
	}

}
