/*
 * Binds a stream of SAX events to proxies of @XPath-annotated types. The constructor walks the
 * annotated methods once and maps each absolute element path to an ElementUnmarshall. During
 * parsing, startElement extends the current path, opens a ValuesHolder and stores attribute
 * values; characters collects text, and endElement turns that text into simple values and hands
 * the finished proxy to the enclosing holders. The path, the text buffer, the holder stack and the
 * result are shared parse state, so each instance serves one document, and startDocument has to
 * run first because it sets the path.
 */
package net.telvito.binding.sax.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;
import com.telvito.lang.NotImplementedException;
import com.google.common.primitives.Primitives;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.annotation.XPath;
import net.telvito.binding.impl.TypeUtils;
import net.telvito.binding.sax.CastUtils;
import net.telvito.binding.sax.Unmarshaller;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

final class DefaultUnmarshaller<T> implements Unmarshaller<T> {

	/**
	 * Maps an absolute path such as /order/item to the unmarshalls registered for it; startElement
	 * binds only those paths that have exactly one entry.
	 */
	private final Map<String, Collection<ElementUnmarshall>> elementPatterns = new HashMap<String, Collection<ElementUnmarshall>>();

	private final Class<T> clazz;

	private final ClassLoader classLoader;

	/**
	 * The types that configure is configuring on the current path.
	 */
	private final Set<Class<?>> configuring = new HashSet<Class<?>>();

	public DefaultUnmarshaller(final BindConfiguration configuration, final ClassLoader classLoader, final Class<T> clazz) {

		nonNullArgument(configuration, "configuration");

		this.classLoader = nonNullArgument(classLoader, "classLoader");
		this.clazz = nonNullArgument(clazz, "clazz");

		// The class-level @XPath value is the absolute path of the root element, for example
		// /order.
		final XPath xpathAnnotation = clazz.getAnnotation(XPath.class);

		if (xpathAnnotation == null) {

			throw new IllegalArgumentException(
					"Class should be annotated with @XPath: " + clazz.getName());
		}

		final String pattern = xpathAnnotation.value();

		configure(pattern, clazz);
	}

	/**
	 * Holds one entry for each open mapped element, innermost on top; endElement pops the top and
	 * scans the rest to attach the finished proxy.
	 */
	private final Stack<ValuesHolder> valuesHolders = new Stack<ValuesHolder>();

	/**
	 * Holds the proxy of the first holder created, which is the object bound to the root path; it
	 * stays null if no element matched, so getResult then returns null.
	 */
	private Object result = null;

	@Override
	public T getResult() {

		return clazz.cast(result);
	}

	private void addElementPattern(final String pattern, final ElementUnmarshall elementUnmarshall) {

		nonNullArgument(pattern, "pattern");
		nonNullArgument(elementUnmarshall, "elementUnmarshall");

		Collection<ElementUnmarshall> elementUnmarshalls = elementPatterns.get(pattern);

		if (elementUnmarshalls == null) {

			elementUnmarshalls = new HashSet<ElementUnmarshall>();

			elementPatterns.put(pattern, elementUnmarshalls);
		}

		elementUnmarshalls.add(elementUnmarshall);
	}

	private void configure(final String context, final Class<?> clazz) {

		nonNullArgument(context, "context");
		nonNullArgument(clazz, "clazz");

		final ElementUnmarshall elementUnmarshall = new ElementUnmarshall(clazz);

		addElementPattern(context, elementUnmarshall);

		// Marking clazz as in progress stops a type that is reachable from itself from being
		// configured without end; it is removed at the end so that sibling branches can configure
		// it again.
		configuring.add(clazz);

		for (final Method method : clazz.getDeclaredMethods()) {

			final XPath xpathAnnotation = method.getAnnotation(XPath.class);

			if (xpathAnnotation != null) {

				final String expression = xpathAnnotation.value();

				final Class<?> returnType = method.getReturnType();

				if (expression.startsWith("@")) {

					// Drops the leading @, so the expression @id maps the attribute id.
					final String attributeName = expression.substring(1);

					elementUnmarshall.addAttributeMethod(attributeName, method);

				} else {

					final String pattern = context + "/" + expression;

					// For an array return, the component type decides between simple and nested,
					// and each matching element adds one entry.
					final boolean array = returnType.isArray();

					final Class<?> type = array ? returnType.getComponentType() : returnType;

					if (CastUtils.isSimpleType(Primitives.wrap(type))) {

						// Simple types take the element's text. Any other type becomes a nested
						// object, configured recursively under the longer path; a type that is
						// already being configured on this path is configured by startElement
						// when its element comes.
						elementUnmarshall.addCharactersMethod(pattern, method);

					} else {

						elementUnmarshall.addChildMethod(pattern, method);

						if (!configuring.contains(type)) {

							configure(pattern, type);
						}
					}
				}
			}
		}

		configuring.remove(clazz);
	}

