package net.telvito.binding.sax;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;
import com.telvito.util.AbstractUtils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Type and array helpers of the SAX binding.
 */
public abstract class CastUtils extends AbstractUtils {

	private static final Set<Class<?>> SIMPLE_TYPES = new HashSet<Class<?>>(Arrays.<Class<?>> asList(String.class,
			Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class, Float.class,
			Double.class));

	/**
	 * True for the types that TypeUtils.unmarshallValue converts text to.
	 */
	public static boolean isSimpleType(final Class<?> type) {

		nonNullArgument(type, "type");

		return SIMPLE_TYPES.contains(type);
	}

	/**
	 * A new array of the component type with the items of the array, then the value.
	 */
	public static Object incArray(final Class<?> componentType, @Nullable final Object array,
			@Nullable final Object value) {

		nonNullArgument(componentType, "componentType");

		final int length = array == null ? 0 : Array.getLength(array);

		final Object result = Array.newInstance(componentType, length + 1);

		if (array != null) {

			System.arraycopy(array, 0, result, 0, length);
		}

		Array.set(result, length, value);

		return result;
	}
}
