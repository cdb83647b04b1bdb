/*
 * Adapts the binder's variable resolver to JAXP's XPathVariableResolver, forwarding each lookup
 * and returning the value unchanged, so nodes and other objects are not turned into strings as in
 * the Jaxen handler. A null resolver is rejected on construction.
 */
package net.telvito.binding.dom.impl;

import com.telvito.common.annotation.Nullable;
import com.telvito.util.ExceptionUtils;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathVariableResolver;

import net.telvito.binding.impl.BinderXPathVariableResolver;

final class JaxpDomBinderXPathVariableResolver implements
		XPathVariableResolver {

	private final BinderXPathVariableResolver resolver;

	public JaxpDomBinderXPathVariableResolver(final BinderXPathVariableResolver resolver) {
		
		this.resolver = ExceptionUtils.nonNullArgument(resolver, "resolver");
	}
	
	@Override
	@Nullable
	public Object resolveVariable(final @Nullable QName variableName) {
		
		return resolver.resolveVariable(variableName);
	}
}
