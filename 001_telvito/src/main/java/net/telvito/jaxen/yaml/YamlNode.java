package net.telvito.jaxen.yaml;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;
import com.telvito.lang.NotImplementedException;
import com.telvito.util.YamlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.yaml.impl.YamlContent;

/**
 * A node of the tree that a parsed YAML object stands for: the same tree that DomYamlConverter
 * builds as DOM for that object and configuration.
 */
public final class YamlNode implements YamlContent, YamlWithProperties {

	public enum Kind {

		DOCUMENT, ELEMENT, ATTRIBUTE, TEXT
	}

	private static final String URI = YamlXPath.NamespaceURI.XMLNSURI_AVC_BINDING_YAML.getURI();

	private final Kind kind;

	@Nullable
	private final YamlNode parent;

	@Nullable
	private final String namespaceURI;

	private final String name;

	@Nullable
	private final String value;

	private final List<YamlNode> children = new ArrayList<YamlNode>();

	private final List<YamlNode> attributes = new ArrayList<YamlNode>();

	private YamlNode(final Kind kind, @Nullable final YamlNode parent, @Nullable final String namespaceURI,
			final String name, @Nullable final String value) {

		this.kind = kind;
		this.parent = parent;
		this.namespaceURI = namespaceURI;
		this.name = name;
		this.value = value;
	}

	/**
	 * The node itself, or the root element of the tree of a parsed YAML object.
	 */
	public static YamlNode valueOf(final Object yaml, final BindConfiguration configuration) {

		nonNullArgument(yaml, "yaml");
		nonNullArgument(configuration, "configuration");

		if (yaml instanceof YamlNode) {

			return (YamlNode) yaml;
		}

		final YamlNode document = new YamlNode(Kind.DOCUMENT, null, null, "#document", null);

		final String rootName = YamlUtils.getKey(yaml);

		final YamlNode root = document.addElement(null, rootName);

		final Object value = YamlUtils.getObjectProperty(yaml, rootName);

		if (value instanceof Map) {

			root.addMap((Map<?, ?>) value, configuration);

		} else if (value instanceof List) {

			root.addList((List<?>) value, configuration);
		}

		return root;
	}

	private YamlNode addElement(@Nullable final String elementNamespaceURI, final String elementName) {

		final YamlNode child = new YamlNode(Kind.ELEMENT, this, elementNamespaceURI, elementName, null);

		children.add(child);

		return child;
	}

	private void addText(final String text) {

		children.add(new YamlNode(Kind.TEXT, this, null, "#text", text));
	}

	private void addAttribute(final String attributeName, final String attributeValue) {

		attributes.add(new YamlNode(Kind.ATTRIBUTE, this, null, attributeName, attributeValue));
	}

	/**
	 * The element that the value of the key goes in: one named by the key, or a key element with a
	 * name attribute, or the value element of a key element whose key is a list.
	 */
	private YamlNode addKeyElement(final Object key, final boolean named, final BindConfiguration configuration) {

		if (named && key instanceof String) {

			return addElement(null, (String) key);
		}

		final YamlNode child = addElement(URI, "key");

		if (key instanceof String) {

			child.addAttribute("name", (String) key);

			return child;

		} else if (key instanceof List) {

			child.addList((List<?>) key, configuration);

			return child.addElement(URI, "value");
		}

		throw new NotImplementedException("key.type: " + key.getClass().getName());
	}

	private void addMap(final Map<?, ?> yaml, final BindConfiguration configuration) {

		for (final Object key : YamlUtils.getPropertyKeys(yaml)) {

			final Object object = YamlUtils.getObjectProperty(yaml, key);

			if (object == null) {

				continue;
			}

			if (YamlNodes.isSimpleValue(object)) {

				final String s = object.toString();

				if (configuration.isNodesElementsEverywhere()) {

					addKeyElement(key, configuration.isNodesElementNames(), configuration).addText(s);

				} else if (configuration.isNodesEmptyAttributes() || !YamlNodes.isEmptyAttributeValue(s)) {

					if (!(key instanceof String)) {

						throw new NotImplementedException("key != String");
					}

					addAttribute((String) key, s);
				}

			} else if (object instanceof Map) {

				addKeyElement(key, configuration.isNodesElementNames(), configuration).addMap((Map<?, ?>) object,
						configuration);

			} else if (object instanceof List) {

				addListEntries(key, (List<?>) object, configuration);
			}
		}
	}

	/**
	 * Each entry is an element named by the key under nodesElementNames, else an item of a key
	 * element.
	 */
	private void addListEntries(final Object key, final List<?> entries, final BindConfiguration configuration) {

		final boolean named = configuration.isNodesElementNames();

		final YamlNode entriesParent = named ? this : addElement(URI, "key");

		if (!named && key instanceof String) {

			entriesParent.addAttribute("name", (String) key);
		}

		for (final Object entry : entries) {

			if (!(key instanceof String)) {

				throw new NotImplementedException("key != String");
			}

			final YamlNode child = named ? entriesParent.addElement(null, (String) key) : entriesParent.addElement(URI,
					"item");

			if (entry instanceof Map) {

				child.addMap((Map<?, ?>) entry, configuration);

			} else if (entry != null && YamlNodes.isSimpleValue(entry)) {

				child.addText(entry.toString());
			}
		}
	}

	/**
	 * Each entry is an item element; entries other than simple values and maps are refused.
	 */
	private void addList(final List<?> yaml, final BindConfiguration configuration) {

		for (final Object entry : yaml) {

			final YamlNode child = addElement(URI, "item");

			if (entry instanceof Map) {

				child.addMap((Map<?, ?>) entry, configuration);

			} else if (entry != null && YamlNodes.isSimpleValue(entry)) {

				child.addText(entry.toString());

			} else {

				throw new NotImplementedException("o.class: " + (entry == null ? null : entry.getClass()));
			}
		}
	}

	public Kind getKind() {

		return kind;
	}

	@Nullable
	public YamlNode getParent() {

		return parent;
	}

	@Nullable
	public String getNamespaceURI() {

		return namespaceURI;
	}

	public String getName() {

		return name;
	}

	/**
	 * The child elements and texts, in their order.
	 */
	public List<YamlNode> getChildren() {

		return Collections.unmodifiableList(children);
	}

	public List<YamlNode> getAttributes() {

		return Collections.unmodifiableList(attributes);
	}

	/**
	 * The text of a text or attribute node; the joined texts of all descendants of an element or
	 * document.
	 */
	@Override
	public String getTextContent() {

		if (value != null) {

			return value;
		}

		final StringBuilder sb = new StringBuilder();

		for (final YamlNode child : children) {

			sb.append(child.getTextContent());
		}

		return sb.toString();
	}

	@Override
	public String[] getPropertyNames() {

		final String[] names = new String[attributes.size()];

		for (int i = 0; i < names.length; ++i) {

			names[i] = attributes.get(i).getName();
		}

		return names;
	}

	/**
	 * The value of the attribute of that name; null when there is none.
	 */
	@Override
	@Nullable
	public Object getObjectProperty(final String propertyName) {

		nonNullArgument(propertyName, "propertyName");

		for (final YamlNode attribute : attributes) {

			if (propertyName.equals(attribute.getName())) {

				return attribute.getTextContent();
			}
		}

		return null;
	}
}
