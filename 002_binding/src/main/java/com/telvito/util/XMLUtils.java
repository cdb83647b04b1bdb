package com.telvito.util;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;

import org.w3c.dom.Node;

/**
 * XML text helpers.
 */
public abstract class XMLUtils extends AbstractUtils {

	/**
	 * Escapes the characters that cannot stand as they are in XML text or attribute values.
	 */
	public static String xmlEncode(final String s) {

		nonNullArgument(s, "s");

		final StringBuilder sb = new StringBuilder(s.length());

		for (final char c : s.toCharArray()) {

			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}

		return sb.toString();
	}

	/**
	 * The DOM text content of the node; null for a null node.
	 */
	@Nullable
	public static String getTextContent(@Nullable final Node node) {

		if (node == null) {

			return null;
		}

		return node.getTextContent();
	}
}
