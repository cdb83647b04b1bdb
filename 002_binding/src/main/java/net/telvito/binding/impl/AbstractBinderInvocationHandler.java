/*
 * Serves as the proxy handler behind a bound interface over a node model T. invoke answers Object
 * methods by identity and name, sends methods without @XPath to fixed node operations on the root
 * node, and sorts @XPath methods by name prefix into set, add, remove or read. A read picks its
 * evaluation by the return type (text, boolean, number, array or single node). A node whose type
 * is an interface is bound again through the binder, with the same configuration and class loader.
 * Subclasses supply XPath evaluation and node editing for their model. The namespace map is
 * computed once in the constructor; calcFunctions and createDomFunctionResolver are helpers for
 * subclasses.
 */
package net.telvito.binding.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;
import com.telvito.lang.NotImplementedException;
import com.google.common.primitives.Primitives;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.BindFunctions;
import net.telvito.binding.Binder;
import net.telvito.binding.BindingException;
import net.telvito.binding.annotation.Functions;
import net.telvito.binding.annotation.Namespaces;
import net.telvito.binding.annotation.XPath;
import net.telvito.binding.sax.CastUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles the calls to a bound interface: a method with @XPath reads or writes what its expression
 * selects from the root node; a method without it is the node operation of its name on the root
 * node.
 */
public abstract class AbstractBinderInvocationHandler<T> implements InvocationHandler {

	/**
	 * Used by convert to bind selected nodes whose wanted type is an interface.
	 */
	private final Binder<T> binder;
	private final ClassLoader classLoader;
	private final Class<?> clazz;
	/**
	 * The node the proxy stands for; every expression is evaluated from it, and the node
	 * operations act on it.
	 */
	private final T rootNode;
	/**
	 * Lets set tell a node value, which replaces the element, from any other value, which becomes
	 * its text.
	 */
	private final Class<T> nodeClass;
	private final BindConfiguration configuration;
	private final Map<String, String> namespaces;

	protected AbstractBinderInvocationHandler(final Binder<T> binder, final ClassLoader classLoader,
			final Class<?> clazz, final T rootNode, final Class<T> nodeClass, final BindConfiguration configuration) {

		this.binder = nonNullArgument(binder, "binder");
		this.classLoader = nonNullArgument(classLoader, "classLoader");
		this.clazz = nonNullArgument(clazz, "clazz");
		this.rootNode = nonNullArgument(rootNode, "rootNode");
		this.nodeClass = nonNullArgument(nodeClass, "nodeClass");
		this.configuration = nonNullArgument(configuration, "configuration");

		// Computed here, so a malformed @Namespaces entry fails as soon as the handler is made,
		// not on the first call.
		namespaces = calcNamespaceMap(clazz);
	}

	/**
	 * Prefix to URI from the @Namespaces of the class, each entry "prefix=uri"; empty when none.
	 */
	protected final Map<String, String> calcNamespaceMap(final Class<?> c) {

		nonNullArgument(c, "c");

		final Map<String, String> map = new LinkedHashMap<String, String>();

		final Namespaces annotation = c.getAnnotation(Namespaces.class);

		if (annotation != null) {

			for (final String entry : annotation.value()) {

				// An entry such as "b" with no '=' is refused; "=urn:x" passes with an empty
				// prefix.
				if (!entry.contains("=")) {

					throw new IllegalArgumentException("Namespace should be prefix=uri: " + entry);
				}

				// Splits at the first '=', so "f=urn:a=b" maps f to "urn:a=b"; a repeated prefix
				// replaces the earlier entry.
				map.put(StringUtils.substringBefore(entry, "="), StringUtils.substringAfter(entry, "="));
			}
		}

		return map;
	}

	/**
	 * New instances of the @Functions classes of the class; empty when none.
	 */
	protected final Collection<BindFunctions> calcFunctions(final Class<?> c) {

		nonNullArgument(c, "c");

		final Collection<BindFunctions> functions = new ArrayList<BindFunctions>();

		final Functions annotation = c.getAnnotation(Functions.class);

		if (annotation != null) {

			for (final Class<? extends BindFunctions> functionsClass : annotation.value()) {

				try {

					// getConstructor finds only a public no-argument constructor; a missing one,
					// or one that throws, surfaces as an IllegalArgumentException naming the
					// class.
					functions.add(functionsClass.getConstructor().newInstance());

				} catch (final ReflectiveOperationException e) {

					throw new IllegalArgumentException("Cannot instantiate: " + functionsClass.getName(), e);
				}
			}
		}

		return functions;
	}

