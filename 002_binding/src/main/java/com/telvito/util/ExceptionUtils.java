package com.telvito.util;

import com.telvito.common.annotation.Nullable;

/**
 * Argument checks.
 */
public abstract class ExceptionUtils extends AbstractUtils {

	/**
	 * Returns the value; throws IllegalArgumentException when it is null.
	 */
	public static <T> T nonNullArgument(@Nullable final T value) {

		return nonNullArgument(value, "argument");
	}

	/**
	 * Returns the value; throws IllegalArgumentException naming the argument when it is null.
	 */
	public static <T> T nonNullArgument(@Nullable final T value, final String name) {

		if (value == null) {

			throw new IllegalArgumentException(name + " should not be null");
		}

		return value;
	}
}
