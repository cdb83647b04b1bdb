/*
 * Narrows the generic Binder contract to W3C DOM nodes by redeclaring its four bind overloads,
 * with the class loader and configuration arguments as optional extras.
 */
package net.telvito.binding.dom;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.Binder;

import org.w3c.dom.Node;

public interface DomBinder extends Binder<Node> {

	@Override
	<T> T bind(Node node, Class<T> clazz);

	@Override
	<T> T bind(Node node, ClassLoader classLoader, Class<T> clazz);

	@Override
	<T> T bind(BindConfiguration configuration, Node node, Class<T> clazz);

	@Override
	<T> T bind(BindConfiguration configuration, Node node, ClassLoader classLoader, Class<T> clazz);
}