	/**
	 * Resolves the public methods of the functions by their namespace and name; a call passes the
	 * node first, then the XPath arguments, to the method that takes that many.
	 */
	protected final XPathFunctionResolver createDomFunctionResolver(@Nullable final T node,
			final Iterable<BindFunctions> functions) {

		nonNullArgument(functions, "functions");

		return new XPathFunctionResolver() {

			@Override
			@Nullable
			public XPathFunction resolveDomFunction(@Nullable final String namespaceURI, final String localName) {

				nonNullArgument(localName, "localName");

				for (final BindFunctions bindFunctions : functions) {

					// An unprefixed function call has a null namespaceURI, which equals() never
					// matches, so it resolves to no function here.
					if (!bindFunctions.getNamespaceURI().equals(namespaceURI)) {

						continue;
					}

					final List<Method> methods = new ArrayList<Method>();

					// getMethods lists public methods, inherited ones included; those declared by
					// Object are dropped, and all overloads of the name are kept.
					for (final Method method : bindFunctions.getClass().getMethods()) {

						if (method.getName().equals(localName) && !Object.class.equals(method.getDeclaringClass())) {

							methods.add(method);
						}
					}

					if (!methods.isEmpty()) {

						// The first function object of that namespace that has the name wins;
						// later objects with the same namespace are not searched.
						return createFunction(bindFunctions, methods, node);
					}
				}

				return null;
			}
		};
	}

	private static XPathFunction createFunction(final BindFunctions bindFunctions, final List<Method> methods,
			@Nullable final Object node) {

		return new XPathFunction() {

			@Override
			@Nullable
			public Object evaluate(@Nullable final Object[] args) {

				// The node comes first, then the XPath arguments: f:shout() gives args of length
				// 0, so params is [node], which matches shout(Node).
				final Object[] params = new Object[1 + (args == null ? 0 : args.length)];

				// This is the node given to createDomFunctionResolver, fixed for the resolver, not
				// the context node of the call.
				params[0] = node;

				if (args != null) {

					System.arraycopy(args, 0, params, 1, args.length);
				}

				for (final Method method : methods) {

					// Only the parameter count picks the overload; with two overloads of equal
					// count, the first in getMethods order is used, and argument types are checked
					// only by Method.invoke.
					if (method.getParameterTypes().length != params.length) {

						continue;
					}

					try {

						return method.invoke(bindFunctions, params);

					} catch (final IllegalAccessException e) {

						throw new BindingException(null, e);

					} catch (final InvocationTargetException e) {

						// Unwraps the reflection wrapper, so the function's own exception becomes
						// the cause.
						throw new BindingException(null, e.getCause());
					}
				}

				// Reached when no overload takes the node plus that many arguments; methods is not
				// empty, because the resolver builds a function only for a non-empty list.
				throw new NotImplementedException(methods.get(0).getName() + " with " + (params.length - 1)
						+ " arguments");
			}
		};
	}

	/**
	 * The URI that the @Namespaces of the bound type gives the prefix.
	 */
	@Nullable
	protected final String getNamespaceURI(final String prefix) {

		nonNullArgument(prefix, "prefix");

		// Null for a prefix that @Namespaces doesn't declare.
		return namespaces.get(prefix);
	}

