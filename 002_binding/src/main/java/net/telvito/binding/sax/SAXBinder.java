/*
 * Specializes the generic binder to SAX input sources. Each bind overload takes an InputSource,
 * and the caller decides whether to pass a configuration and a class loader.
 */
package net.telvito.binding.sax;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.Binder;

import org.xml.sax.InputSource;

public interface SAXBinder extends Binder<InputSource> {

	@Override
	<T> T bind(InputSource document, Class<T> clazz);

	@Override
	<T> T bind(InputSource document, ClassLoader classLoader, Class<T> clazz);

	@Override
	<T> T bind(BindConfiguration configuration, InputSource document, Class<T> clazz);

	@Override
	<T> T bind(BindConfiguration configuration, InputSource document, ClassLoader classLoader, Class<T> clazz);

}
