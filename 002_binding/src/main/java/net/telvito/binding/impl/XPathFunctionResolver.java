package net.telvito.binding.impl;

import com.telvito.common.annotation.Nullable;

/**
 * Finds the bound function of a namespace and name.
 */
public interface XPathFunctionResolver {

	/**
	 * Null when no function of that namespace has that name.
	 */
	@Nullable
	XPathFunction resolveDomFunction(@Nullable String namespaceURI, String localName);
}