	@Override
	@Nullable
	public Object invoke(final Object proxy, final Method method, @Nullable final Object[] args) throws Throwable {

		nonNullArgument(proxy, "proxy");
		nonNullArgument(method, "method");

		// Object methods are answered here without evaluating anything on the node.
		if (Object.class.equals(method.getDeclaringClass())) {

			final String name = method.getName();

			if ("equals".equals(name)) {

				// Identity only: two proxies over the same node are unequal unless they are the
				// same proxy object.
				return proxy == args[0];

			} else if ("hashCode".equals(name)) {

				return System.identityHashCode(proxy);
			}

			// Besides equals and hashCode, the only Object method a proxy passes to its handler is
			// toString.
			return clazz.getName() + "[" + rootNode + "]";
		}

		final XPath xpathAnnotation = method.getAnnotation(XPath.class);

		if (xpathAnnotation == null) {

			// A method without @XPath is taken as a node operation, chosen by its name.
			return invokeNodeOperation(method, args);
		}

		final String expression = xpathAnnotation.value();

		// A resolver exists only when there are arguments; the evaluators receive null for
		// argument-less methods.
		final BinderXPathVariableResolver resolver = args == null || args.length == 0 ? null
				: new BinderXPathVariableResolver(args);

		final String name = method.getName();

		final Class<?> returnType = method.getReturnType();

		// The name prefix decides the action, so a read method must not start with set, add or
		// remove. A setter writes its last argument, and all arguments are also $arg0, $arg1 and
		// so on, so setId("9") has $arg0 = "9".
		if (name.startsWith("set")) {

			set(expression, resolver, args[args.length - 1]);

			return null;

		} else if (name.startsWith("add")) {

			// The expression text itself is used as the new child's name, so "book" appends a book
			// element.
			final T child = addToChildren(rootNode, expression);

			if (args != null && args.length != 0) {

				// Only the first argument becomes the child's text; addBook("") still sets an
				// empty text.
				setValue(child, args[0]);
			}

			return convert(child, returnType);

		} else if (name.startsWith("remove")) {

			// A root attribute such as "@id" is removed by name without evaluating; any other
			// expression removes every node it selects.
			if (isAttributeName(expression)) {

				removeAttribute(rootNode, expression.substring(1));

			} else {

				for (final T node : evaluateToList(expression, resolver, rootNode)) {

					remove(node);
				}
			}

			return null;
		}

		// Any other name, such as getX or isX, reads.
		return read(expression, resolver, returnType);
	}

	/**
	 * True for an expression such as "@id", that names an attribute of the root node.
	 */
	private static boolean isAttributeName(final String expression) {

		// "@id" is true; "author/@id" is false because of the slash, and set handles it in its
		// second branch.
		return expression.startsWith("@") && !expression.contains("/");
	}

	private void set(final String expression, @Nullable final BinderXPathVariableResolver resolver,
			@Nullable final Object value) {

		// There are three cases: "@id" sets the root's attribute by name. A path whose last step
		// is an attribute, such as "author/@id", sets the attribute node it selects; the "/" is
		// prepended so a path without a slash still has a last step. Any other expression finds or
		// creates an element.
		if (isAttributeName(expression)) {

			setAttribute(rootNode, expression.substring(1), value);

		} else if (StringUtils.substringAfterLast("/" + expression, "/").startsWith("@")) {

			setAttribute(evaluateToNode(expression, resolver, rootNode), value);

		} else {

			T node = evaluateToNode(expression, resolver, rootNode);

			// A missing element is created under the root, named by the expression: setTitle on a
			// book with no title adds a title child.
			if (node == null) {

				node = addToChildren(rootNode, expression);
			}

			// A node or null goes to setNode; any other value, such as Integer 7, becomes the text
			// "7".
			if (value == null || nodeClass.isInstance(value)) {

				setNode(node, value);

			} else {

				setValue(node, value);
			}
		}
	}

	@Nullable
	private Object read(final String expression, @Nullable final BinderXPathVariableResolver resolver,
			final Class<?> returnType) {

		// Primitives.wrap maps int to Integer and leaves other classes as they are, so int and
		// Integer return types read alike.
		final Class<?> type = Primitives.wrap(returnType);

		if (String.class.equals(type)) {

			return evaluateToString(expression, resolver, rootNode);

		} else if (Boolean.class.equals(type)) {

			return evaluateToBoolean(expression, resolver, rootNode);

		} else if (Number.class.isAssignableFrom(type) && CastUtils.isSimpleType(type)) {

			// The number is read as a double and narrowed by a Java cast: "1999" gives 1999.0,
			// then int 1999. Fractions are cut toward zero, and NaN becomes 0 for the integer
			// types.
			final double number = evaluateToNumber(expression, resolver, rootNode);

			if (Byte.class.equals(type)) {

				return (byte) number;

			} else if (Short.class.equals(type)) {

				return (short) number;

			} else if (Integer.class.equals(type)) {

				return (int) number;

			} else if (Long.class.equals(type)) {

				return (long) number;

			} else if (Float.class.equals(type)) {

				return (float) number;
			}

			// Only Double is left among the simple number types.
			return number;

		} else if (returnType.isArray()) {

			// Each selected node is converted by the component type: "book/title" with String[]
			// gives each title's text.
			return toArray(evaluateToList(expression, resolver, rootNode), returnType.getComponentType());
		}

		// A single node, or null when nothing is selected, converted by the return type.
		return convert(evaluateToNode(expression, resolver, rootNode), returnType);
	}

