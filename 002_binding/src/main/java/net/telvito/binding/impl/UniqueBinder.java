/*
 * Caches bound objects per node and interface, so repeated binds of one node to one interface give
 * the same object; another node or interface goes to the delegate. The outer map is a WeakHashMap
 * keyed by node. bindInterface is synchronized, so concurrent binds of the same pair reach the
 * delegate once.
 */
package net.telvito.binding.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.Binder;
import net.telvito.binding.BinderFilter;

/**
 * Gives back the same object every time for the same node and class; only the first bind of a
 * node and class goes to the delegate.
 */
public class UniqueBinder<N> extends AbstractBinder<N> implements BinderFilter<N> {

	private final Binder<N> delegate;

	/**
	 * WeakHashMap matches nodes by equals and hashCode; the inner map is keyed by interface class.
	 */
	private final Map<N, Map<Class<?>, Object>> boundObjects = new WeakHashMap<N, Map<Class<?>, Object>>();

	public UniqueBinder(final Binder<N> delegate) {

		this.delegate = nonNullArgument(delegate, "delegate");
	}

	@Override
	public Binder<N> getDelegate() {

		return delegate;
	}

	@Override
	protected synchronized <T> T bindInterface(final BindConfiguration configuration, final N node,
			final ClassLoader classLoader, final Class<T> clazz) {

		nonNullArgument(node, "node");
		nonNullArgument(clazz, "clazz");

		Map<Class<?>, Object> objects = boundObjects.get(node);

		if (objects == null) {

			objects = new HashMap<Class<?>, Object>();

			boundObjects.put(node, objects);
		}

		// Configuration and class loader are not part of the key, so a later bind with different
		// ones returns the first object.
		final Object object = objects.get(clazz);

		if (object != null) {

			return clazz.cast(object);
		}

		// Stored only after the delegate returns; an exception leaves no entry, and a null result
		// is stored but is missed on the next lookup.
		final T bound = delegate.bind(configuration, node, classLoader, clazz);

		objects.put(clazz, bound);

		return bound;
	}
}