	/**
	 * The holder whose methods apply to the element now open; it changes only when a mapped
	 * element starts or ends, so inside an unmapped element it is still the holder of a mapped
	 * ancestor.
	 */
	private ValuesHolder currentHolder;

	/**
	 * Local names from the root joined by slashes, such as /order/item; null until startDocument
	 * runs.
	 */
	private String currentPath = null;

	@Override
	public void setDocumentLocator(@Nullable final Locator locator) {

	}

	@Override
	public void startDocument() throws SAXException {

		// Setting an empty string makes the first element path start with a slash.
		currentPath = "";

		sb.setLength(0);
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(@Nullable final String namespaceURI, final String localName, final String qName,
			final Attributes attrs) throws SAXException {

		nonNullArgument(localName, "localName");
		nonNullArgument(qName, "qName");
		nonNullArgument(attrs, "attrs");

		// The namespace is ignored; only local names build the path.
		currentPath = currentPath + "/" + localName;

		// Text collected before an element with a mapped text method opens is discarded here. At
		// other elements the buffer keeps growing.
		if (currentHolder != null //
				&& currentHolder.getElementUnmarshall().getCharactersMethod(currentPath) != null) {

			sb.setLength(0);
		}

		final Method childMethod = currentHolder == null ? null
				: currentHolder.getElementUnmarshall().getChildMethod(currentPath);

		// The child of a recursive type is configured here, one level at a time.
		if (childMethod != null && !elementPatterns.containsKey(currentPath)) {

			// Example: for Node at /node with children tagged node of type Node[], configure stops
			// at /node/node; when that element arrives, the root holder's child method triggers
			// configure("/node/node", Node), which registers /node/node/node for the next level.
			final Class<?> returnType = childMethod.getReturnType();

			configure(currentPath, returnType.isArray() ? returnType.getComponentType() : returnType);
		}

		final Collection<ElementUnmarshall> elementUnmarshalls = elementPatterns.get(currentPath);

		if (elementUnmarshalls != null) {

			// Two unmarshalls on one path are not handled, and the parse fails.
			if (elementUnmarshalls.size() != 1) {

				throw new NotImplementedException("elementUnmarshalls.size() != 1: " + elementUnmarshalls.size());
			}

			final ElementUnmarshall elementUnmarshall = elementUnmarshalls.iterator().next();

			final ValuesHolder valuesHolder = new ValuesHolder(classLoader, elementUnmarshall);

			final Object proxy = valuesHolder.getObjectProxy();

			// Only the outermost mapped element finds no current holder, so its proxy becomes the
			// result.
			if (currentHolder == null) {

				result = proxy;
			}

			currentHolder = valuesHolder;

			valuesHolders.push(valuesHolder);

			final int attributeCount = attrs.getLength();

			// Unmapped attributes are skipped; mapped ones are converted to the wrapped return
			// type of the method, so an int getter receives an Integer.
			for (int i = 0; i < attributeCount; ++i) {

				final String attributeName = attrs.getLocalName(i);
				final String attributeValue = attrs.getValue(i);

				final Method method = elementUnmarshall.getAttributeMethod(attributeName);

				if (method != null) {

					final Class<?> type = method.getReturnType();

					valuesHolder.setValue(method,
							TypeUtils.unmarshallValue(Primitives.wrap(type), attributeValue));
				}
			}
		}
	}

	@Override
	public void endElement(@Nullable final String namespaceURI, final String localName, final String qName)
			throws SAXException {

		nonNullArgument(localName, "localName");
		nonNullArgument(qName, "qName");

		// The text must be stored before the path shrinks, because the text method is looked up by
		// the path of the closing element.
		consumeChars();

		// For /order/item the parent path is /order.
		final String parentPath = StringUtils.substringBeforeLast(currentPath, "/");

		final Collection<ElementUnmarshall> elementUnmarshalls = elementPatterns.get(currentPath);

		if (elementUnmarshalls != null) {

			// Popping first leaves only ancestors on the stack for the scan below.
			valuesHolders.pop();

			ValuesHolder nextCurrentHolder = currentHolder;

			// Attach the finished element to each ancestor declaring it as a child
			for (final ValuesHolder ancestorHolder : valuesHolders) {

				final ElementUnmarshall ancestorUnmarshall = ancestorHolder.getElementUnmarshall();

				final Method method = ancestorUnmarshall.getChildMethod(currentPath);

				if (method == null) {

					continue;
				}

				// An array child grows by one entry per element; a single child keeps the last
				// proxy seen.
				if (method.getReturnType().isArray()) {

					ancestorHolder.addValueToArray(method, currentHolder.getObjectProxy());

				} else {

					ancestorHolder.setValue(method, currentHolder.getObjectProxy());
				}

				// Stack iteration runs from bottom to top, so the innermost ancestor that declares
				// the child becomes current.
				nextCurrentHolder = ancestorHolder;
			}

			currentHolder = nextCurrentHolder;
		}

		currentPath = parentPath;
	}

	/**
	 * Text collected since the last clear. SAX may split one text node across several characters
	 * calls, so the pieces are appended.
	 */
	private final StringBuffer sb = new StringBuffer();

	@Override
	public void characters(@SuppressWarnings("null") final char[] ch, final int start, final int length)
			throws SAXException {

		nonNullArgument(ch, "chars");

		sb.append(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(@SuppressWarnings("null") final char[] ch, final int start, final int length)
			throws SAXException {

		// Ignorable whitespace is never added to the text.
		nonNullArgument(ch, "chars");
	}

	/**
	 * Stores the buffered text on the current holder if that holder maps a text method to the
	 * current path, converting the text to the wrapped return type. A scalar keeps its first
	 * value, so a later element on the same path is read but not stored; an array gets one entry
	 * per element. The buffer is cleared only when a method matched.
	 */
	private void consumeChars() {

		if (currentHolder != null) {

			final Method method = currentHolder.getElementUnmarshall().getCharactersMethod(currentPath);

			if (method != null) {

				final Class<?> returnType = method.getReturnType();

				if (!returnType.isArray()) {

					if (!currentHolder.hasValue(method)) {

						currentHolder.setValue(method,
								TypeUtils.unmarshallValue(Primitives.wrap(returnType), sb.toString()));
					}

					sb.setLength(0);

				} else {

					currentHolder.addValueToArray(method,
							TypeUtils.unmarshallValue(Primitives.wrap(returnType.getComponentType()),
									sb.toString()));

					sb.setLength(0);
				}
			}
		}
	}

	/**
	 * Prefix mappings, processing instructions and skipped entities play no part in binding; these
	 * handlers only check their arguments.
	 */
	@Override
	public void startPrefixMapping(final String prefix, final String uri) throws SAXException {

		nonNullArgument(prefix, "prefix");
		nonNullArgument(uri, "uri");
	}

	@Override
	public void endPrefixMapping(final String prefix) throws SAXException {

		nonNullArgument(prefix, "prefix");
	}

	@Override
	public void processingInstruction(final String target, final String data) throws SAXException {

		nonNullArgument(target, "target");
		nonNullArgument(data, "data");
	}

	@Override
	public void skippedEntity(final String name) throws SAXException {

		nonNullArgument(name, "name");
	}

}