	private Object toArray(final Iterable<T> nodes, final Class<?> componentType) {

		final List<Object> values = new ArrayList<Object>();

		for (final T node : nodes) {

			// An interface component type, as in Book[], binds each node separately.
			values.add(convert(node, componentType));
		}

		// Array.set unwraps boxed values, so a primitive array such as int[] can be filled too.
		final Object array = Array.newInstance(componentType, values.size());

		for (int i = 0; i < values.size(); ++i) {

			Array.set(array, i, values.get(i));
		}

		return array;
	}

	/**
	 * The node as the type: its text for a simple type, itself for a type that it is, else the node
	 * bound to the interface.
	 */
	@Nullable
	private Object convert(@Nullable final T node, final Class<?> type) {

		// A void return, as for an add method declared void, yields null even when a child was
		// added.
		if (node == null || void.class.equals(type)) {

			return null;
		}

		// Checked before the other simple types, so a String is the plain text with no trimming.
		if (String.class.equals(type)) {

			return getTextContent(node);

		} else if (CastUtils.isSimpleType(Primitives.wrap(type))) {

			// Other simple types parse the text: char from "1" gives '1', while "lib1" fails.
			return TypeUtils.unmarshallValue(Primitives.wrap(type), getTextContent(node));

		} else if (type.isInstance(node)) {

			// For example, Element with "." returns the DOM element itself.
			return node;

		} else if (type.isInterface()) {

			// Bound again through binder, with this handler's configuration and class loader.
			return binder.bind(configuration, node, classLoader, type);
		}

		throw new NotImplementedException("type: " + type.getName());
	}

	@Nullable
	private Object invokeNodeOperation(final Method method, @Nullable final Object[] args) {

		final String name = method.getName();

		final Class<?> returnType = method.getReturnType();

		// Only these names are node operations; any other method without @XPath, such as
		// undefined(), throws NotImplementedException.
		if ("getParent".equals(name)) {

			return convert(getParent(rootNode), returnType);

		} else if ("getName".equals(name)) {

			return getName(rootNode);

		} else if ("setName".equals(name)) {

			setName(rootNode, (String) args[0]);

			return null;

		} else if ("getAttributes".equals(name)) {

			return getAttributes(rootNode);

		} else if ("getChildren".equals(name)) {

			// The component type comes from the declared array, so Node[] holds the child nodes
			// themselves.
			return toArray(getChildren(rootNode), returnType.getComponentType());

		} else if ("remove".equals(name)) {

			remove(rootNode);

			return null;
		}

		throw new NotImplementedException("Method: " + method);
	}

	@Nullable
	protected abstract String getTextContent(@Nullable T node);

	/**
	 * Null when nothing is selected; read and set both depend on that null.
	 */
	@Nullable
	protected abstract T evaluateToNode(String expression, @Nullable BinderXPathVariableResolver resolver,
			@Nullable T node);

	protected abstract double evaluateToNumber(String expression, @Nullable BinderXPathVariableResolver resolver,
			@Nullable T node);

	@Nullable
	protected abstract String evaluateToString(String expression, @Nullable BinderXPathVariableResolver resolver,
			@Nullable T node);

	protected abstract boolean evaluateToBoolean(String expression, @Nullable BinderXPathVariableResolver resolver,
			@Nullable T node);

	protected abstract List<T> evaluateToList(String expression, @Nullable BinderXPathVariableResolver resolver,
			@Nullable T node);

	/**
	 * Sets the value of an attribute node.
	 */
	public abstract void setAttribute(T attributeNode, @Nullable Object value);

	/**
	 * Sets the attribute of the node by name; null removes it.
	 */
	public abstract void setAttribute(T node, String name, @Nullable Object value);

	public abstract void removeAttribute(T node, String name);

	public abstract Map<String, Object> getAttributes(T node);

	public abstract Iterable<T> getChildren(T node);

	public abstract void remove(T node);

	/**
	 * Appends a new child of that name and returns it.
	 */
	public abstract T addToChildren(T node, String name);

	/**
	 * Replaces the content of the node with the value's text.
	 */
	public abstract void setValue(T node, Object value);

	/**
	 * Replaces the node with the value, a node.
	 */
	public abstract void setNode(T node, @Nullable Object value);

	@Nullable
	public abstract T getParent(T node);

	public abstract String getName(T node);

	public abstract void setName(T node, String name);
}
