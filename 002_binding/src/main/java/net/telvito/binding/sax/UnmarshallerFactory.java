/*
 * Creates an unmarshaller for one target class from a configuration and a class loader.
 */
package net.telvito.binding.sax;

import net.telvito.binding.BindConfiguration;

public interface UnmarshallerFactory {

	<T> Unmarshaller<T> createUnmarshaller(BindConfiguration configuration, ClassLoader classLoader, Class<T> clazz);

}
