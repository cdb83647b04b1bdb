/*
 * Binds an interface to a parsed YAML object by running its XPath expressions with Jaxen over the
 * YamlNode tree that the constructor builds and hands to the base class. Each evaluate method
 * compiles a fresh YamlXPath with the shared namespace context and configuration, evaluates it
 * against the given node, and wraps any JaxenException in a YamlBindingException carrying the
 * expression. The navigation methods cast their node to YamlNode and read its children,
 * attributes, parent and name. The write methods all throw, so the tree and the YAML object stay
 * as they were built.
 */
package net.telvito.binding.yaml.impl;

import static com.telvito.util.ExceptionUtils.nonNullArgument;

import com.telvito.common.annotation.Nullable;
import com.telvito.lang.NotImplementedException;
import com.telvito.util.XPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.Binder;
import net.telvito.binding.impl.AbstractBinderInvocationHandler;
import net.telvito.binding.impl.BinderXPathVariableResolver;
import net.telvito.binding.yaml.YamlBindingException;
import net.telvito.jaxen.yaml.YamlNode;
import net.telvito.jaxen.yaml.YamlXPath;

import org.jaxen.JaxenException;

/**
 * Evaluates the expressions of a bound interface over the YamlNode tree of a parsed YAML object.
 * The YAML object is the caller's: every writing operation throws NotImplementedException.
 */
public class JaxenYamlBinderInvocationHandler extends AbstractBinderInvocationHandler<Object> {

	/**
	 * Null when the bound class declares no namespace prefixes.
	 */
	@Nullable
	private final NamespaceContext nsContext;

	/**
	 * Kept so that every YamlXPath is built with the same options as the tree.
	 */
	private final BindConfiguration configuration;

	public JaxenYamlBinderInvocationHandler(final Binder<Object> binder, final ClassLoader classLoader,
			final Class<?> clazz, final Object yaml, final BindConfiguration configuration) {

		// YamlNode.valueOf returns the root element below the document node, or the given YamlNode
		// unchanged; YAML without exactly one top-level key fails here with
		// IllegalArgumentException.
		super(binder, classLoader, clazz, YamlNode.valueOf(yaml, configuration), Object.class, configuration);

		this.configuration = configuration;

		// The prefix-to-URI map comes from the base class for the bound class; when it is empty,
		// no context is made and nsContext stays null.
		final Map<String, String> uris = calcNamespaceMap(clazz);

		nsContext = uris.isEmpty() ? null : XPathUtils.createNamespaceContext(uris);
	}

	private YamlXPath newXPath(final String expression, @Nullable final BinderXPathVariableResolver resolver,
			@Nullable final Object node) throws JaxenException {

		// A null expression fails with IllegalArgumentException before any parsing.
		nonNullArgument(expression, "expression");

		return new YamlXPath(node, expression, nsContext, resolver, configuration);
	}

	private static YamlNode node(final Object node) {

		// Null fails with IllegalArgumentException; any other object that is not a YamlNode fails
		// the cast with ClassCastException.
		return (YamlNode) nonNullArgument(node, "node");
	}

	/**
	 * A null node, such as no match from evaluateToNode, gives null rather than failing.
	 */
	@Override
	@Nullable
	protected String getTextContent(@Nullable final Object node) {

		return node == null ? null : ((YamlContent) node).getTextContent();
	}

	@Override
	@Nullable
	protected Object evaluateToNode(final String expression, @Nullable final BinderXPathVariableResolver resolver,
			@Nullable final Object node) {

		try {

			// Jaxen returns the first selected node in document order, or null when nothing
			// matches.
			return newXPath(expression, resolver, node).selectSingleNode(node);

		} catch (final JaxenException e) {

			// The test expects the exception message to be the expression itself, for example
			// "y:key[" for an unclosed predicate.
			throw new YamlBindingException(expression, e);
		}
	}

