/*
 * Builds a NamespaceContext that looks prefixes up in a private copy of a prefix-to-URI map.
 */
package com.telvito.util;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * XPath helpers.
 */
public abstract class XPathUtils extends AbstractUtils {

	/**
	 * A namespace context over a copy of the map from prefix to URI.
	 */
	public static NamespaceContext createNamespaceContext(final Map<String, String> prefixToUri) {

		nonNullArgument(prefixToUri, "prefixToUri");

		// Copying means later changes to the caller's map have no effect, and the LinkedHashMap
		// keeps the caller's order for getPrefixes.
		final Map<String, String> uris = new LinkedHashMap<String, String>(prefixToUri);

		return new NamespaceContext() {

			@Override
			public String getNamespaceURI(@Nullable final String prefix) {

				nonNullArgument(prefix, "prefix");

				final String uri = uris.get(prefix);

				// An unbound prefix gives NULL_NS_URI rather than null; YamlDocumentNavigator
				// turns that back into null.
				return uri == null ? XMLConstants.NULL_NS_URI : uri;
			}

			@Override
			@Nullable
			public String getPrefix(@Nullable final String namespaceURI) {

				final Iterator<String> prefixes = getPrefixes(namespaceURI);

				// Gives the first matching prefix in map order, or null when no prefix maps to the
				// URI.
				return prefixes.hasNext() ? prefixes.next() : null;
			}

			@Override
			public Iterator<String> getPrefixes(@Nullable final String namespaceURI) {

				nonNullArgument(namespaceURI, "namespaceURI");

				final Collection<String> prefixes = new ArrayList<String>();

				// A linear scan finds every prefix for the URI; with y and z both mapped to the
				// same URI, it yields y and then z.
				for (final Map.Entry<String, String> entry : uris.entrySet()) {

					if (namespaceURI.equals(entry.getValue())) {

						prefixes.add(entry.getKey());
					}
				}

				return prefixes.iterator();
			}
		};
	}
}
