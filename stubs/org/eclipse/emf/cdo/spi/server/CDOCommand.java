/* Stand-in for CDO (see README.md): a command of the server console, found by its name. */
package org.eclipse.emf.cdo.spi.server;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.cdo.server.IStoreAccessor;
import org.eclipse.emf.cdo.server.StoreThreadLocal;
import org.eclipse.net4j.util.container.IPluginContainer;
import org.eclipse.net4j.util.factory.Factory;

public abstract class CDOCommand extends Factory {
	public static final String PRODUCT_GROUP = "org.eclipse.emf.cdo.server.commands";

	private final CommandParameter[] parameters;

	/**
	 * The description is dropped here, unlike CDO, whose command keeps it.
	 */
	public CDOCommand(String name, String description, CommandParameter... parameters) {
		super(PRODUCT_GROUP, name);
		this.parameters = parameters;
	}

	protected static CommandParameter parameter(String name) {
		return new CommandParameter(name);
	}

	public String getName() {
		return getType();
	}

	public CommandParameter[] getParameters() {
		return parameters;
	}

	public String getSyntax() {
		return Stream.concat(Stream.of("cdo", getName()), Arrays.stream(parameters).map(p -> "<" + p.name + ">"))
				.collect(Collectors.joining(" "));
	}

	public void println(Object object) {
		System.out.println(object);
	}

	@Override
	public Object create(String description) {
		return this;
	}

	public abstract void execute(String[] args) throws Exception;

	public static final class CommandParameter {
		private final String name;

		private CommandParameter(String name) {
			this.name = name;
		}
	}

	public static class CommandException extends Exception {
		private static final long serialVersionUID = 1L;

		public CommandException(String message) {
			super(message);
		}
	}

	public abstract static class WithRepository extends CDOCommand {
		public WithRepository(String name, String description, CommandParameter... parameters) {
			super(name, description, Stream.concat(Stream.of(parameter("repository-name")), Arrays.stream(parameters))
					.toArray(CommandParameter[]::new));
		}

		@Override
		public final void execute(String[] args) throws Exception {
			for (Object element : IPluginContainer.INSTANCE.getElements(InternalRepository.PRODUCT_GROUP)) {
				if (element instanceof InternalRepository && ((InternalRepository) element).getName().equals(args[0])) {
					execute((InternalRepository) element, Arrays.copyOfRange(args, 1, args.length));
					return;
				}
			}
			throw new CommandException("Repository not found: " + args[0]);
		}

		public abstract void execute(InternalRepository repository, String[] args) throws Exception;
	}

	public abstract static class WithAccessor extends WithRepository {
		public WithAccessor(String name, String description, CommandParameter... parameters) {
			super(name, description, parameters);
		}

		@Override
		public final void execute(InternalRepository repository, String[] args) throws Exception {
			IStoreAccessor accessor = repository.getStore().getReader(null);
			StoreThreadLocal.setAccessor(accessor);
			try {
				execute(repository, accessor, args);
			} finally {
				StoreThreadLocal.release();
			}
		}

		public abstract void execute(InternalRepository repository, IStoreAccessor accessor, String[] args)
				throws Exception;
	}
}
