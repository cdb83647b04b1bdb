package net.telvito.binding;

/**
 * Binds a Java interface to a source node of type N; each overload adds an optional configuration
 * and class loader.
 */
public interface Binder<N> {

	<T> T bind(N node, Class<T> clazz);

	<T> T bind(N node, ClassLoader classLoader, Class<T> clazz);

	<T> T bind(BindConfiguration configuration, N node, Class<T> clazz);

	<T> T bind(BindConfiguration configuration, N node, ClassLoader classLoader, Class<T> clazz);
}
