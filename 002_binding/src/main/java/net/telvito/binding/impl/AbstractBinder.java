package net.telvito.binding.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.Binder;

/**
 * Fills in a new default configuration and the class loader of the bound interface, then binds
 * through bindInterface.
 */
public abstract class AbstractBinder<N> implements Binder<N> {

	@Override
	public <T> T bind(final N node, final Class<T> clazz) {

		nonNullArgument(clazz, "clazz");

		return bind(new BindConfiguration(), node, clazz.getClassLoader(), clazz);
	}

	@Override
	public <T> T bind(final N node, final ClassLoader classLoader, final Class<T> clazz) {

		return bind(new BindConfiguration(), node, classLoader, clazz);
	}

	@Override
	public <T> T bind(final BindConfiguration configuration, final N node, final Class<T> clazz) {

		nonNullArgument(clazz, "clazz");

		return bind(configuration, node, clazz.getClassLoader(), clazz);
	}

	@Override
	public <T> T bind(final BindConfiguration configuration, final N node, final ClassLoader classLoader,
			final Class<T> clazz) {

		return bindInterface(configuration, node, classLoader, clazz);
	}

	protected abstract <T> T bindInterface(BindConfiguration configuration, N node, ClassLoader classLoader,
			Class<T> clazz);

	/**
	 * The binder that the bound objects use to bind their nested interfaces.
	 */
	protected Binder<N> getThis() {

		return this;
	}
}
