/*
 * Converts a parsed YAML object graph into a W3C DOM tree. The static yamlToNode builds an empty
 * document, and a private instance holding that document and the binding configuration walks the
 * YAML from its top-level key. Maps recurse through the Map overload, and lists go through the
 * List overload or an inline loop. Configuration flags choose between elements named after keys,
 * namespaced key/item/value elements, and attributes for simple values. All DOM creation goes
 * through small helpers that wrap DOMException in DomYamlConversionException.
 */
package net.telvito.binding.yaml.impl;

import com.telvito.lang.NotImplementedException;
import com.telvito.util.ExceptionUtils;
import com.telvito.util.YamlUtils;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.telvito.binding.BindConfiguration;
import net.telvito.jaxen.yaml.YamlNodes;
import net.telvito.jaxen.yaml.YamlXPath;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomYamlConverter {

	public static Node yamlToNode(final Object yaml, final BindConfiguration configuration) throws ParserConfigurationException {

		ExceptionUtils.nonNullArgument(yaml, "yaml");
		ExceptionUtils.nonNullArgument(configuration, "configuration");

		final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

		final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

		// Each conversion gets its own document, and the converter instance is used for one walk
		// only.
		final Document document = documentBuilder.newDocument();

		final DomYamlConverter converter = new DomYamlConverter(document, configuration);

		return converter.parseYaml(yaml);
	}

	private DomYamlConverter(final Document document, final BindConfiguration configuration) {

		this.document = ExceptionUtils.nonNullArgument(document);

		this.configuration = ExceptionUtils.nonNullArgument(configuration);
	}

	private final Document document;
	private final BindConfiguration configuration;

	/**
	 * The key of the top-level YAML object becomes the document element.
	 */
	private Node parseYaml(final Object yaml) {

		ExceptionUtils.nonNullArgument(yaml, "yaml");

		final String rootElementName = YamlUtils.getKey(yaml);

		final Element rootElement = createElement(rootElementName);

		// The root is appended before recursion, so getDocumentElement below returns it. A null or
		// simple top-level value matches neither branch and leaves the root empty.
		document.appendChild(rootElement);

		final Object value = YamlUtils.getObjectProperty(yaml, rootElementName);

		if (value instanceof Map) {

			parseYaml(rootElement, (Map<?, ?>) value);

		} else if (value instanceof List) {

			parseYaml(rootElement, (List<?>) value);
		}

		return document.getDocumentElement();
	}

	/**
	 * Null values are skipped. Simple values (YamlNodes.isSimpleValue) become attributes of element
	 * by default, or child elements when nodesElementsEverywhere is set.
	 */
	private void parseYaml(final Element element, final Map<?, ?> yaml) {

		ExceptionUtils.nonNullArgument(element, "element");
		ExceptionUtils.nonNullArgument(yaml, "yaml");

		for (final Object key : YamlUtils.getPropertyKeys(yaml)) {

			// Keys need not be strings, for example list-valued complex keys; only String keys can
			// become element or attribute names.
			final boolean isName = String.class.isInstance(key);

			final Object value = YamlUtils.getObjectProperty(yaml, key);

			if (value == null) {

				continue;
			}

			// isSimpleValue throws for types it does not know, so such values stop the conversion
			// here.
			if (YamlNodes.isSimpleValue(value)) {

				final String s = value.toString();

				// In element mode, for example port: 8080 becomes <port>8080</port> when element
				// names are on. Otherwise it becomes a namespaced key element with name="port" and
				// text 8080.
				if (configuration.isNodesElementsEverywhere()) {

					final Element child;
					if (configuration.isNodesElementNames() && isName) {

						final String name = (String) key;

						child = createElement(name);

					} else {

						child = createElementNS("key");

						if (isName) {

							final String name = (String) key;

							addAttribute(child, "name", name);

						} else if (List.class.isInstance(key)) {

							// A list key is written as item children of the key element, followed
							// by a value element holding the text. The continue skips the shared
							// append and text node below, which would also put the text directly
							// on child.
							element.appendChild(child);

							parseYaml(child, (List<?>) key);

							final Element valueElement = createElementNS("value");

							child.appendChild(valueElement);

							appendTextNode(valueElement, s);

							continue;

						} else {

							throw new NotImplementedException("key.type: " + key.getClass().getName());
						}
					}
					
					element.appendChild(child);
					
					appendTextNode(child, s);

				} else {

					// In attribute mode, blank strings are dropped unless empty attributes are
					// enabled. For example, title: "  " is skipped by default.
					if (!configuration.isNodesEmptyAttributes() && StringUtils.isBlank(s)) {

						continue;
					}

					if (isName) {

						final String name = (String) key;

						addAttribute(element, name, s);

					} else {

						throw new NotImplementedException("key != String");
					}
				}

			} else if (value instanceof Map) {

				final Element child;
				if (configuration.isNodesElementNames() && isName) {

					final String name = (String) key;

					child = createElement(name);

				} else {

					child = createElementNS("key");

					if (isName) {

						final String name = (String) key;

						addAttribute(child, "name", name);

					} else if (List.class.isInstance(key)) {

						// This is the same list-key layout as for simple values, but the value
						// element receives the nested map instead of text.
						element.appendChild(child);

						parseYaml(child, (List<?>) key);

						final Element valueElement = createElementNS("value");

						child.appendChild(valueElement);

						parseYaml(valueElement, (Map<?, ?>) value);

						continue;

					} else {

						throw new NotImplementedException("key.type: " + key.getClass().getName());
					}
				}
				element.appendChild(child);

				// The child is attached before recursion, so nested content is built in place
				// inside the tree.
				parseYaml(child, (Map<?, ?>) value);

			} else if (value instanceof List) {

				final Element parent;

				// With element names on, items attach straight to element, each named after the
				// key. For example, hosts: [a, b] gives two <hosts> children. Otherwise a
				// namespaced key wrapper groups item elements.
				if (configuration.isNodesElementNames()) {

					parent = element;

				} else {
					
					parent = createElementNS("key");

					if (isName) {

						final String name = (String) key;

						addAttribute(parent, "name", name);
					}

					element.appendChild(parent);
				}

				for (final Object o : (List<?>) value) {

					final Element child;

					// The check sits inside the loop, so an empty list is never tested.
					if (!isName) {

						throw new NotImplementedException("key != String");
					}
					
					final String name = (String) key;

					if (configuration.isNodesElementNames()) {
						
						child = createElement(name);
						
						// Simple items get text and Map items recurse below. Null and nested-list
						// items stay as empty elements.
						if (o != null && YamlNodes.isSimpleValue(o)) {
							
							appendTextNode(child, o.toString());
						}
						
					} else {
						
						child = createElementNS("item");

						if (o != null && YamlNodes.isSimpleValue(o)) {
							
							appendTextNode(child, o.toString());
						}
					}

					parent.appendChild(child);

					if (o instanceof Map) {

						parseYaml(child, (Map<?, ?>) o);
					}
				}
				
			}
		}
	}

	/**
	 * Each entry becomes an item element; only simple values and Map entries are accepted, and any
	 * other type throws.
	 */
	private void parseYaml(final Element element, final List<?> yaml) {

		ExceptionUtils.nonNullArgument(element, "element");
		ExceptionUtils.nonNullArgument(yaml, "yaml");

		for (final Object o : yaml) {

			final Element child = createElementNS("item");

			element.appendChild(child);

			// Nested lists and YamlNode entries reach the final else; other unknown types already
			// throw inside isSimpleValue.
			if (o != null && YamlNodes.isSimpleValue(o)) {

				appendTextNode(child, o.toString());

			} else if (o instanceof Map) {

				parseYaml(child, (Map<?, ?>) o);

			} else {

				throw new NotImplementedException("o.class: " + o.getClass());
			}
		}
	}

	/**
	 * setAttribute replaces any existing attribute of the same name. DOM rejects invalid XML names
	 * with DOMException, which is rewrapped with the name and value in its message.
	 */
	private void addAttribute(final Element element, final String name, final String value) {

		ExceptionUtils.nonNullArgument(element, "element");
		ExceptionUtils.nonNullArgument(name, "name");
		ExceptionUtils.nonNullArgument(value, "value");

		try {

			element.setAttribute(name, value);

		} catch (final DOMException e) {

			throw new DomYamlConversionException("Cannot addAttribute(\"" + name + "\", \"" + value + "\")", e);
		}
	}

	/**
	 * YAML keys become element names as they are, so keys that are not valid XML names, such as
	 * 1abc, fail here.
	 */
	private Element createElement(final String name) {

		ExceptionUtils.nonNullArgument(name, "name");

		try {

			return document.createElement(name);

		} catch (final DOMException e) {

			throw new DomYamlConversionException("Cannot createElement(\"" + name + "\")", e);
		}
	}

	/**
	 * The structural key, item and value elements share the binding namespace without a prefix,
	 * which keeps them apart from key-named elements.
	 */
	private Element createElementNS(final String name) {

		ExceptionUtils.nonNullArgument(name, "name");

		final String uri = YamlXPath.NamespaceURI.XMLNSURI_AVC_BINDING_YAML.getURI();
		
		try {

			return document.createElementNS(uri, name);

		} catch (final DOMException e) {

			throw new DomYamlConversionException("Cannot createElementNS(\"{" + uri + "}\", \"" + name + "\")", e);
		}
	}

	private void appendTextNode(final Element element, final String value) {

		ExceptionUtils.nonNullArgument(element, "element");
		ExceptionUtils.nonNullArgument(value, "value");

		// A new text node is appended rather than set, so repeated calls leave adjacent text
		// nodes.
		element.appendChild(document.createTextNode(value));
	}
}
