/*
 * Base invocation handler that carries out the tree operations of AbstractBinderInvocationHandler
 * on W3C DOM nodes: reading and writing attributes, listing and appending children, renaming,
 * replacing and removing nodes, and setting text. The constructor passes the binder, class loader,
 * bound class, root node and configuration to the superclass, with Node.class as the node type.
 * Several operations first check the node kind and throw NotImplementedException for kinds they do
 * not handle. Prefixed child names resolve their namespace through the inherited getNamespaceURI.
 */
package net.telvito.binding.dom.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;
import static org.apache.commons.lang3.StringUtils.substringBefore;

import com.telvito.common.annotation.Nullable;
import com.telvito.lang.NotImplementedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.Binder;
import net.telvito.binding.impl.AbstractBinderInvocationHandler;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract class AbstractDomBinderInvocationHandler extends AbstractBinderInvocationHandler<Node> {

	protected AbstractDomBinderInvocationHandler(final Binder<Node> binder, final ClassLoader classLoader,
			final Class<?> clazz, final Node rootNode, final BindConfiguration configuration) {

		super(binder, classLoader, clazz, rootNode, Node.class, configuration);
	}

	@Override
	public final void setAttribute(final Node attributeNode, @Nullable final Object value) {

		nonNullArgument(attributeNode, "attributeNode");

		// Only attribute nodes are accepted, and a null value is rejected as well, so attributes
		// can't be removed here; the name-based setAttribute removes an attribute when given null.
		if (attributeNode.getNodeType() != Node.ATTRIBUTE_NODE) {

			throw new NotImplementedException("Node is not an Attribute: " + attributeNode);
		}

		if (value == null) {

			throw new NotImplementedException();
		}

		((Attr) attributeNode).setValue(value.toString());
	}

	@Override
	public final Map<String, Object> getAttributes(final Node node) {

		nonNullArgument(node, "node");

		if (node.getNodeType() != Node.ELEMENT_NODE) {

			throw new NotImplementedException("Node is not an Element: " + node);
		}

		// A HashMap keeps no attribute order. Keys are node names as stored, prefix included (e.g.
		// "x:id"), and values are the attribute strings.
		final Map<String, Object> map = new HashMap<String, Object>();

		final NamedNodeMap attributes = node.getAttributes();

		for (int i = 0, l = attributes.getLength(); i < l; ++i) {

			final Node attribute = attributes.item(i);

			final String attributeName = attribute.getNodeName();
			final String attributeValue = attribute.getNodeValue();

			map.put(attributeName, attributeValue);
		}

		return map;
	}

	@Override
	public final void setAttribute(final Node node, final String name, @Nullable final Object value) {

		nonNullArgument(node, "node");
		nonNullArgument(name, "name");

		// Removing first makes a null value act as deletion. The element check inside
		// removeAttribute also guards the cast below.
		removeAttribute(node, name);

		if (value == null) {

			return;
		}

		final Element e = (Element) node;

		e.setAttribute(name, value.toString());
	}

	@Override
	public final void removeAttribute(final Node node, final String name) {

		nonNullArgument(node, "node");
		nonNullArgument(name, "name");

		if (node.getNodeType() != Node.ELEMENT_NODE) {

			throw new NotImplementedException("Node is not an Element: " + node);
		}

		final Element e = (Element) node;

		e.removeAttribute(name);
	}

	@Override
	public final Iterable<Node> getChildren(final Node node) {

		nonNullArgument(node, "node");

		if (node.getNodeType() != Node.ELEMENT_NODE) {

			throw new NotImplementedException("Node is not an Element: " + node);
		}

		// Copied into a new list instead of returning the live NodeList, so callers can remove or
		// append children while iterating. Text, comment and whitespace nodes are included along
		// with elements.
		final List<Node> list = new ArrayList<Node>();

		final NodeList children = node.getChildNodes();

		for (int i = 0, l = children.getLength(); i < l; ++i) {

			final Node child = children.item(i);

			list.add(child);
		}

		return list;
	}

	@Override
	public final void remove(final Node node) {

		nonNullArgument(node, "node");

		// The node must have a parent; a detached node has none and the call fails with a
		// NullPointerException.
		node.getParentNode().removeChild(node);
	}

	private Document getOwnerDocument(final Node node) {

		return node.getOwnerDocument();
	}

	@Override
	public final Node addToChildren(final Node node, final String name) {

		nonNullArgument(node, "node");
		nonNullArgument(name, "name");

		// Names such as "item[2]" are rejected with IllegalArgumentException before any node is
		// created.
		if (name.contains("[")) {

			throw new IllegalArgumentException("Invalid element name: " + name);
		}

		final Element child;

		// For "x:item", the prefix "x" is looked up and the element is created with that namespace
		// URI and the full qualified name. Names without a colon get a plain createElement. Either
		// way the child is appended as the last child.
		if (name.contains(":")) {

			final String prefix = substringBefore(name, ":");
			final String nsURI = getNamespaceURI(prefix);

			child = getOwnerDocument(node).createElementNS(nsURI, name);

		} else {

			child = getOwnerDocument(node).createElement(name);
		}

		node.appendChild(child);

		return child;
	}

	@Override
	public final void setValue(final Node node, final Object value) {

		nonNullArgument(node, "node");
		nonNullArgument(value, "value");

		// setTextContent replaces every existing child, including child elements, with one text
		// node.
		node.setTextContent(value.toString());
	}

	@Override
	public final Node getParent(final Node node) {

		return node.getParentNode();
	}

	@Override
	public String getName(final Node node) {

		nonNullArgument(node, "node");

		return node.getNodeName();
	}

	@Override
	public void setName(final Node node, final String name) {

		nonNullArgument(node, "node");
		nonNullArgument(name, "name");

		// A null namespace URI is passed, so the renamed node ends up in no namespace.
		getOwnerDocument(node).renameNode(node, null, name);
	}

	@Override
	public final void setNode(final Node node, @Nullable final Object value) {

		nonNullArgument(node, "node");

		final Document document = node.getOwnerDocument();
		if (document == null) {

			throw new IllegalArgumentException("node.ownerDocument should not be null");
		}

		final Node parentNode = node.getParentNode();

		// a null value leaves the node in place
		if (value != null) {

			if (!(value instanceof Node)) {

				throw new NotImplementedException("value.type: " + value.getClass());
			}

			final Node valueNode = (Node) value;
			// A deep clone is adopted into this node's document, so a value node from another
			// document can be inserted while the original stays untouched. Inserting before the
			// old node and then removing it keeps the replacement in the same position. The node
			// must have a parent.
			final Node clonedNode = valueNode.cloneNode(true);

			document.adoptNode(clonedNode);

			parentNode.insertBefore(clonedNode, node);
			parentNode.removeChild(node);
		}
	}
}
