/*
 * Registers five console command factories and a warmup listener with the shared plugin container
 * when the bundle starts. Stopping removes only that listener, so the commands stay registered but
 * repositories added afterwards are no longer preloaded into their revision cache.
 */
package fr.brarivan.dsl.viewpoint.collab.server.osgi;

import fr.brarivan.dsl.viewpoint.collab.server.warmup.internal.ServerWarmupListener;

import org.eclipse.net4j.util.container.IPluginContainer;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Start of the plug-in: registers the {@link org.eclipse.emf.cdo.spi.server.CDOCommand}s of this
 * bundle and the warmup worker with the plugin container.
 *
 */
public class Activator implements BundleActivator {

	/**
	 * One instance held in a field, so stop removes exactly the listener that start added.
	 */
	private final ServerWarmupListener warmupListener = new ServerWarmupListener();

	@Override
	public void start(BundleContext context) throws Exception {
		IPluginContainer.INSTANCE.registerFactory(new LockInfoCDOCommand());
		IPluginContainer.INSTANCE.registerFactory(new UnlockCDOCommand());
		IPluginContainer.INSTANCE.registerFactory(new CDORevisionCacheInfoCDOCommand());
		IPluginContainer.INSTANCE.registerFactory(new CDORevisionCacheCleanupCDOCommand());
		IPluginContainer.INSTANCE.registerFactory(new FixPackageFactoriesCDOCommand());
		IPluginContainer.INSTANCE.addListener(warmupListener);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		IPluginContainer.INSTANCE.removeListener(warmupListener);
	}

}
