/*
 * Parses node text into the boxed simple types that CastUtils.isSimpleType lists, for reading
 * bound values. The parser is chosen by an exact class match, so a primitive class must be wrapped
 * first.
 */
package net.telvito.binding.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.lang.NotImplementedException;
import com.telvito.util.AbstractUtils;

/**
 * Converts text to simple values.
 */
public abstract class TypeUtils extends AbstractUtils {

	/**
	 * The text as a String, Boolean, Character, Byte, Short, Integer, Long, Float or Double; numbers
	 * are trimmed first.
	 */
	public static Object unmarshallValue(final Class<?> type, final String text) {

		nonNullArgument(type, "type");
		nonNullArgument(text, "text");

		if (String.class.equals(type)) {

			return text;

		} else if (Boolean.class.equals(type)) {

			// Boolean.valueOf is true only for "true" in any letter case, so "yes" gives false.
			return Boolean.valueOf(text.trim());

		} else if (Character.class.equals(type)) {

			// The text is not trimmed here, so " a" and "" both fail; a value must be exactly one
			// char.
			if (text.length() != 1) {

				throw new IllegalArgumentException("Not a character: \"" + text + "\"");
			}

			return Character.valueOf(text.charAt(0));

		} else if (Byte.class.equals(type)) {

			return Byte.valueOf(text.trim());

		} else if (Short.class.equals(type)) {

			return Short.valueOf(text.trim());

		} else if (Integer.class.equals(type)) {

			// A failed parse throws NumberFormatException: " 42 " parses, "4.2" doesn't.
			return Integer.valueOf(text.trim());

		} else if (Long.class.equals(type)) {

			return Long.valueOf(text.trim());

		} else if (Float.class.equals(type)) {

			return Float.valueOf(text.trim());

		} else if (Double.class.equals(type)) {

			return Double.valueOf(text.trim());
		}

		// Any other class, for example a primitive class or Date, is refused.
		throw new NotImplementedException("type: " + type.getName());
	}
}
