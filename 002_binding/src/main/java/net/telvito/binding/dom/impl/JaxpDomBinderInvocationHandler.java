/*
 * Answers the XPath queries of a DOM-backed binding proxy through the standard javax.xml.xpath
 * API. The constructor fixes the bound class's namespace context and declared functions once.
 * Every evaluateTo method funnels into evaluate, which gets a fresh XPath via newXPath, attaches
 * the per-call variable resolver, and asks JAXP for the result type named by an XPathConstants
 * value. Any evaluation failure, checked or runtime, leaves as a DomBindingException carrying the
 * expression.
 */
package net.telvito.binding.dom.impl;

import com.telvito.common.annotation.Nullable;
import com.telvito.util.ExceptionUtils;
import com.telvito.util.XMLUtils;
import com.telvito.util.XPathUtils;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;
import javax.xml.xpath.XPathVariableResolver;

import net.telvito.binding.BindConfiguration;
import net.telvito.binding.BindFunctions;
import net.telvito.binding.Binder;
import net.telvito.binding.dom.DomBindingException;
import net.telvito.binding.impl.BinderXPathVariableResolver;
import net.telvito.binding.impl.XPathFunctionResolver;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * implementation of {@link java.lang.reflect.InvocationHandler}, using DOM and
 * JAXP.
 */
class JaxpDomBinderInvocationHandler extends AbstractDomBinderInvocationHandler {

	private final XPathFactory xpathFactory;
	/**
	 * Null when the class maps no prefixes, leaving the XPath's default namespace context
	 * untouched.
	 */
	private final NamespaceContext nsContext;
	/**
	 * Null rather than empty when no functions are declared, so newXPath can skip the resolver
	 * with a null test.
	 */
	private final Iterable<BindFunctions> functions;

	public JaxpDomBinderInvocationHandler(final Binder<Node> binder,
			final ClassLoader classLoader, final Class<?> clazz,
			final Node rootNode, final XPathFactory xpathFactory,
			final BindConfiguration configuration) {

		super(binder, classLoader, clazz, rootNode, configuration);

		this.xpathFactory = ExceptionUtils.nonNullArgument(xpathFactory, "xpathFactory");

		final Map<String, String> uris = calcNamespaceMap(clazz);

		if (uris.isEmpty()) {

			nsContext = null;

		} else {

			nsContext = XPathUtils.createNamespaceContext(uris);
		}

		final Collection<BindFunctions> functions = calcFunctions(clazz);

		this.functions = functions.isEmpty() ? null : functions;
	}

	private XPath newXPath(final @Nullable Node node) {

		// A new XPath per evaluation, since the function resolver depends on this call's node and
		// evaluate sets a per-call variable resolver on it.
		final XPath xpath = xpathFactory.newXPath();

		if (nsContext != null) {

			xpath.setNamespaceContext(nsContext);
		}

		if (functions != null) {

			final XPathFunctionResolver fnResolver = createDomFunctionResolver(
					node, functions);

			xpath.setXPathFunctionResolver(new javax.xml.xpath.XPathFunctionResolver() {
					
					@Override
					@Nullable
					public XPathFunction resolveFunction(
							final @Nullable QName functionName,
							final int arity) {
						
						ExceptionUtils.nonNullArgument(functionName, "functionName");
						
						// Lookup uses only the namespace URI and local part; arity is ignored, so
						// a function is found whatever number of arguments the expression passes.
						final String namespaceURI = functionName.getNamespaceURI();
						final String localPart = functionName.getLocalPart();
						
						final net.telvito.binding.impl.XPathFunction domFunction = 
							fnResolver.resolveDomFunction(namespaceURI, localPart);
						
						if (domFunction == null) {
							
							// Returning null leaves the name to the JAXP implementation's own
							// handling.
							return null;
						}
						
						return new XPathFunction() {
							
							@SuppressWarnings("rawtypes")
							@Override
							@Nullable
							public Object evaluate(@Nullable final List args)
									throws XPathFunctionException {
								
								// Arguments arrive as a raw list and are copied into an Object
								// array; a null list is passed on as null.
								return domFunction.evaluate(
										args == null ? null : Iterables.toArray(args, Object.class));
							}
						};
					}
			});
		}

		return xpath;
	}

	@Nullable
	private Object evaluate(final String xpathExpression,
			final @Nullable BinderXPathVariableResolver resolver,
			final @Nullable Node node, final QName returnType)
			throws DomBindingException {

		ExceptionUtils.nonNullArgument(xpathExpression, "xpathExpression");
		ExceptionUtils.nonNullArgument(returnType, "QName returnType");

		final XPath xpath = newXPath(node);

		if (resolver != null) {

			// The binder's resolver is adapted to JAXP's interface for this call only, because
			// each evaluation has its own XPath.
			final XPathVariableResolver xpathResolver = new JaxpDomBinderXPathVariableResolver(
					resolver);

			xpath.setXPathVariableResolver(xpathResolver);
		}

		try {

			return xpath.evaluate(xpathExpression, node,
					returnType);

		} catch (final XPathExpressionException e) {

			throw new DomBindingException(xpathExpression, e);

		} catch (final RuntimeException e) {

			throw new DomBindingException(xpathExpression, e);
		}
	}

	@Override
	protected String getTextContent(final @Nullable Node node) {

		return XMLUtils.getTextContent(node);
	}

	@Override
	protected @Nullable Node evaluateToNode(final String xpathExpression,
			final @Nullable BinderXPathVariableResolver resolver,
			final @Nullable Node node) throws DomBindingException {

		return (Node) evaluate(xpathExpression, resolver, node,
				XPathConstants.NODE);
	}

	@Override
	protected double evaluateToNumber(final String xpathExpression,
			final @Nullable BinderXPathVariableResolver resolver,
			final @Nullable Node node) throws DomBindingException {

		// XPathConstants.NUMBER yields a Double, unboxed here; non-numeric text gives NaN.
		return (Double) evaluate(xpathExpression, resolver, node,
				XPathConstants.NUMBER);
	}

	@Override
	@Nullable
	protected String evaluateToString(final String xpathExpression,
			final @Nullable BinderXPathVariableResolver resolver,
			final @Nullable Node node) throws DomBindingException {

		return (String) evaluate(xpathExpression, resolver, node,
				XPathConstants.STRING);
	}

	@Override
	protected boolean evaluateToBoolean(final String xpathExpression,
			final @Nullable BinderXPathVariableResolver resolver,
			final @Nullable Node node) throws DomBindingException {

		// Plain XPath boolean rules apply here: a node whose text is "no" still counts as true,
		// because any non-empty node-set is true.
		return (Boolean) evaluate(xpathExpression, resolver, node,
				XPathConstants.BOOLEAN);
	}

	@Override
	protected List<Node> evaluateToList(final String xpathExpression,
			final @Nullable BinderXPathVariableResolver resolver,
			final @Nullable Node node) throws DomBindingException {

		final NodeList nodeList = (NodeList) evaluate(xpathExpression,
				resolver, node, XPathConstants.NODESET);

		final List<Node> nodes = new ArrayList<Node>();

		// Copies the NodeList into a List<Node> in the order the NodeList reports.
		final int nodeCount = nodeList.getLength();

		for (int i = 0; i < nodeCount; ++i) {

			final Node n = nodeList.item(i);

			nodes.add(n);
		}

		return nodes;
	}
}
