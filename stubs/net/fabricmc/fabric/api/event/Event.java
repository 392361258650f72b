// Stand-in for Fabric API's Event: listeners kept in order, all called through invoker().
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
	private static final List<Event<?>> ALL = new ArrayList<>();

	private final List<T> listeners = new ArrayList<>();
	private final T invoker;

	public Event(Function<List<T>, T> invokerFactory) {
		this.invoker = invokerFactory.apply(this.listeners);
		ALL.add(this);
	}

	public void register(T listener) {
		this.listeners.add(listener);
	}

	public T invoker() {
		return this.invoker;
	}

	/** Forgets every listener, as a new game start does. */
	public static void clearAll() {
		for (Event<?> event : ALL) {
			event.listeners.clear();
		}
	}
}
