/*
 * Declares the YAML binding entry points, each mapping a YAML object onto the requested class,
 * with an optional configuration and class loader.
 */
package net.telvito.binding.yaml;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.Binder;

public interface YamlBinder extends Binder<Object> {

	<T> T bind(Object yaml, Class<T> clazz);

	<T> T bind(Object yaml, ClassLoader classLoader, Class<T> clazz);

	<T> T bind(BindConfiguration configuration, Object yaml, Class<T> clazz);

	<T> T bind(BindConfiguration configuration, Object yaml, ClassLoader classLoader, Class<T> clazz);
	
}
