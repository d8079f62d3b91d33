/* Stand-in for CDO (see README.md): holds one element handed to it. */
package org.eclipse.net4j.util.concurrent;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class Holder<T> implements Consumer<T>, Supplier<T> {
	private T element;

	@Override
	public void accept(T element) {
		this.element = element;
	}

	@Override
	public T get() {
		return element;
	}
}
