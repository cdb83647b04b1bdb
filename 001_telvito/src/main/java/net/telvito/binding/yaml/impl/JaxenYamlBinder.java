/*
 * Binds YAML without DOM conversion. The result is a dynamic proxy implementing the requested
 * type, and its method calls are answered by a YAML invocation handler that holds this binder, the
 * class loader, the target type, the YAML object and the configuration.
 */
package net.telvito.binding.yaml.impl;

import com.telvito.util.ExceptionUtils;

import java.lang.reflect.Proxy;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.impl.AbstractBinder;
import net.telvito.binding.impl.AbstractBinderInvocationHandler;
import net.telvito.binding.yaml.YamlBinder;

public class JaxenYamlBinder extends AbstractBinder<Object> implements YamlBinder {

	@Override
	protected <T> T bindInterface(final BindConfiguration configuration, final Object yaml, final ClassLoader classLoader, final Class<T> clazz) {

		ExceptionUtils.nonNullArgument(clazz, "clazz");
		ExceptionUtils.nonNullArgument(yaml, "yaml");
		ExceptionUtils.nonNullArgument(configuration, "configuration");
		ExceptionUtils.nonNullArgument(classLoader, "classLoader");

		final AbstractBinderInvocationHandler<Object> invocationHandler = new JaxenYamlBinderInvocationHandler(this,
				classLoader, clazz, yaml, configuration);

		// Proxy.newProxyInstance needs clazz to be an interface visible from classLoader;
		// otherwise it throws IllegalArgumentException.
		final Object proxy = Proxy.newProxyInstance(classLoader, new Class<?>[] { clazz }, invocationHandler);

		return clazz.cast(proxy);
	}

}