	@Override
	protected double evaluateToNumber(final String expression, @Nullable final BinderXPathVariableResolver resolver,
			@Nullable final Object node) {

		try {

			// XPath number rules apply, so a value that is not numeric gives NaN rather than an
			// exception.
			return newXPath(expression, resolver, node).numberValueOf(node).doubleValue();

		} catch (final JaxenException e) {

			throw new YamlBindingException(expression, e);
		}
	}

	@Override
	@Nullable
	protected String evaluateToString(final String expression, @Nullable final BinderXPathVariableResolver resolver,
			@Nullable final Object node) {

		try {

			return newXPath(expression, resolver, node).stringValueOf(node);

		} catch (final JaxenException e) {

			throw new YamlBindingException(expression, e);
		}
	}

	/**
	 * As the Jaxen DOM binder: the strings "false", "FALSE", "no" and "NO" are false too.
	 */
	@Override
	protected boolean evaluateToBoolean(final String expression, @Nullable final BinderXPathVariableResolver resolver,
			@Nullable final Object node) {

		try {

			final YamlXPath xpath = newXPath(expression, resolver, node);

			// XPath boolean rules apply first: an empty node-set, an empty string, zero or NaN
			// return false at once.
			if (!xpath.booleanValueOf(node)) {

				return false;
			}

			// An attribute holding "no" still selects a non-empty node-set, so booleanValueOf is
			// true; only this string check turns it false.
			final String s = xpath.stringValueOf(node);

			// Only these four exact spellings count; "False", "No" or "off" remain true.
			return !("false".equals(s) || "FALSE".equals(s) || "no".equals(s) || "NO".equals(s));

		} catch (final JaxenException e) {

			throw new YamlBindingException(expression, e);
		}
	}

	@Override
	protected List<Object> evaluateToList(final String expression, @Nullable final BinderXPathVariableResolver resolver,
			@Nullable final Object node) {

		try {

			// The selected list is copied into a new ArrayList before it is handed back.
			return new ArrayList<Object>(newXPath(expression, resolver, node).selectNodes(node));

		} catch (final JaxenException e) {

			throw new YamlBindingException(expression, e);
		}
	}

	@Override
	public Map<String, Object> getAttributes(final Object node) {

		final Map<String, Object> map = new HashMap<String, Object>();

		// Names come from the attributes in their order, but the HashMap does not keep that order.
		for (final String name : node(node).getPropertyNames()) {

			// getObjectProperty scans the attributes and returns the text of the first one with
			// that name, so a repeated name maps to its first value.
			map.put(name, node(node).getObjectProperty(name));
		}

		return map;
	}

	@Override
	public Iterable<Object> getChildren(final Object node) {

		// The children are the element and text nodes; the copy is a new ArrayList the caller may
		// change.
		return new ArrayList<Object>(node(node).getChildren());
	}

	@Override
	@Nullable
	public Object getParent(final Object node) {

		// The root element's parent is the document node; only the document node gives null.
		return node(node).getParent();
	}

	@Override
	public String getName(final Object node) {

		return node(node).getName();
	}

	@Override
	public void setAttribute(final Object attributeNode, @Nullable final Object value) {

		// Every write method throws before touching the node; the test expects getName to still
		// return "City" after setName fails.
		throw new NotImplementedException("The YAML object is read-only");
	}

	@Override
	public void setAttribute(final Object node, final String name, @Nullable final Object value) {

		throw new NotImplementedException("The YAML object is read-only");
	}

	@Override
	public void removeAttribute(final Object node, final String name) {

		throw new NotImplementedException("The YAML object is read-only");
	}

	@Override
	public void remove(final Object node) {

		throw new NotImplementedException("The YAML object is read-only");
	}

	@Override
	public Object addToChildren(final Object node, final String name) {

		throw new NotImplementedException("The YAML object is read-only");
	}

	@Override
	public void setValue(final Object node, final Object value) {

		throw new NotImplementedException("The YAML object is read-only");
	}

	@Override
	public void setNode(final Object node, @Nullable final Object value) {

		throw new NotImplementedException("The YAML object is read-only");
	}

	@Override
	public void setName(final Object node, final String name) {

		throw new NotImplementedException("The YAML object is read-only");
	}
}
