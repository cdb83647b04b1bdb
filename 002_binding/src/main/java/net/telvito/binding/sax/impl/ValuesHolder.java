/*
 * Holds the values read for one element and serves them through a dynamic proxy of the configured
 * type. DefaultUnmarshaller fills it with setValue and addValueToArray while the element is open.
 * A getter called on the proxy goes through invoke, which looks up the value by method name.
 */
package net.telvito.binding.sax.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;
import com.telvito.lang.NotImplementedException;
import com.google.common.base.Defaults;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import net.telvito.binding.sax.CastUtils;

final class ValuesHolder implements InvocationHandler {

	private final ElementUnmarshall elementUnmarshall;

	private final Object proxy;

	@Override
	public String toString() {

		return "[" + getClass().getSimpleName() + ": " + elementUnmarshall + "]";
	}

	public ValuesHolder(final ClassLoader classLoader, final ElementUnmarshall elementUnmarshall) {

		nonNullArgument(classLoader, "classLoader");

		this.elementUnmarshall = nonNullArgument(elementUnmarshall, "elementUnmarshall");

		// Proxy implements only interfaces, so getClassToInstantiate has to return an interface;
		// this holder handles every call on the proxy.
		proxy = Proxy.newProxyInstance(classLoader, //
				new Class<?>[] { elementUnmarshall.getClassToInstantiate() }, this);

		// Array getters start as empty arrays of their component type, so an element with no
		// matching children reads as a zero-length array, not null. This also makes hasValue true
		// for those getters.
		for (final Method method : elementUnmarshall.getAllMethods()) {

			final Class<?> returnType = method.getReturnType();

			if (returnType.isArray()) {

				values.put(method.getName(), Array.newInstance(returnType.getComponentType(), 0));
			}
		}
	}

	public ElementUnmarshall getElementUnmarshall() {

		return elementUnmarshall;
	}

	public Object getObjectProxy() {

		return proxy;
	}

	/**
	 * Values are keyed by method name, so any method that shares the name counts.
	 */
	public boolean hasValue(final Method method) {

		nonNullArgument(method, "method");

		final String methodName = method.getName();

		return values.containsKey(methodName);
	}

	/**
	 * Replaces any earlier value stored under the method name; a null value is rejected.
	 */
	public void setValue(final Method method, final Object value) {

		nonNullArgument(method, "method");
		nonNullArgument(value, "value");

		final String methodName = method.getName();

		values.put(methodName, value);
	}

	/**
	 * Passes the stored array and the new value to CastUtils.incArray and stores the array it
	 * returns under the method name.
	 */
	public void addValueToArray(final Method method, final Object value) {

		nonNullArgument(method, "method");
		nonNullArgument(value, "value");

		final String methodName = method.getName();

		final Object array = CastUtils.incArray(method.getReturnType().getComponentType(), values.get(methodName), value);

		values.put(methodName, array);
	}

	private final Map<String, Object> values = new HashMap<String, Object>();

	@Override
	public Object invoke(final Object proxy, final Method method, @Nullable final Object[] args) throws Throwable {

		nonNullArgument(proxy, "proxy");
		nonNullArgument(method, "method");

		// equals, hashCode and toString of Object: proxy identity, identity hash and this holder.
		if (Object.class.equals(method.getDeclaringClass())) {

			final String name = method.getName();

			if ("equals".equals(name)) {

				return proxy == args[0];

			} else if ("hashCode".equals(name)) {

				return System.identityHashCode(proxy);
			}

			return toString();
		}

		// Only getters without parameters are served.
		if (args != null && args.length != 0) {

			throw new NotImplementedException("Method has parameters (" + args.length + "): " + method);
		}

		final Object value = values.get(method.getName());

		final Class<?> returnType = method.getReturnType();

		// An unset String reads as "", an unset primitive as its default (0 or false). Other unset
		// reference types return null.
		if (value == null && String.class.equals(returnType)) {

			return "";
		}

		return value == null ? Defaults.defaultValue(returnType) : value;
	}

}
