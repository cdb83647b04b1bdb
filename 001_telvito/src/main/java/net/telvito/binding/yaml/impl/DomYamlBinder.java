/*
 * Binds YAML in two steps: the YAML object is converted into a W3C DOM tree, and that tree is
 * passed to the DOM binder. YAML binding therefore follows the DOM binding rules for the same
 * configuration.
 */
package net.telvito.binding.yaml.impl;

import com.telvito.util.ExceptionUtils;

import javax.xml.parsers.ParserConfigurationException;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.dom.DomBinder;
import net.telvito.binding.dom.impl.DefaultDomBinder;
import net.telvito.binding.impl.AbstractBinder;
import net.telvito.binding.yaml.YamlBinder;

import org.w3c.dom.Node;

public class DomYamlBinder extends AbstractBinder<Object> implements YamlBinder {
	
	@Override
	protected <T> T bindInterface(final BindConfiguration configuration, final Object yaml, final ClassLoader classLoader, final Class<T> clazz) {

		ExceptionUtils.nonNullArgument(clazz, "clazz");
		ExceptionUtils.nonNullArgument(yaml, "yaml");
		ExceptionUtils.nonNullArgument(configuration, "configuration");
		ExceptionUtils.nonNullArgument(classLoader, "classLoader");

		final Node node;
		try {
			node = DomYamlConverter.yamlToNode(yaml, configuration);

		} catch (final ParserConfigurationException e) {

			// The checked parser-configuration failure is rethrown unchecked, so bindInterface
			// need not declare it.
			throw new DomYamlConversionException("Cannot convert YAML stream to DOM node", e);
		}

		// A fresh DOM binder is created on each call; the configuration and class loader pass
		// through unchanged.
		final DomBinder domBinder = new DefaultDomBinder();

		return domBinder.bind(configuration, node, classLoader, clazz);
	}
}
