/* Stand-in for CDO (see README.md): the server's container of factories, elements and listeners. */
package org.eclipse.net4j.util.container;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.net4j.util.event.IListener;
import org.eclipse.net4j.util.factory.Factory;

public class IPluginContainer {
	public static final IPluginContainer INSTANCE = new IPluginContainer();

	private final List<IListener> listeners = new CopyOnWriteArrayList<>();

	private final Map<List<String>, Factory> factories = new LinkedHashMap<>();

	private final Map<List<String>, Object> elements = new LinkedHashMap<>();

	public void addListener(IListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IListener listener) {
		listeners.remove(listener);
	}

	public IListener[] getListeners() {
		return listeners.toArray(new IListener[0]);
	}

	public void registerFactory(Factory factory) {
		factories.put(List.of(factory.getProductGroup(), factory.getType()), factory);
	}

	public Set<String> getFactoryTypes(String productGroup) {
		return factories.keySet().stream().filter(key -> key.get(0).equals(productGroup)).map(key -> key.get(1))
				.collect(Collectors.toSet());
	}

	public Object getElement(String productGroup, String factoryType, String description) {
		Object element = elements.get(Arrays.asList(productGroup, factoryType, description));
		// Unlike the Net4j managed container, which keeps a newly created element and tells its
		// listeners of it, this stub stores nothing here, so each call without a stored match gets
		// a fresh element from the factory.
		return element != null ? element : factories.get(List.of(productGroup, factoryType)).create(description);
	}

	public void putElement(String productGroup, String factoryType, String description, Object element) {
		elements.put(Arrays.asList(productGroup, factoryType, description), element);
		IContainerEvent event = new IContainerEvent(element, IContainerDelta.Kind.ADDED);
		listeners.forEach(listener -> listener.notifyEvent(event));
	}

	public Object[] getElements(String productGroup) {
		return elements.entrySet().stream().filter(entry -> entry.getKey().get(0).equals(productGroup))
				.map(Map.Entry::getValue).toArray();
	}
}
