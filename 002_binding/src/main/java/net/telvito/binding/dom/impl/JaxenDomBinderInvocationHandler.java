/*
 * Answers the XPath queries of a DOM-backed binding proxy by evaluating them with Jaxen. The
 * constructor reads the bound class once to fix its namespace prefixes and declared functions.
 * Each evaluateTo method then builds a fresh DOMXPath through newXPath, which installs those
 * shared settings plus the per-call variable resolver, and runs it against the given node. Every
 * JaxenException is rethrown as a DomBindingException carrying the failing expression.
 */
package net.telvito.binding.dom.impl;

import com.telvito.common.annotation.Nullable;
import com.telvito.util.ExceptionUtils;
import com.telvito.util.XMLUtils;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.BindFunctions;
import net.telvito.binding.Binder;
import net.telvito.binding.dom.DomBindingException;
import net.telvito.binding.impl.BinderXPathVariableResolver;
import net.telvito.binding.impl.XPathFunction;
import net.telvito.binding.impl.XPathFunctionResolver;

import org.jaxen.Context;
import org.jaxen.Function;
import org.jaxen.FunctionCallException;
import org.jaxen.FunctionContext;
import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.UnresolvableException;
import org.jaxen.VariableContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Node;

/**
 * implementation of {@link java.lang.reflect.InvocationHandler}, using JAXEN.
 */
