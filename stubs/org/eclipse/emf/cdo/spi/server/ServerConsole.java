/*
 * Stand-in for the CDO server application and its OSGi console (see README.md): starts the plug-in,
 * creates one empty repository for each name given, then runs the lines "cdo <command> <args...>" read
 * from standard input.
 */
package org.eclipse.emf.cdo.spi.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.eclipse.emf.cdo.spi.server.CDOCommand.CommandException;
import org.eclipse.net4j.util.container.IPluginContainer;

import fr.brarivan.dsl.viewpoint.collab.server.osgi.Activator;

public final class ServerConsole {
	private ServerConsole() {
	}

	public static void main(String[] args) throws Exception {
		new Activator().start(null);
		// Unlike the CDO server application, which builds its repositories from its configuration
		// file, this stub puts one empty repository under each name given as an argument.
		for (String name : args) {
			IPluginContainer.INSTANCE.putElement(InternalRepository.PRODUCT_GROUP, "default", name,
					new InternalRepository(name));
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			dispatch(line);
		}
	}

	public static void dispatch(String line) {
		String[] words = line.trim().split("\\s+");
		if (words.length < 2 || !"cdo".equals(words[0])) {
			if (!line.isBlank()) {
				System.out.println("Unknown command: " + line);
			}
			return;
		}
		if (!IPluginContainer.INSTANCE.getFactoryTypes(CDOCommand.PRODUCT_GROUP).contains(words[1])) {
			System.out.println("Unknown command: " + words[1]);
			return;
		}
		CDOCommand command = (CDOCommand) IPluginContainer.INSTANCE.getElement(CDOCommand.PRODUCT_GROUP, words[1], null);
		String[] args = Arrays.copyOfRange(words, 2, words.length);
		if (args.length < command.getParameters().length) {
			System.out.println("Syntax: " + command.getSyntax());
			return;
		}
		try {
			command.execute(args);
		} catch (Exception ex) {
			System.out.println(ex instanceof CommandException ? ex.getMessage() : ex);
		}
	}
}
