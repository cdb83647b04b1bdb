/*
 * Jaxen XPath over YAML: it compiles an expression against a navigator built from the root object,
 * the namespace context and the configuration. The constructor registers every prefix the
 * namespace context binds to the binding namespace. It also bridges XPath variables to the
 * binder's resolver when one is given.
 */
package net.telvito.jaxen.yaml;

import com.telvito.common.annotation.Nullable;
import com.telvito.util.ExceptionUtils;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.impl.BinderXPathVariableResolver;

import org.jaxen.BaseXPath;
import org.jaxen.JaxenException;
import org.jaxen.UnresolvableException;
import org.jaxen.VariableContext;

public class YamlXPath extends BaseXPath {

	private static final long serialVersionUID = 9106028393861473716L;

	public YamlXPath(final Object rootNode, final String xpathExpression, final @Nullable NamespaceContext nsContext,
			final @Nullable BinderXPathVariableResolver resolver, final BindConfiguration configuration)
			throws JaxenException {

		super(ExceptionUtils.nonNullArgument(xpathExpression, "xpathExpression"), new YamlDocumentNavigator(rootNode, nsContext, configuration));

		if (nsContext != null) {

			final String uri = NamespaceURI.XMLNSURI_AVC_BINDING_YAML.getURI();

			// Only prefixes bound to the binding namespace are registered. For example, if y and
			// yaml both map to it, both work in the expression, and other prefixes are ignored.
			for (@SuppressWarnings("unchecked")
			final Iterator<String> it = nsContext.getPrefixes(uri); it.hasNext();) {

				final String prefix = it.next();

				addNamespace(prefix, uri);
			}
		}

		if (resolver != null) {

			setVariableContext(new VariableContext() {

				@Override
				public Object getVariableValue(final String namespaceURI, final @Nullable String prefix, final String localName) throws UnresolvableException {

					// The prefix is dropped; variables resolve by namespace URI and local name
					// only.
					final QName variableName = new QName(namespaceURI, localName);

					return resolver.resolveVariable(variableName);
				}
			});
		}
	}

	public enum NamespaceURI {

		/**
		 * Namespace of the structural key, item and value elements created during YAML-to-DOM
		 * conversion.
		 */
		XMLNSURI_AVC_BINDING_YAML("http://project-ns.example/");

		public String getURI() {

			return uri;
		}

		private final String uri;

		private NamespaceURI(final String uri) {

			this.uri = ExceptionUtils.nonNullArgument(uri, "uri");
		}
	}
}
