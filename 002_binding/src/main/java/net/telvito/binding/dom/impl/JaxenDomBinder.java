/*
 * Binds DOM nodes to interface types through a JDK dynamic proxy. bindInterface rejects null
 * arguments, builds a JaxenDomBinderInvocationHandler from getThis(), the class loader, class,
 * node and configuration, and returns a proxy implementing only clazz.
 */
package net.telvito.binding.dom.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import java.lang.reflect.Proxy;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.dom.DomBinder;
import net.telvito.binding.impl.AbstractBinder;
import net.telvito.binding.impl.AbstractBinderInvocationHandler;

import org.w3c.dom.Node;

public class JaxenDomBinder extends AbstractBinder<Node> implements DomBinder {

	@Override
	protected final <T> T bindInterface(final BindConfiguration configuration, final Node node,
			final ClassLoader classLoader, final Class<T> clazz) {

		nonNullArgument(clazz, "clazz");
		nonNullArgument(node, "node");
		nonNullArgument(configuration, "configuration");
		nonNullArgument(classLoader, "classLoader");

		final AbstractBinderInvocationHandler<Node> invocationHandler = new JaxenDomBinderInvocationHandler(
				getThis(), classLoader, clazz, node, configuration);

		// newProxyInstance throws IllegalArgumentException unless clazz is an interface visible
		// from classLoader.
		final Object proxy = Proxy.newProxyInstance(classLoader, new Class<?>[] { clazz }, invocationHandler);

		return clazz.cast(proxy);
	}
}