class JaxenDomBinderInvocationHandler extends
		AbstractDomBinderInvocationHandler {

	/**
	 * Null when the bound class maps no prefixes, so newXPath leaves Jaxen's own namespace
	 * handling in place.
	 */
	private final NamespaceContext nsContext;
	/**
	 * Null rather than empty when the class declares no functions; newXPath tests for null to skip
	 * installing a function context.
	 */
	private final Iterable<BindFunctions> functions;

	public JaxenDomBinderInvocationHandler(final Binder<Node> binder,
			final ClassLoader classLoader, final Class<?> clazz,
			final Node rootNode, final BindConfiguration configuration) {

		super(binder, classLoader, clazz, rootNode, configuration);

		final Map<String, String> uris = calcNamespaceMap(clazz);

		if (uris.isEmpty()) {

			nsContext = null;

		} else {

			nsContext = new NamespaceContext() {

				@Override
				@Nullable
				public String translateNamespacePrefixToUri(
						@Nullable final String prefix) {

					// A null prefix yields no namespace without consulting the map.
					if (prefix == null) {

						return null;
					}

					return uris.get(prefix);
				}
			};
		}

		final Collection<BindFunctions> functions = calcFunctions(clazz);

		this.functions = functions.isEmpty() ? null : functions;
	}

	@Override
	protected String getTextContent(final @Nullable Node node) {

		return XMLUtils.getTextContent(node);
	}

	/**
	 * Builds a new DOMXPath for each evaluation. The function context is installed whenever the
	 * bound class declares functions, with or without a resolver.
	 */
	private XPath newXPath(final @Nullable Node node,
			final String expression, final @Nullable BinderXPathVariableResolver resolver)
			throws JaxenException {

		ExceptionUtils.nonNullArgument(expression, "expression");

		final XPath xpath = new DOMXPath(expression);

		if (nsContext != null) {

			xpath.setNamespaceContext(nsContext);
		}
		
		if (resolver != null) {
			
			xpath.setVariableContext(new VariableContext() {

				@Override
				@Nullable
				public Object getVariableValue(
						@Nullable final String namespaceURI,
						@Nullable final String prefix,
						@Nullable final String localName)
						throws UnresolvableException {
					
					// Rebuilds the variable's qualified name, because the binder's resolver looks
					// variables up by QName.
					final QName qName = new QName(namespaceURI, localName, prefix);
					
					final Object value = resolver.resolveVariable(qName);
					
					if (value == null) {
						
						return value;
					}
					
					// Nodes pass through so the expression can navigate them. Other non-null
					// values are flattened with toString, so an Integer 5 reaches the expression
					// as the string "5".
					if (value instanceof Node) {
						
						return value;
					}
					
					return value.toString();
				}
			});
		}

	        if (functions != null) {
	        	
	        	// Captured before setFunctionContext replaces it, so names the binder does not
	        	// resolve fall back to Jaxen's standard functions such as count() rather than to
	        	// this wrapper.
	        	final FunctionContext initialFunctionContext = xpath.getFunctionContext();
	        	
	        	// Built per evaluation because it is created with this call's context node.
	        	final XPathFunctionResolver fnResolver = createDomFunctionResolver(node, functions);
	        	
	        	final FunctionContext fnContext = new FunctionContext() {

					@Override
					@Nullable
					public Function getFunction(
							@Nullable final String namespaceURI,
							@Nullable final String prefix,
							@Nullable final String localName)
							throws UnresolvableException {
						
						final XPathFunction domFunction = fnResolver.resolveDomFunction(namespaceURI, localName);
						
						if (domFunction == null) {
							
							return initialFunctionContext.getFunction(namespaceURI, prefix, localName);
						}
						
						return new Function() {
							
							@Override
							@Nullable
							public Object call(@Nullable final Context context,
									@Nullable final List args)
									throws FunctionCallException {
								
								// The Jaxen context is ignored; the argument list is copied into
								// an Object array, and a null list is passed on as null.
								return domFunction.evaluate(
										args == null ? null : Iterables.toArray(args, Object.class));
							}
						};
					}
	        	};
	        	
	        	xpath.setFunctionContext(fnContext);
	        }

		return xpath;
	}

	@Override
	protected @Nullable Node evaluateToNode(final String expression,
			final @Nullable BinderXPathVariableResolver resolver, final @Nullable Node node)
			throws DomBindingException {

		ExceptionUtils.nonNullArgument(expression, "expression");

		try {

			XPath xpath = newXPath(node, expression, resolver);

			// selectSingleNode yields the first matching node, or null when nothing matches.
			return (Node) xpath.selectSingleNode(node);

		} catch (final JaxenException e) {

			throw new DomBindingException(expression, e);
		}
	}

	@Override
	protected double evaluateToNumber(final String expression,
			final @Nullable BinderXPathVariableResolver resolver, final @Nullable Node node)
			throws DomBindingException {

		ExceptionUtils.nonNullArgument(expression, "expression");

		try {

			XPath xpath = newXPath(node, expression, resolver);

			// numberValueOf applies XPath number conversion, so non-numeric text gives NaN rather
			// than an exception.
			return xpath.numberValueOf(node).doubleValue();

		} catch (final JaxenException e) {

			throw new DomBindingException(expression, e);
		}
	}

	@Override
	@Nullable
	protected String evaluateToString(final String expression,
			final @Nullable BinderXPathVariableResolver resolver, final @Nullable Node node)
			throws DomBindingException {

		ExceptionUtils.nonNullArgument(expression, "expression");

		try {

			XPath xpath = newXPath(node, expression, resolver);

			return xpath.stringValueOf(node);

		} catch (final JaxenException e) {

			throw new DomBindingException(expression, e);
		}
	}

	@Override
	protected boolean evaluateToBoolean(final String expression,
			final @Nullable BinderXPathVariableResolver resolver, final @Nullable Node node)
			throws DomBindingException {

		ExceptionUtils.nonNullArgument(expression, "expression");

		try {

			XPath xpath = newXPath(node, expression, resolver);

			// The expression is evaluated twice: first for XPath truth, then, only when that is
			// true, for its string value. A node whose text is "no" is a non-empty node-set, so
			// booleanValueOf is true, but its string "no" makes the result false; text "0" stays
			// true.
			if (!xpath.booleanValueOf(node)) {
				return false;
			}
			// non-empty strings that spell a negative value are false
			String s = xpath.stringValueOf(node);
			return !("false".equals(s) || "FALSE".equals(s) || "no".equals(s) || "NO"
					.equals(s));

		} catch (final JaxenException e) {

			throw new DomBindingException(expression, e);
		}
	}

	@Override
	protected List<Node> evaluateToList(final String expression,
			final @Nullable BinderXPathVariableResolver resolver, final @Nullable Node node)
			throws DomBindingException {

		ExceptionUtils.nonNullArgument(expression, "expression");

		List<?> list; 

		try {

			XPath xpath = newXPath(node, expression, resolver);

			// selectNodes returns an untyped list, which is copied below into a fresh List<Node>
			// with each entry cast.
			list = xpath.selectNodes(node);

		} catch (final JaxenException e) {

			throw new DomBindingException(expression, e);
		}

		final List<Node> nodes = new ArrayList<Node>();

		for (Object n : list) {
			nodes.add((Node) n);
		}

		return nodes;
	}
}
