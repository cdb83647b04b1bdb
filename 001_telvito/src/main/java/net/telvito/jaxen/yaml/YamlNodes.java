/*
 * Static helpers that classify YAML values. isSimpleValue separates scalars from structures, which
 * steers conversion between text and recursion, and isEmptyAttributeValue decides when a value
 * counts as an empty attribute.
 */
package net.telvito.jaxen.yaml;

import com.telvito.common.annotation.Nullable;
import com.telvito.lang.NotImplementedException;
import com.telvito.util.AbstractUtils;
import com.telvito.util.ExceptionUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.telvito.logging.AvcLog;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.LogFactory;

public abstract class YamlNodes extends AbstractUtils {

	private static final AvcLog log = new AvcLog(LogFactory.getLog(YamlNodes.class));

	public static boolean isSimpleValue(final Object object) {

		if (log.isDebugEnabled()) {

			log.debugf("isSimpleValue");
		}

		ExceptionUtils.nonNullArgument(object, "object");

		final Class<?> c = object.getClass();

		// Strings, characters, booleans, numbers and dates are scalars; for example, an Integer or
		// a java.sql.Timestamp returns true.
		if (String.class.equals(c) || Character.class.equals(c) || c.isPrimitive() || Boolean.class.equals(c)
				|| Number.class.isAssignableFrom(c) || Date.class.isAssignableFrom(c)) {

			if (log.isDebugEnabled()) {

				log.debugf("  => isSimpleValue: true");
			}

			return true;

		} else if (YamlNode.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)
				|| List.class.isAssignableFrom(c)) {

			if (log.isDebugEnabled()) {

				log.debugf("  => isSimpleValue: false");
			}

			return false;
		}

		// Any other type, such as a Set or an array, is rejected rather than guessed.
		throw new NotImplementedException("c: " + c);
	}

	public static boolean isEmptyAttributeValue(@Nullable final Object value) {
		
		// Null and blank strings count as empty, so "  " yields true. Any non-String value, such
		// as 0 or false, is never empty.
		if (value == null) {
			
			return true;
		}
		
		if (!(value instanceof String)) {
			
			return false;
		}
		
		if (StringUtils.isBlank((String) value)) {
			
			return true;
		}
		
		return false;
	}
}
