/*
 * Supplies the default unmarshaller for the abstract SAX binder. It rejects null arguments, then
 * builds a DefaultUnmarshaller for the requested class.
 */
package net.telvito.binding.sax.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.sax.Unmarshaller;

public class DefaultSAXBinder extends AbstractSAXBinder {

	@Override
	public <T> Unmarshaller<T> createUnmarshaller(final BindConfiguration configuration,
			final ClassLoader classLoader, final Class<T> clazz) {

		nonNullArgument(configuration, "configuration");
		nonNullArgument(classLoader, "classLoader");
		nonNullArgument(clazz, "clazz");

		// A new instance is made on each call because every DefaultUnmarshaller keeps the parse
		// state for a single document.
		return new DefaultUnmarshaller<T>(configuration, classLoader, clazz);
	}

}
