/*
 * Reads a parsed YAML object as a map: asMap rejects null and non-map values with
 * IllegalArgumentException, and getKey, getPropertyKeys and getObjectProperty all read the map
 * through that check.
 */
package com.telvito.util;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * Reads parsed YAML maps.
 */
public abstract class YamlUtils extends AbstractUtils {

	/**
	 * The one key of the top-level map.
	 */
	public static String getKey(final Object yaml) {

		final Set<?> keys = getPropertyKeys(yaml);

		// Zero keys fail here, and so do two or more; a document with keys a and b fails with both
		// named in the message.
		if (keys.size() != 1) {

			throw new IllegalArgumentException("YAML should have one top-level key: " + keys);
		}

		// String.valueOf turns a non-string key, such as an integer, into its text.
		return String.valueOf(keys.iterator().next());
	}

	@Nullable
	public static Object getObjectProperty(final Object yaml, final Object key) {

		return asMap(yaml).get(key);
	}

	/**
	 * The keys of the map, in their order.
	 */
	public static Set<?> getPropertyKeys(final Object yaml) {

		return asMap(yaml).keySet();
	}

	private static Map<?, ?> asMap(final Object yaml) {

		nonNullArgument(yaml, "yaml");

		if (!(yaml instanceof Map)) {

			throw new IllegalArgumentException("YAML should be a map: " + yaml.getClass().getName());
		}

		return (Map<?, ?>) yaml;
	}
}
